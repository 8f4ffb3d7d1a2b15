/*
 * Lazily reads catalog.json from the app's bundled assets into a Catalog and caches it inside a
 * process-wide single instance. getCatalog serializes loading on a shared lock.
 */
package com.ixneren.content.catalog;

import android.content.Context;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.Log;

import java.io.IOException;
import java.io.InputStream;

public class CatalogReader {
  private static final String logTag = "CatalogReader";
  
  private Context context;
  public static CatalogReader instance;
  
  private CatalogReader(Context context) {
    this.context = context;
  }
  
  /**
   * The context from the first call is kept; contexts passed to later calls are ignored.
   */
  public static CatalogReader getInstance(Context context) {
    if (instance == null) {
      instance = new CatalogReader(context);
    }
    return instance;
  }
  
  private Catalog cachedCatalog;
  private static final Catalog emptyCatalog = new Catalog();
  
  public static final Object lock = new Object();
  
  private Catalog loadCatalog() throws IOException {
    InputStream is = context.getAssets().open("catalog.json");
    byte[] buffer = new byte[1024];
    String json = FileUtil.readStreamAsString(is, buffer);
    
    // The assignment caches the parsed catalog for later getCatalog calls.
    return cachedCatalog = Catalog.fromJson(json);
  }
  
  public Catalog getCatalog() {
    synchronized(lock) {
      if (cachedCatalog != null) {
        return cachedCatalog;
      }
      
      Catalog catalog;
      try {
        catalog = loadCatalog();
      } catch (IOException e) {
        String message = "Failed reading catalog, returning empty catalog. " + e.getLocalizedMessage();
        Log.warn(logTag, message);
        Log.reportFailure(message);
        
        // The empty catalog is returned but not cached, so the next call tries to load the file
        // again.
        catalog = emptyCatalog; 
      }
      
      return catalog;
    }
  }
}

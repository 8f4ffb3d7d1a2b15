/*
 * Queries an image search service and downloads what it finds. search turns a query into a list of
 * picture addresses, and load turns one address into a Bitmap. Both pass through fetch, which
 * buffers the whole reply in memory. Subclasses only choose the service path.
 */
package com.ixneren.common.android.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixneren.common.IoUtil;
import com.ixneren.content.packs.ContentPacksManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the web for pictures through an image search service: GET SERVICE?q=QUERY answers
 * {"images": ["URL", ...]}, the pictures' addresses, best first. The services are under the
 * content server's address, which ContentPacksManager holds.
 */
public abstract class ImageSearcher {
  private final String serviceUrl;

  protected ImageSearcher(String servicePath) {
    // The address is fixed here, so ContentPacksManager.init must run before a searcher is built;
    // a server address S and the path "search/default" give S + "search/default".
    serviceUrl = ContentPacksManager.getInstance().getServerUrl() + servicePath;
  }

  /** The addresses of the pictures the service finds for the query. */
  public List<String> search(String query) throws IOException {
    // URLEncoder turns "red cat" into "red+cat"; the reply bytes are read as UTF-8 text.
    String answer = new String(fetch(serviceUrl + "?q=" + URLEncoder.encode(query, "UTF-8")), "UTF-8");
    List<String> urls = new ArrayList<>();
    try {
      JSONArray images = new JSONObject(answer).getJSONArray("images");
      for (int i = 0; i < images.length(); i++) {
        urls.add(images.getString(i));
      }
    } catch (JSONException e) {
      // Replies that are not JSON or lack the "images" array surface as the same IOException type
      // as network failures.
      throw new IOException("unreadable search answer", e);
    }
    return urls;
  }

  /** The picture at the address; null when it is no picture. */
  public Bitmap load(String imageUrl) throws IOException {
    byte[] data = fetch(imageUrl);
    // BitmapFactory returns null for bytes it can't decode, which is the null the method promises.
    return BitmapFactory.decodeByteArray(data, 0, data.length);
  }

  private static byte[] fetch(String url) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    IoUtil.download(url, out, 0);
    return out.toByteArray();
  }
}

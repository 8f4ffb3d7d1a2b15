package com.ixneren.content.packs;

import android.content.Context;

/** The content packs: where they come from, where they are installed, and who hears of installs. */
public class ContentPacksManager {
  private static final ContentPacksManager instance = new ContentPacksManager();
  private Context context;
  private String serverUrl;
  private String packsDir;
  private ContentPacksInstaller.Listener installListener;

  public static ContentPacksManager getInstance() {
    return instance;
  }

  public void init(Context context, String serverUrl, String packsDir,
      ContentPacksInstaller.Listener installListener) {
    this.context = context.getApplicationContext();
    this.serverUrl = serverUrl;
    this.packsDir = packsDir;
    this.installListener = installListener;
  }
}

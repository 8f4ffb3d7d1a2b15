package com.ixneren.content.packs;

/** Installs downloaded content packs into the packs folder. */
public class ContentPacksInstaller {
  public interface Listener {
    void onInstallationFinished(String packId);
  }
}

/*
 * Data holder for one house-ad offer, with per-language overrides for the title, description,
 * full-screen URL and landing-page image URL. The localized getters look up the device language,
 * captured once at class load, and fall back to the default field. Setting the default full-screen
 * or landing-page URL discards that field's overrides, so the plain setter must come before the
 * language-specific ones. The id also serves as the click target: a package name, a shortened
 * package starting with '.', or an http URL.
 */
package com.ixneren.ads.lib;

import com.ixneren.common.android.AndroidUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Offer {

  private String id;
  private String title;
  private String imageUrl;
  private String description;
  private String fullScreenUrl;
  private String menuIconUrl;
  private String landingPageImageUrl;
  private boolean isFree;
  private int minAndroidVersion;

  private Map<String, String> localizedTitle = new HashMap<>();
  private Map<String, String> localizedDescription = new HashMap<>();
  private Map<String, String> localizedFullScreenUrl = new HashMap<>();
  private Map<String, String> localizedLandingPageImageUrl = new HashMap<>();

  /**
   * Empty by default, so it is not null unless setAnchorApps is given null.
   */
  private String[] anchorApps = new String[0];

  /**
   * Lowercased with Locale.US to match the keys that the language setters store. It is read once,
   * so a locale change while the app is running is not seen.
   */
  public static final transient String currentLanguage =
      Locale.getDefault().getLanguage().toLowerCase(Locale.US);

  public Offer() {
  }

  public Offer(String offerId) {
    this();
    this.id = offerId;
  }

  public String[] getAnchorApps() {
    return anchorApps;
  }

  /**
   * id must be non-null and non-empty, since charAt(0) reads its first char. Example: ".photo"
   * becomes "com.ixneren.photo" and then a market URL; an id starting with "http" is returned as
   * is.
   */
  public String getClickUrl() {
    String clickUrl = id;
    if (clickUrl.charAt(0) == '.') {
      clickUrl = "com.ixneren" + clickUrl;
    }

    if (clickUrl.startsWith("http")) {
      return clickUrl;
    }

    return AndroidUtil.getMarketUrl(clickUrl);
  }

  /** The offered app's package, the id as getClickUrl expands it; null for a link. */
  String getPackageName() {
    // Applies the same expansion as getClickUrl and has the same non-empty id precondition;
    // ".photo" gives "com.ixneren.photo", and "http…" gives null.
    String pkg = id.charAt(0) == '.' ? "com.ixneren" + id : id;
    return pkg.startsWith("http") ? null : pkg;
  }

  public String getDescription() {
    // Example: with device language "fr" and a "fr" entry, that entry is returned; for "de" with
    // no entry, the default description is returned.
    String localizedSt = localizedDescription.get(currentLanguage);
    return (localizedSt == null) ? description : localizedSt;
  }

  public String getFullScreenUrl() {
    String localizedUrl = localizedFullScreenUrl.get(currentLanguage);
    return (localizedUrl == null) ? fullScreenUrl : localizedUrl;
  }

  public String getId() {
    return id;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getLandingPageImageUrl() {
    String localizedUrl = localizedLandingPageImageUrl.get(currentLanguage);
    return (localizedUrl == null) ? landingPageImageUrl : localizedUrl;
  }

  /**
   * Returns the map itself, so changes through it reach this offer.
   */
  Map<String, String> getLocalizedFullScreenUrls() {
    return localizedFullScreenUrl;
  }

  public String getMenuIconUrl() {
    return menuIconUrl;
  }

  public int getMinAndroidVersion() {
    return minAndroidVersion;
  }

  public String getTitle() {
    String localizedSt = localizedTitle.get(currentLanguage);
    return (localizedSt == null) ? title : localizedSt;
  }

  public boolean isFree() {
    return isFree;
  }

  public void setAnchorApps(String[] anchorApps) {
    this.anchorApps = anchorApps;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setFree(boolean isFree) {
    this.isFree = isFree;
  }

  /**
   * Replaces the overrides with a fresh empty map, so localized URLs added earlier are lost.
   */
  public void setFullScreenUrl(String url) {
    fullScreenUrl = url;
    localizedFullScreenUrl = new HashMap<>();
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  /**
   * Also drops any localized landing-page URLs.
   */
  public void setLandingPageImageUrl(String landingPageImageUrl) {
    this.landingPageImageUrl = landingPageImageUrl;
    localizedLandingPageImageUrl = new HashMap<>();
  }

  public void setMenuIconUrl(String menuIconUrl) {
    this.menuIconUrl = menuIconUrl;
  }

  public void setMinAndroidVersion(int minAndroidVersion) {
    this.minAndroidVersion = minAndroidVersion;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public String toString() {
    return "Offer{"
        + "id='"
        + id
        + '\''
        + ", title='"
        + title
        + '\''
        + ", description='"
        + description
        + '\''
        + ", imageUrl='"
        + imageUrl
        + '\''
        + ", fullScreenUrl='"
        + fullScreenUrl
        + '\''
        + ", menuIconUrl='"
        + menuIconUrl
        + '\''
        + ", landingPageImageUrl='"
        + landingPageImageUrl
        + '\''
        + ", isFree="
        + isFree
        + ", minAndroidVersion="
        + minAndroidVersion
        + ", anchorApps="
        + Arrays.toString(anchorApps)
        + '}';
  }

  /**
   * Lowercasing with Locale.US puts "FR" and "fr" on the same entry; a later value for a language
   * overwrites the earlier one.
   */
  void setDescription(String language, String description) {
    localizedDescription.put(language.toLowerCase(Locale.US), description);
  }

  void setTitle(String language, String title) {
    localizedTitle.put(language.toLowerCase(Locale.US), title);
  }

  void setFullScreenUrl(String language, String url) {
    localizedFullScreenUrl.put(language.toLowerCase(Locale.US), url);
  }
}

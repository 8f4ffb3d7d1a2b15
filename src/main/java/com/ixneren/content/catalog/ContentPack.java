/*
 * Describes a pack of content items together with display data (description, icon, background
 * color, tags) and flags for locking, auto-install, visibility and pre-install. Both public
 * constructors with arguments build hidden packs. One starts with an empty growable item list and
 * shows the pack in the sticker picker only when isFavorites is true. The other wraps a fixed
 * array. Most fields have no setter and keep their declared defaults unless the package-private
 * constructor sets them.
 */
package com.ixneren.content.catalog;

import android.content.Context;

import com.ixneren.common.TimeUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.media.model.AssetUri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Not thread safe.
 *
 */
public class ContentPack {
  /**
   * Default for unlockDayOfYear, used when the pack has no unlock day.
   */
  public static final int NO_UNLOCK_DAY = 0;
  private String id;
  private String descriptionResName;
  private String description;
  private AssetUri iconUri;
  private String tag;
  private int unlockDayOfYear = NO_UNLOCK_DAY;
  private List<String> unlockDates;
  private int unlockPeriodDuration = 0;
  private boolean isLocked = false;
  private List<ContentItem> items;
  private boolean isInstallAutomatically = false;
  private String dateAdded = null;
  private boolean isHidden = false;
  private boolean isShownInStickerPicker = true;
  private String backgroundColor;
  private boolean isPreInstalled = false;

  public ContentPack() {
  }

  public ContentPack(String id, boolean isFavorites) {
    this.id = id;
    this.isHidden = true;
    this.isShownInStickerPicker = isFavorites;
    this.items = new ArrayList<ContentItem>();
  }

  public ContentPack(String id, ContentItem[] packItems) {
    this.id = id;
    this.isHidden = true;
    this.isShownInStickerPicker = false;
    // Arrays.asList gives a fixed-size view backed by packItems, so adding or removing items
    // throws UnsupportedOperationException, and changes to the array show up in this list.
    this.items = Arrays.asList(packItems);
  }

  ContentPack(String id, String description, AssetUri iconUri, int unlockDayOfYear, List<String> unlockDates, int unlockPeriodDuration, List<ContentItem> items) {
    this.id = id;
    this.description = description;
    this.iconUri = iconUri;
    this.unlockDayOfYear = unlockDayOfYear;
    this.unlockDates = unlockDates;
    this.unlockPeriodDuration = unlockPeriodDuration;
    this.items = items;
  }

  /**
   * Without a date the pack never counts as added after any time; otherwise dateAdded is parsed in
   * the US locale and must be strictly later than timeMillis.
   */
  public boolean addedAfter(long timeMillis) {
    if (dateAdded ==  null) {
      return false;
    }
    long packTime = TimeUtil.parseDate(dateAdded, Locale.US).getTime();

    return packTime > timeMillis;
  }

  public String getBackgroundColor() {
    return backgroundColor;
  }

  public String getDateAdded() {
    return dateAdded;
  }

  /**
   * A resource name takes precedence over the plain description, which may itself be null.
   */
  public String getDescription(Context context) {
    String desc;
    if (descriptionResName != null) {
      // getIdentifier returns 0 when no string of that name exists, and getString then throws,
      // which is logged and turns into an empty description.
      final int resId = context.getResources().getIdentifier(descriptionResName, "string", AndroidUtil.getPackageName(context));
      try {
        desc = context.getResources().getString(resId);
      } catch (Exception e) {
        HandledExceptionLoggerFactory
            .getLogger()
            .logException(
                new IllegalStateException("nonexistingPackDescriptionResName. id=" + id
                    + ", res=" + descriptionResName, e));
        desc = "";
      }
    } else {
      desc = description;
    }

    return desc;
  }

  public AssetUri getIconUri() {
    return iconUri;
  }

  public String getId() {
    return id;
  }

  public List<ContentItem> getItems() {
    return items;
  }

  /**
   * The tag field holds semicolon-separated tags, so "new;holiday" gives an unmodifiable ["new",
   * "holiday"]; with no tag a fresh empty list is returned.
   */
  public List<String> getTags() {
    if (tag == null) {
      return new ArrayList<String>();
    }
    return Collections.unmodifiableList(Arrays.asList(tag.split(";")));
  }

  public List<String> getUnlockDates() {
    return unlockDates;
  }

  public int getUnlockDayOfYear() {
    return unlockDayOfYear;
  }

  public int getUnlockPeriodDuration() {
    return unlockPeriodDuration;
  }


  /**
   * Matches whole tags exactly and with case, so "new" matches "new;holiday" but "ne" does not.
   */
  public boolean hasTag(String tagToLook) {
    if (tag == null) {
      return false;
    }
    return Arrays.asList(tag.split(";")).contains(tagToLook);
  }
  public boolean isHidden() {
    return isHidden;
  }

  public boolean isInstallAutomatically() {
    return isInstallAutomatically;
  }

  public boolean isLocked() {
    return isLocked;
  }

  public boolean isPreInstalled() {
    return isPreInstalled;
  }

  public boolean isShownInStickerPicker() {
    return isShownInStickerPicker;
  }

  @Override
  public String toString() {
    return String
        .format(
            "ContentPack [id=%s, description=%s, descriptionResName=%s, iconUri=%s, tag=%s, unlockDayOfYear=%s, unlockDates=%s, unlockPeriodDuration=%s, items=%s, isInstallAutomatically=%s, dateAdded=%s]",
            id, description, descriptionResName, iconUri, tag, unlockDayOfYear,
            unlockDates, unlockPeriodDuration, items, isInstallAutomatically,
            dateAdded);
  }
}

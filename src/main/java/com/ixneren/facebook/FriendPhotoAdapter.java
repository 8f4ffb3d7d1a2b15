/*
 * Feeds a grid of photo URLs: each cell is a square ImageView whose image ImageViewDownloader
 * loads from the URL at that position. getItem returns the URL itself, which
 * FriendPhotoClickListener relies on.
 */
package com.ixneren.facebook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.android.R;
import com.ixneren.common.android.image.ImageViewDownloader;

import java.util.List;

/** One square cell per photo URL of the list, its image loaded from the URL. */
class FriendPhotoAdapter extends BaseAdapter {
  private final Activity activity;
  private final List<String> urls;
  private final ImageViewDownloader downloader;

  FriendPhotoAdapter(Activity activity, List<String> urls) {
    this.activity = activity;
    this.urls = urls;
    downloader = new ImageViewDownloader(activity, "fbphotos", 60);
  }

  @Override
  public int getCount() {
    return urls.size();
  }

  @Override
  public String getItem(int position) {
    return urls.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled cell keeps its size and scale type, so only new cells set them up.
    ImageView view = (ImageView) convertView;
    if (view == null) {
      view = new ImageView(activity);
      int size = activity.getResources().getDimensionPixelSize(R.dimen.ixneren_facebook_photo_size);
      // Width and height come from the same dimension, which makes cells square; CENTER_CROP fills
      // them without distortion.
      view.setLayoutParams(new AbsListView.LayoutParams(size, size));
      view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
    // Loads on every call, because a recycled cell may still show another position's photo.
    downloader.loadFromUrl(getItem(position), view);
    return view;
  }
}

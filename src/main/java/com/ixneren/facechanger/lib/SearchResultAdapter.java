package com.ixneren.facechanger.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/** The search screen's grid: one square cell of the screen's item size for each result's picture. */
class SearchResultAdapter extends BaseAdapter {
	private final Context context;
	private final SearchActivity activity;
	private final List<SearchResult> results = new ArrayList<>();

	SearchResultAdapter(Context context, SearchActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public SearchResult getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		view.setLayoutParams(activity.itemLayoutParams);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setImageBitmap(getItem(position).bitmap);
		return view;
	}

	void add(SearchResult result) {
		results.add(result);
		notifyDataSetChanged();
	}

	void clear() {
		results.clear();
		notifyDataSetChanged();
	}
}

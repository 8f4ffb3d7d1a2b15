// Stand-in for the Facebook SDK 3 PickerFragment, a sign-in service's widget that can't run here.
// It lists the "data" objects that its Graph path answers (through the stand-in GraphRequest) and
// picks them by a tap: one at a time, unless its arguments ask for multiple selection.
package com.facebook.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class PickerFragment<T> extends Fragment {
  public interface OnErrorListener {
    void onError(PickerFragment<?> fragment, FacebookException error);
  }

  public interface OnSelectionChangedListener {
    void onSelectionChanged(PickerFragment<?> fragment);
  }

  private final String graphPath;
  private final String multiSelectKey;
  private final List<T> items = new ArrayList<>();
  private final List<T> selection = new ArrayList<>();
  private ArrayAdapter<T> adapter;
  private OnErrorListener onErrorListener;
  private OnSelectionChangedListener onSelectionChangedListener;

  PickerFragment(String graphPath, String multiSelectKey) {
    this.graphPath = graphPath;
    this.multiSelectKey = multiSelectKey;
  }

  abstract T fromJson(JSONObject json) throws JSONException;

  public void setOnErrorListener(OnErrorListener listener) {
    onErrorListener = listener;
  }

  public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
    onSelectionChangedListener = listener;
  }

  /** The stand-in has no title bar. */
  public void setShowTitleBar(boolean show) {
  }

  public List<T> getSelection() {
    return new ArrayList<>(selection);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    ListView list = new ListView(inflater.getContext());
    adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, items);
    list.setAdapter(adapter);
    list.setOnItemClickListener((parent, view, position, id) -> {
      T item = items.get(position);
      boolean multiSelect =
          getArguments() == null || getArguments().getBoolean(multiSelectKey, true);
      if (multiSelect && selection.contains(item)) {
        selection.remove(item);
      } else {
        if (!multiSelect) {
          selection.clear();
        }
        selection.add(item);
      }
      if (onSelectionChangedListener != null) {
        onSelectionChangedListener.onSelectionChanged(this);
      }
    });
    return list;
  }

  /** Asks for the list again; the answer fills it on the main looper, view or not. */
  public void loadData(boolean forceReload) {
    // forceReload is ignored and every call sends a new request. The SDK skips the load when data
    // is already present or loading, unless it is forced.
    new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, null, HttpMethod.GET,
        response -> {
          String error = response.getError() == null ? null : response.getError().getErrorMessage();
          if (error == null) {
            try {
              JSONArray data = response.getJSONObject().getJSONArray("data");
              items.clear();
              for (int i = 0; i < data.length(); i++) {
                items.add(fromJson(data.getJSONObject(i)));
              }
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            } catch (JSONException e) {
              error = e.getMessage();
            }
          }
          if (error != null && onErrorListener != null) {
            onErrorListener.onError(this, new FacebookException(error));
          }
        }).executeAsync();
  }
}

/*
 * Shows a grid of sticker thumbnails grouped by section and returns the tapped sticker's id to the
 * caller as the activity result. onCreate makes this activity the grid's adapter and click
 * listener, then calls loadObjects. loadObjects fills the shared objects list in section order,
 * and the adapter callbacks read that list by grid position. While no stickers are available, a
 * progress bar replaces the grid and loadObjects polls once a second. A get-more button opens the
 * pack download screen with request code 100, and its return reloads the list.
 */
package com.ixneren.facechanger.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.ixneren.ads.lib.BannerManager;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.SectionedImageGridView;
import com.ixneren.common.android.image.ImageViewDownloader;
import com.ixneren.content.assets.Asset;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.content.packs.ui.DownloadPacksCardsActivity;
import com.ixneren.content.packs.ui.ThumbnailView;
import com.ixneren.facechanger.R;

import java.util.ArrayList;
import java.util.List;

public class SelectObjectActivity extends FragmentActivity implements SectionedImageGridView.ViewAdapter,
    SectionedImageGridView.OnImageClickListener {
  
  private ProgressBar progressBar;
  private SectionedImageGridView gridView;
  /**
   * Backs every adapter callback by position. After loadObjects it is ordered by section, so
   * positions match the order passed to setImages.
   */
  private List<ObjectData> objects = new ArrayList<ObjectData>();
  private ImageViewDownloader imageDownloader;
  private View headerView;
  private View getMoreView;
  /**
   * True while a delayed retry is queued. This stops onActivityResult and the retry itself from
   * stacking several polls.
   */
  private boolean pollPending;
  
  /**
   * Pairs a sticker with its "new" badge flag. getSectionName looks up the section's string
   * resource on every call.
   */
  private class ObjectData implements SectionedImageGridView.WithSection {
    FaceObject faceObject;
    boolean isNew = false;

    ObjectData(FaceObject faceObject, boolean isNew) {
      super();
      this.faceObject = faceObject;
      this.isNew = isNew;
    }

    FaceObject getFaceObject() {
      return faceObject;
    }

    ObjectSection getSection() {
      return faceObject.getSection();
    }

    @Override
    public String getSectionName() {
      return getResources().getString(getSection().getNameResId());
    }
  }
  
  private void loadObjects() {
    List<FaceObject> faceObjects = Assets.getInstance(this).getStickers();
    objects = new ArrayList<ObjectData>(faceObjects.size());
    for (FaceObject p:faceObjects) {
      // The new flag is read once here, so a badge only changes state on the next loadObjects.
      objects.add(new ObjectData(p, Assets.getInstance(this).isNew(p.getId())));
    }
      
    // Group the objects by section, keeping the sections' declaration order
    int sectionsCount = ObjectSection.values().length;
    // One bucket per ObjectSection constant, indexed by ordinal. Items keep their relative order
    // inside a bucket. For example, items in sections [B, A, B], with A declared first, become [A,
    // B, B].
    List<List<ObjectData>> sections = new ArrayList<List<ObjectData>>();
    for (int i = 0 ; i < sectionsCount; i++) {
      sections.add(new ArrayList<ObjectData>());
    }
      
    for (ObjectData object : objects) {
      sections.get(object.getSection().ordinal()).add(object);
    }
      
    objects.clear();
    for (List<ObjectData> section:sections) {
      objects.addAll(section);
    }
      
    // The grid gets the regrouped list before the visibility switch below decides between showing
    // the grid and showing the progress bar.
    gridView.setImages(objects);
    if (objects.size() > 0) {
      progressBar.setVisibility(ProgressBar.GONE);
      gridView.setVisibility(View.VISIBLE);
    } else {
      progressBar.setVisibility(ProgressBar.VISIBLE);
      gridView.setVisibility(View.INVISIBLE);
      // An empty list means stickers aren't available yet. This retries every 1000 ms, and each
      // retry reschedules itself until the list is non-empty. Only one retry is pending at a time.
      if (pollPending) {
        return;
      }
      pollPending = true;
      // The Handler binds to the calling thread's looper. Every caller of loadObjects runs on the
      // main thread, so the retry also runs there.
      final Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
          
        @Override
        public void run() {
          pollPending = false;
          // Stops polling once the activity is closing. Otherwise the retry would keep
          // rescheduling itself after the screen is gone.
          if (!isFinishing()) {
            loadObjects();
          }
        }
      }, 1000L);
    }
  }
  
  
  @Override
  public void onImageClick(SectionedImageGridView.WithSection item, View view) {
    // The cast relies on the grid holding only the ObjectData items passed to setImages. The
    // sticker id goes back to the caller under the extra key "oi".
    SelectObjectActivity.this.setResult(RESULT_OK, new Intent().putExtra("oi", ((ObjectData)item).getFaceObject().getId()));
    finish();
  }

  @Override
  public void onSectionNameClick(SectionedImageGridView.WithSection item) {
    final List<String> list = gridView.getSectionNames();
    
    // With only one section there is nothing to jump to, so no dialog appears.
    if (list.size() > 1) {
      final String[] sectionNames = new String[list.size()];
      list.toArray(sectionNames);
      // indexOf gives -1 when the name is missing, and the dialog then opens with no item checked.
      int selectedItem = list.indexOf(item.getSectionName());
      new AlertDialog.Builder(this)
        .setNegativeButton(android.R.string.cancel, null)
               .setSingleChoiceItems(sectionNames, selectedItem, new DialogInterface.OnClickListener() {
                 
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                   final String selected = sectionNames[which];
                   gridView.scrollToSection(selected);
                   dialog.dismiss();
                 }
               })
               .show();
    }
  }

  @Override
  public View getImageView(int position, View convertView, View parent) {
    ThumbnailView view;
    // Recycled views are reused. A new ThumbnailView gets its background only once, when it is
    // created.
    if (convertView == null) {
      view = new ThumbnailView(this);
      view.setBackgroundResource(R.drawable.background_select_object_icon);
    } else {
      view = (ThumbnailView) convertView;
    }
    
    ObjectData data = objects.get(position);
    Asset asset = data.getFaceObject();
    // The badge is set on every bind, so a recycled view does not keep the previous item's state.
    view.setNew(data.isNew);
    
    // Built-in stickers load from app resources, and downloaded ones load from the asset's file
    // path.
    if (asset.getAssetUri().isFromResources()) {
      imageDownloader.loadFromResource(asset.getAssetUri().getResourceId(getApplicationContext()), view);
    } else {
      imageDownloader.loadFromPath(Files.getAssetFilePath(this, asset), view);
    }
    
    return view;
  }

  @Override
  public View getHeaderView(View parent) {
    return headerView;
  }

  @Override
  public View getSectionNameView(int position, View convertView) {
    if (convertView == null) {
      convertView = getLayoutInflater().inflate(R.layout.activity_select_object_section, null);
    }
    
    TextView name = (TextView)convertView.findViewById(R.id.name);
    name.setText(objects.get(position).getSectionName());
    
    View topSpace = convertView.findViewById(R.id.top_space);
    // Only the first section title drops its top spacing.
    topSpace.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    return convertView;
  }

  private BannerManager bannerManager;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 100 matches the get-more launch in onCreate. The list reloads whatever the
    // result code, because packs may have been downloaded before the user backed out.
    if (requestCode == 100) {
        loadObjects();
    } else {
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_object);
    
    // The header is inflated without a parent. getHeaderView hands the grid this same instance
    // every time.
    headerView = getLayoutInflater().inflate(R.layout.activity_select_object_header, null);
    Toolbar toolbar = (Toolbar)headerView.findViewById(R.id.toolbar);
    toolbar.setTitleTextColor(Color.WHITE);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
    toolbar.setBackgroundColor(getResources().getColor(R.color.primary));
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    });
    toolbar.setTitle(getTitle());

    progressBar = (ProgressBar) findViewById(R.id.progress);
    int objectImageSize = (int)getResources().getDimension(R.dimen.object_gallery_item_width);
    
    gridView = (SectionedImageGridView)findViewById(R.id.grid_view);
    gridView.setViewAdapter(this);
    gridView.setOnImageClickListener(this);
    gridView.setPreferredImageSize(objectImageSize);

    getMoreView = findViewById(R.id.get_more);
    getMoreView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SelectObjectActivity.this, DownloadPacksCardsActivity.class);
            startActivityForResult(intent, 100);
        }
    });

    // The cache holds one grid's worth of thumbnails plus two extra rows along the second
    // dimension. For example, {4, 6} gives 4 × (6 + 2) = 32 images.
    int gridSize[] = AndroidUtil.computeGridSize(this, objectImageSize);
    int cacheCount = gridSize[0] * (gridSize[1] + 2);
    imageDownloader = new ImageViewDownloader(this, "stkrpkr", cacheCount);
    // Must come after progressBar, gridView and imageDownloader are assigned, because loadObjects
    // and the adapter callbacks use all three.
    loadObjects();

    // Created last. onPause, onResume and onDestroy all call bannerManager.
    bannerManager = BannerManager.create(this);
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    bannerManager.destroy();
  }

  @Override
  public void onPause() {
    bannerManager.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    bannerManager.resume();
    // Checked on every resume, so the button reflects the catalog again after returning from the
    // download screen.
    if(ContentPacksManager.getInstance().getCatalog().hasPacksOfType("stickers")) {
      getMoreView.setVisibility(View.VISIBLE);
    } else {
      getMoreView.setVisibility(View.GONE);
    }
  }
  
  @Override
  public void onStart() {
    super.onStart();
    AnalyticsFactory.getInstance().onActivityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    AnalyticsFactory.getInstance().onActivityStop(this);
  }
}

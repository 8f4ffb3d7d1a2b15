/*
 * Edits one drawing document. It loads the image named by the intent's "path" into DrawView,
 * switches the view between move, smudge, draw and object-positioning modes with matching toolbar
 * changes, and saves the screen bitmap under the "did" id. Stickers come from SelectObjectActivity
 * and text from TextPickerActivity. Both enter POSITION_OBJECT, where OK commits the object,
 * cancel or Back discards it, and mirror flips it. Saving runs on a new thread in onPause and
 * inside an AsyncTask before sharing. Both paths go through saveDocument, which writes only for a
 * new or modified document.
 */
package com.ixneren.facechanger.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.ads.lib.BannerManager;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.ColorPickerDialog;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.MoveScaleRotateOnboardView;
import com.ixneren.common.android.textrendering.TextBitmapRenderer;
import com.ixneren.common.android.textrendering.TextSpec;
import com.ixneren.content.packs.ui.DownloadPacksCardsActivity;
import com.ixneren.facechanger.R;
import com.ixneren.textpicker.TextPickerActivity;

import java.io.IOException;
import java.util.ArrayList;

public class DrawActivity extends AppCompatActivity {
  private DrawView drawView;
  private ColorButton colorButton;
  /**
   * Set only while the color picker is open. Its dismiss listener and onStop both reset it to
   * null.
   */
  private ColorPickerDialog colorPickerDialog = null;
  private Prefs prefs;
  private TipDialog tipDialog;

  private String documentId;
  private ImageButton undoButton;
  private ImageButton redoButton;
  private View progressBar;

  private ImageButton brushButton;

  /**
   * Set only while the brush dialog is open. The dismiss listener applies the chosen brush only if
   * this is still set, so onStop clearing it first means that selection is not applied.
   */
  private BrushesDialog brushesDialog = null;
  /**
   * Brush index, passed to Brush.get and DrawView.setBrush. It starts at 1 and is the brush
   * dialog's initial selection.
   */
  private int brushType = 1;
  private View drawMenu;

  /**
   * Makes saveDocument write even when DrawView reports no changes. It is cleared after the first
   * save, or when loading fails so nothing is written over the failed document.
   */
  private boolean isNewDocument;

  private BannerManager bannerManager;

  /**
   * Loading holds the lock from Files so it does not overlap other code that holds the same lock.
   * On failure it logs an IOException and shows a dialog whose OK or cancel closes the screen.
   */
  private void loadDocument(String documentPath) {
    synchronized (Files.getLock()) {
      if (!drawView.loadImage(documentPath)) {
        // Nothing was loaded, so closing the screen must not save a drawing.
        isNewDocument = false;
        new AlertDialog.Builder(this)
            .setMessage(R.string.error_loading_bitmap)
            .setTitle(R.string.error)
            .setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    DrawActivity.this.finish();
                  }
                })
            .setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                    DrawActivity.this.finish();
                  }
                })
            .show();
        HandledExceptionLoggerFactory.getLogger().logException(new IOException("can't load document " + documentPath));
      }
    }
  }

  /**
   * Drops the pending object without drawing it. Switching to MOVE then hides the object toolbar.
   */
  private void cancelObject() {
    drawView.setObject(null);
    setMode(DrawView.Mode.MOVE);
  }

  private void mirrorObject() {
    drawView.flipObject();
  }

  /**
   * Draws the positioned object into the image before leaving POSITION_OBJECT, so it becomes part
   * of what is saved.
   */
  private void confirmObject() {
    drawView.commitObject();
    setMode(DrawView.Mode.MOVE);
  }

  /**
   * Both the share and save menu items end here. The background step saves the document, writes a
   * share copy, and only if that returned a Uri adds the document to the gallery. onPostExecute
   * hides the progress bar, then shows save_failed when the Uri is null or otherwise opens the
   * share sheet.
   */
  private void shareDocument() {
    AnalyticsFactory.getInstance().logEvent("Share");
    showProgress(true);

    new AsyncTask<Void, Void, Uri>() {
      @Override
      protected Uri doInBackground(Void... params) {
        saveDocument();

        String appName = getResources().getString(R.string.app_name);
        Uri shareUri = Files.saveShareImage(DrawActivity.this, drawView.getScreenBitmap(), documentId, appName);
        if (shareUri != null) {
          ArrayList<String> docs = new ArrayList<String>(1);
          docs.add(documentId);
          ShareHelper.saveToGallery(DrawActivity.this, docs);
        }
        return shareUri;
      }

      @Override
      protected void onPostExecute(Uri shareUri) {
        showProgress(false);
        
        if (shareUri == null) {
          Toast.makeText(DrawActivity.this, R.string.save_failed, Toast.LENGTH_LONG).show();
        } else {
          ArrayList<Uri> sharedUris = new ArrayList<Uri>(1);
          sharedUris.add(shareUri);
          ShareHelper.shareImages(DrawActivity.this, sharedUris);
        }
      }
    }.execute();
  }

  /**
   * The new brush is applied when the dialog is dismissed, and only if the selected index differs
   * from the current brushType.
   */
  private void showBrushesDialog() {
    brushesDialog = new BrushesDialog(this, brushType);
    brushesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (brushesDialog != null) {
          int selectedIndex = brushesDialog.getSelectedIndex();
          if (selectedIndex != brushType) {
            setBrush(selectedIndex);
          }
          brushesDialog = null;
        }
      }
    });
    brushesDialog.show();
  }

  /**
   * Each color change goes straight to DrawView with the current brush type and to the button. The
   * button's color is what setBrush and the draw tool read later.
   */
  private void showColorPicker() {
    int color = colorButton.getColor();
    colorPickerDialog = new ColorPickerDialog(this, color, new ColorPickerDialog.OnColorChangeListener() {
      @Override
      public void onColorChanged(int color) {
        drawView.setBrush(color, brushType);
        colorButton.setColor(color);
      }
    });
    colorPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        colorPickerDialog = null;
      }
    });
    colorPickerDialog.show();
  }

  private void openExtensions() {
    startActivity(new DownloadPacksCardsActivity.IntentBuilder(this).build());
  }

  private void pickObject() {
    Intent i = new Intent(this, SelectObjectActivity.class);
    // Request code 100 is matched in onActivityResult, which expects the chosen object's id in the
    // "oi" extra.
    startActivityForResult(i, 100);
  }

  private void addText() {
    AnalyticsFactory.getInstance().logEvent("AddTextClicked");
    Intent i = new TextPickerActivity.IntentBuilder(this).build();
    // Request code 102 is matched in onActivityResult, which reads a TextSpec from
    // "ixneren_textpicker_text_result".
    startActivityForResult(i, 102);
  }
  
  /**
   * Any open tip is dismissed first, even when this one is then skipped as already seen. The key
   * is recorded only on dismiss, so a tip keeps showing until the user closes it once. Key 'm' is
   * shared with showMoveHint, so closing either one suppresses both.
   */
  private void showTip(int dialogResId, final char key) {
    if (tipDialog != null) {
      tipDialog.dismiss();
    }
    
    if (prefs.hasTag(key)) {
      return;
    }
    
    tipDialog = new TipDialog(this, dialogResId);
    
    tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        tipDialog = null;
        prefs.addTag(key);
        prefs.save();
      }
    });
    tipDialog.show();
  }

  /**
   * Adds a translucent full overlay to the R.id.top container. A tap hides it with GONE rather
   * than removing it and records tag 'm'.
   */
  private void showMoveHint() {
    if (tipDialog != null) {
      tipDialog.dismiss();
    }
    
    if (prefs.hasTag('m')) {
      return;
    }

    View onboardView = new MoveScaleRotateOnboardView(this);
    onboardView.setBackgroundColor(0xd0000000);
    ViewGroup topView = (ViewGroup) findViewById(R.id.top);
    topView.addView(onboardView);
    
    onboardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        v.setVisibility(View.GONE);
        prefs.addTag('m');
        prefs.save();
      }
    });
  }

  /**
   * Runs on worker threads, both the share AsyncTask and saveInBackground. After writing, it
   * clears the modified flag and isNewDocument, so the next call does nothing until there are new
   * edits.
   */
  private void saveDocument() {
    if (isNewDocument || drawView.isModified()) {
      Files.saveDrawing(this, documentId, drawView.getScreenBitmap());
      drawView.clearModified();
      isNewDocument = false;
    }
  }

  private void saveInBackground() {
    // Checked here too so an unchanged document does not start a thread. saveDocument repeats the
    // check itself.
    if (isNewDocument || drawView.isModified()) {
      Thread t = new Thread() {
        @Override
        public void run() {
          saveDocument();
        }
      };
      t.start();
    }
  }

  /**
   * Stores the index, shows that brush's icon and applies it with the button's current color, so
   * colorButton must already be set.
   */
  private void setBrush(int brushIndex) {
    this.brushType = brushIndex;
    Brush brush = Brush.get(brushIndex);
    brushButton.setImageResource(brush.getNormalResId());
    drawView.setBrush(colorButton.getColor(), brushType);
  }

  /**
   * Each *_active indicator is visible only in its own mode. The visibility checks stop an
   * animation from replaying when a mode change leaves a bar in the same state.
   */
  private void setMode(DrawView.Mode mode) {
    drawView.setMode(mode);

    findViewById(R.id.smudge_active).setVisibility(mode == DrawView.Mode.SMUDGE ? View.VISIBLE : View.GONE);
    findViewById(R.id.move_active).setVisibility(mode == DrawView.Mode.MOVE ? View.VISIBLE : View.GONE);
    findViewById(R.id.draw_active).setVisibility(mode == DrawView.Mode.DRAW ? View.VISIBLE : View.GONE);

    View toolBarObject = findViewById(R.id.toolbar_object);
    View toolBar = findViewById(R.id.toolbar);
    if (mode == DrawView.Mode.POSITION_OBJECT) {
      if (toolBarObject.getVisibility() != View.VISIBLE) {
        int toolBarHeight = toolBar.getHeight();
        // The object toolbar slides up from one toolbar height below its place. For a 150 px
        // toolbar it starts 150 px lower and reaches its place in 250 ms.
        Animation anim = new TranslateAnimation(0, 0, toolBarHeight, 0);
        anim.setDuration(250);

        toolBarObject.setVisibility(View.VISIBLE);
        toolBarObject.startAnimation(anim);
        // INVISIBLE rather than GONE keeps the main toolbar's layout space, so its getHeight still
        // gives a distance for later slides.
        toolBar.setVisibility(View.INVISIBLE);
      }
    } else {
      if (toolBarObject.getVisibility() != View.GONE) {
        int toolBarHeight = toolBar.getHeight();
        Animation anim = new TranslateAnimation(0, 0, toolBarHeight, 0);
        anim.setDuration(250);

        toolBarObject.setVisibility(View.GONE);

        toolBar.setVisibility(View.VISIBLE);
        toolBar.startAnimation(anim);
      }
    }
    
    if (mode == DrawView.Mode.DRAW) {
      if (drawMenu.getVisibility() != View.VISIBLE) {
        int toolBarHeight = toolBar.getHeight();
        // The draw menu slides in horizontally from a distance equal to the toolbar's height, for
        // example from -150 px to 0 for a 150 px toolbar.
        Animation anim = new TranslateAnimation(-toolBarHeight, 0, 0, 0);
        anim.setDuration(250);

        drawMenu.setVisibility(View.VISIBLE);
        drawMenu.startAnimation(anim);
      }
    } else {
      if (drawMenu.getVisibility() != View.GONE) {
        int toolBarHeight = toolBar.getHeight();
        Animation anim = new TranslateAnimation(0, -toolBarHeight, 0, 0);
        anim.setDuration(250);

        drawMenu.setVisibility(View.GONE);
        drawMenu.startAnimation(anim);
      }
    }
  }
  
  private void showProgress(boolean show) {
    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * Called after each undo or redo and once at creation, so the buttons follow DrawView's history.
   */
  void updateUndoRedo() {
    undoButton.setEnabled(drawView.hasUndo());
    redoButton.setEnabled(drawView.hasRedo());
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 100) {
      if (resultCode == RESULT_OK && data != null) {
        String objectId = data.getStringExtra("oi");
        if (objectId != null) {
          setMode(DrawView.Mode.POSITION_OBJECT);
          // The id is looked up in Assets and wrapped in a FaceObject, whose section comes from
          // the asset's URI name.
          FaceObject object = new FaceObject(Assets.getInstance(getApplicationContext()).getAsset(objectId));
          drawView.setObject(object);
          showTip(R.layout.dialog_tip_move_scale_rotate, 'm');

          AnalyticsFactory.getInstance().logEvent("SelectObject", object.getId());
        }
      }
    } else if (requestCode == 102) {
      if (resultCode == RESULT_OK && data != null) {
        TextSpec textSpec = (TextSpec) data.getExtras().get("ixneren_textpicker_text_result");
        TextBitmapRenderer textBitmapRenderer = new TextBitmapRenderer(textSpec);
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The text is rendered at 60% of the screen width. For a 1080 px wide display, 1080 * 0.6
        // = 648 px.
        int targetWidth = (int) (displayMetrics.widthPixels * 0.6f); 
        Bitmap text = textBitmapRenderer.renderBitmap(this, targetWidth);
        setMode(DrawView.Mode.POSITION_OBJECT);
        drawView.setObjectBitmap(text);
      }
    }
  }

  @Override
  public void onBackPressed() {
    // While an object is being placed, Back discards it instead of leaving the screen.
    if (drawView.getMode() == DrawView.Mode.POSITION_OBJECT) {
      cancelObject();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_draw);

    prefs = Prefs.getInstance(this);

    // The intent must carry extras: "path" to load, "did" as the save id, and "new", which
    // defaults to false.
    Bundle extras = getIntent().getExtras();
    String documentPath = extras.getString("path");
    documentId = extras.getString("did");
    isNewDocument = extras.getBoolean("new", false);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    undoButton = (ImageButton) findViewById(R.id.undo);
    undoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsFactory.getInstance().logEvent("ToolClicked", "undo");
        drawView.undo();
        updateUndoRedo();
      }
    });

    redoButton = (ImageButton) findViewById(R.id.redo);
    redoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsFactory.getInstance().logEvent("ToolClicked", "redo");
        drawView.redo();
        updateUndoRedo();
      }
    });

    drawView = (DrawView) findViewById(R.id.draw_view);
    // Runs after drawView is looked up, because loading writes the image into that view.
    loadDocument(documentPath);

    findViewById(R.id.smudge).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsFactory.getInstance().logEvent("ToolClicked", "smudge");
        setMode(DrawView.Mode.SMUDGE);
        showTip(R.layout.tip_smudge, 's');
      }
    });

    findViewById(R.id.move).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsFactory.getInstance().logEvent("ToolClicked", "move");
        setMode(DrawView.Mode.MOVE);
        showTip(R.layout.dialog_tip_move_scale_rotate, 'm');
      }
    });

    findViewById(R.id.draw).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsFactory.getInstance().logEvent("ToolClicked", "draw");

        // Reapplies the brush when entering DRAW so the current color and type are in effect.
        drawView.setBrush(colorButton.getColor(), brushType);
        setMode(DrawView.Mode.DRAW);
      }
    });

    findViewById(R.id.object).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsFactory.getInstance().logEvent("ToolClicked", "objectPicker");
        pickObject();
      }
    });

    findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsFactory.getInstance().logEvent("ToolClicked", "text");
        addText();
      }
    });

    colorButton = (ColorButton) findViewById(R.id.color);
    colorButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsFactory.getInstance().logEvent("ToolClicked", "color");
        showColorPicker();
      }
    });

    drawMenu = findViewById(R.id.menu_draw);

    brushButton = (ImageButton) findViewById(R.id.brush);
    brushButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsFactory.getInstance().logEvent("ToolClicked", "brush");
        showBrushesDialog();
      }
    });

    findViewById(R.id.object_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirmObject();
      }
    });

    findViewById(R.id.object_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelObject();
      }
    });

    findViewById(R.id.object_mirror).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mirrorObject();
      }
    });

    progressBar = findViewById(R.id.progress_bar);
    
    // These calls come last because they use colorButton, brushButton, drawMenu and the toolbars
    // found above. Starting in MOVE hides the object toolbar and the draw menu.
    setMode(DrawView.Mode.MOVE);
    setBrush(brushType);
    updateUndoRedo();
    
    showMoveHint();
    bannerManager = BannerManager.create(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_draw, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    // Releases DrawView's undo and redo history when the screen is destroyed.
    drawView.clearUndoHistory();
    bannerManager.destroy();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_share || item.getItemId() == R.id.menu_save) {
      shareDocument();
      return true;
    }

    if (item.getItemId() == R.id.menu_extensions) {
      AnalyticsFactory.getInstance().logEvent("optionsItemClicked", "open_extensions_from_draw");
      openExtensions();
      return true;
    }

    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    // Starts the save on its own thread, so pausing does not wait for the bitmap to be written.
    saveInBackground();
    bannerManager.pause();
    super.onPause();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    bannerManager.resume();
  }

  @Override
  public void onStart() {
    super.onStart();
    AnalyticsFactory.getInstance().onActivityStart(this);
  }

  @Override
  protected void onStop() {
    // Dismissing here also fires the dialogs' dismiss listeners. A dismissed tip still records its
    // key as seen.
    if (colorPickerDialog != null) {
      colorPickerDialog.dismiss();
      colorPickerDialog = null;
    }

    if (brushesDialog != null) {
      brushesDialog.dismiss();
      brushesDialog = null;
    }

    if (tipDialog != null) {
      tipDialog.dismiss();
      tipDialog = null;
    }

    AnalyticsFactory.getInstance().onActivityStop(this);
    super.onStop();
  }
}

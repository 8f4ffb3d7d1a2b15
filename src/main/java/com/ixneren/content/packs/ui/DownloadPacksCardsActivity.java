/*
 * Builds a scrolling list of cards for the catalog's packs that are not hidden. Packs that the
 * starting intent names, by pack id or by one of their items' ids, come first. Each install button
 * follows ContentPacksManager: it is off and marked installed once the pack's folder exists.
 * During an install a progress view shows until the result arrives on the main thread. Nothing is
 * kept across recreation; each onCreate rebuilds the list from the catalog.
 */
package com.ixneren.content.packs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.catalog.ContentPack;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.contentpacks.lib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The pack store: a card for each pack of the catalog that is not hidden, with its description,
 * icon and a button that installs it. Packs asked for in the intent, by id or by one of their
 * items, come first.
 */
public class DownloadPacksCardsActivity extends AppCompatActivity {
  /**
   * Extra keys that IntentBuilder writes and onCreate reads; both extras are optional string
   * arrays.
   */
  static final String EXTRA_PACK_IDS = "et";
  static final String EXTRA_ITEM_IDS = "it";

  /**
   * Chained setters fill the intent's extras; a setter that is never called leaves its extra
   * absent, which onCreate reads as no ids.
   */
  public static class IntentBuilder {
    private final Intent intent;

    public IntentBuilder(Context context) {
      intent = new Intent(context, DownloadPacksCardsActivity.class);
    }

    public IntentBuilder setPackIds(String[] packIds) {
      intent.putExtra(EXTRA_PACK_IDS, packIds);
      return this;
    }

    public IntentBuilder setItemIds(String[] itemIds) {
      intent.putExtra(EXTRA_ITEM_IDS, itemIds);
      return this;
    }

    public Intent build() {
      return intent;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout cards = new LinearLayout(this);
    cards.setOrientation(LinearLayout.VERTICAL);
    ScrollView scroll = new ScrollView(this);
    scroll.addView(cards);
    setContentView(scroll);

    List<String> packIds = asList(getIntent().getStringArrayExtra(EXTRA_PACK_IDS));
    List<String> itemIds = asList(getIntent().getStringArrayExtra(EXTRA_ITEM_IDS));
    List<ContentPack> packs = new ArrayList<>();
    List<ContentPack> rest = new ArrayList<>();
    for (ContentPack pack : ContentPacksManager.getInstance().getCatalog().getPacks()) {
      if (!pack.isHidden()) {
        (isAskedFor(pack, packIds, itemIds) ? packs : rest).add(pack);
      }
    }
    // Hidden packs were left out above, so even an asked-for hidden pack gets no card.
    packs.addAll(rest);
    for (ContentPack pack : packs) {
      cards.addView(createCard(cards, pack));
    }
  }

  private static List<String> asList(String[] ids) {
    // A missing extra gives an empty list, so the contains checks in isAskedFor need no null test.
    return ids == null ? Collections.<String>emptyList() : Arrays.asList(ids);
  }

  private static boolean isAskedFor(ContentPack pack, List<String> packIds, List<String> itemIds) {
    if (packIds.contains(pack.getId())) {
      return true;
    }
    for (ContentItem item : pack.getItems()) {
      if (itemIds.contains(item.getId())) {
        return true;
      }
    }
    return false;
  }

  private View createCard(ViewGroup parent, final ContentPack pack) {
    // The parent supplies the layout params for inflation, but the card isn't attached here
    // because onCreate adds it.
    View card = getLayoutInflater().inflate(R.layout.download_packs_card, parent, false);
    // Final so that the failure toast can name the pack by this text.
    final String description = pack.getDescription(this);
    ((TextView) card.findViewById(R.id.pack_description)).setText(description);
    if (pack.getIconUri() != null) {
      ((ImageView) card.findViewById(R.id.pack_icon))
          .setImageResource(pack.getIconUri().getResourceId(this));
    }
    final Button install = card.findViewById(R.id.pack_install);
    final View progress = card.findViewById(R.id.pack_progress);
    final ContentPacksManager manager = ContentPacksManager.getInstance();
    showInstalled(install, manager.isInstalled(pack.getId()));
    install.setOnClickListener(v -> {
      // The button is disabled and the progress shown before the install starts, so the card can't
      // start a second install while one runs.
      install.setEnabled(false);
      progress.setVisibility(View.VISIBLE);
      manager.installPack(pack.getId(), failure -> {
        progress.setVisibility(View.GONE);
        // Success leaves the button off with the installed label; a failure turns it back on with
        // the install label, so the user can try again.
        showInstalled(install, failure == null);
        if (failure != null) {
          Toast.makeText(this, getString(R.string.download_packs_failed, description),
              Toast.LENGTH_LONG).show();
        }
      });
    });
    return card;
  }

  private static void showInstalled(Button install, boolean installed) {
    install.setEnabled(!installed);
    install.setText(installed ? R.string.download_packs_installed : R.string.download_packs_install);
  }
}

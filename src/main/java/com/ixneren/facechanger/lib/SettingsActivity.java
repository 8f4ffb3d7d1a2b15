/*
 * Settings screen with a content notification toggle, Facebook logout and a remove-ads purchase.
 * Removing ads is recorded through Prefs.markRated, so hasRated also decides whether the
 * remove-ads row shows. When the intent carries OPEN_IAP, onStart shows progress until the
 * inventory query reports back. onQueryInventoryFinished then either restores an existing purchase
 * or launches a new one. A confirmed purchase persists the removal, hides the banner and row, and
 * closes the screen if the purchase was started automatically.
 */
package com.ixneren.facechanger.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ixneren.ads.lib.BannerManager;
import com.ixneren.common.AdsSettings;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.billing.IapKeysProvider;
import com.ixneren.common.android.billing.IapKeysProviderFactory;
import com.ixneren.common.android.billing.gplaylib.Billing;
import com.ixneren.common.android.billing.gplaylib.InAppPurchaseAppCompatActivity;
import com.ixneren.content.packs.ContentPacksPrefs;
import com.ixneren.facebook.FacebookUtil;
import com.ixneren.facechanger.R;

public class SettingsActivity extends InAppPurchaseAppCompatActivity {
    private static final String logTag = "SettingsActivity";
    /**
     * Supplies the remove-ads SKU used when launching, restoring and confirming a purchase.
     */
    private static final IapKeysProvider iapKeysProvider = IapKeysProviderFactory.getInstance();
    /**
     * Read from the OPEN_IAP extra on first creation only, and cleared after the first inventory
     * result.
     */
    private boolean openIapOnStart = false;
    private boolean autoPurchaseStarted = false;
    private View progressBarLayout;
    private LinearLayout removeAdsLayout;
    private ContentPacksPrefs contentPacksPrefs;
    private BannerManager bannerManager;


    private void hideProgress() {
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.GONE);
        }
    }

    private void launchPurchase() {
        purchaseProduct(iapKeysProvider.getRemoveAdsSku());
    }

    /**
     * Returns true only when the response code is 0 (the billing library's OK), the purchases
     * include the remove-ads SKU, and ads are not already removed. A repeat call after removal
     * therefore returns false and logs nothing. Because it is static, it works with any Context.
     */
    public static boolean checkRestoredPurchase(Context context, BillingResult result, Billing.Purchases purchases) {
        Prefs prefs = Prefs.getInstance(context);
        if (result.getResponseCode() == 0 && purchases != null && purchases.contains(iapKeysProvider.getRemoveAdsSku()) && !prefs.hasRated()) {
            AnalyticsFactory.getInstance().logEvent("iap_ads", "restored");
            removeAds(context);
            return true;
        }
        return false;
    }

    /**
     * Saves the rated flag before turning ads off through AdsSettings, so the removal persists
     * across launches.
     */
    private static void removeAds(Context context) {
        AnalyticsFactory.getInstance().logEvent("iap_ads", "removed");
        Prefs prefs = Prefs.getInstance(context);
        prefs.markRated();
        prefs.save();
        AdsSettings.disableAds();
    }

    /**
     * UI-only follow-up that needs this activity's views. Static callers of removeAds skip it.
     */
    private void onAdsRemoved() {
        bannerManager.hide(this);
        removeAdsLayout.setVisibility(View.GONE);
        Toast.makeText(this, R.string.ads_removed_successfully, Toast.LENGTH_LONG).show();
    }

    private void showProgress() {
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProductPurchaseConfirmed(Purchase purchase) {
        new StringBuilder().append("onProductPurchaseConfirmed: ").append(purchase);
        AnalyticsFactory.getInstance().logEvent("iap_ads", "confirmed");
        boolean isRemoveAdsPurchase = false;
        // Only the first product of the purchase is compared with the remove-ads SKU.
        if (((String) purchase.getProducts().get(0)).equals(iapKeysProvider.getRemoveAdsSku())) {
            isRemoveAdsPurchase = true;
        }
        Log.assertTrue(isRemoveAdsPurchase);
        if (((String) purchase.getProducts().get(0)).equals(iapKeysProvider.getRemoveAdsSku())) {
            removeAds(this);
            onAdsRemoved();
            // When OPEN_IAP started the purchase, the screen closes once ads are removed.
            if (this.autoPurchaseStarted) {
                finish();
            }
        }
    }

    @Override
    public void onProductPurchaseFailed(BillingResult result) {
        // No state flag changes here. After a failed automatic purchase the screen stays open and
        // the row can still be tapped.
        Log.e(logTag, "onProductPurchaseFailed: " + result.getDebugMessage());
        Toast.makeText(this, "Purchase failed: " + result.getDebugMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Billing.Purchases purchases) {
        // Clears the progress that onStart showed for OPEN_IAP.
        hideProgress();
        new StringBuilder().append("onQueryInventoryFinished: ").append(result).append(" purchases: ").append(purchases);
        // A restored purchase takes precedence, so OPEN_IAP never launches a second purchase for
        // an owner.
        if (checkRestoredPurchase(this, result, purchases)) {
            onAdsRemoved();
        } else if (this.openIapOnStart) {
            launchPurchase();
            // Checked later by onProductPurchaseConfirmed to decide whether to close the screen.
            this.autoPurchaseStarted = true;
        }
        // Cleared so the automatic purchase is tried at most once. Later onStart calls then show
        // no progress; autoPurchaseStarted keeps closing the screen on its confirmation.
        this.openIapOnStart = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        this.progressBarLayout = findViewById(R.id.progress_bar_layout);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.settings);
        this.contentPacksPrefs = ContentPacksPrefs.getInstance(this);
        CompoundButton notificationSwitch = (CompoundButton) findViewById(R.id.enable_notifications);
        notificationSwitch.setChecked(this.contentPacksPrefs.isNotificationsEnabled());
        // Each toggle writes and saves the preference immediately.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchCompat, boolean isChecked) {
                SettingsActivity.this.contentPacksPrefs.setNotificationsEnabled(isChecked);
                SettingsActivity.this.contentPacksPrefs.save(SettingsActivity.this);
            }
        });
        // Tapping the row toggles from the stored value. setChecked fires the switch listener when
        // the state changes, so both paths leave the same saved value.
        findViewById(R.id.enable_notifications_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = !SettingsActivity.this.contentPacksPrefs.isNotificationsEnabled();
                SettingsActivity.this.contentPacksPrefs.setNotificationsEnabled(isChecked);
                notificationSwitch.setChecked(isChecked);
                SettingsActivity.this.contentPacksPrefs.save(SettingsActivity.this);
            }
        });
        LinearLayout facebookLogoutLayout = (LinearLayout) findViewById(R.id.logout_facebook_layout);
        facebookLogoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookUtil.logOut();
                Toast.makeText(SettingsActivity.this, R.string.logged_out,
                        Toast.LENGTH_LONG).show();
                SettingsActivity.this.finish();
            }
        });
        // The logout row shows only when already logged in. Logging out closes this screen.
        facebookLogoutLayout.setVisibility(FacebookUtil.isLoggedIn() ? View.VISIBLE : View.GONE);
        boolean showRemoveAds = !Prefs.getInstance(this).hasRated();
        this.removeAdsLayout = (LinearLayout) findViewById(R.id.remove_ads_layout);
        this.removeAdsLayout.setVisibility(showRemoveAds ? View.VISIBLE : View.GONE);
        if (showRemoveAds) {
            this.removeAdsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsActivity.this.launchPurchase();
                }
            });
            // On recreation savedInstanceState is non-null, so openIapOnStart stays false and the
            // automatic purchase is not launched again.
            if (savedInstanceState == null) {
                this.openIapOnStart = getIntent().getBooleanExtra("OPEN_IAP", false);
            }
        } else {
            this.removeAdsLayout.setVisibility(View.GONE);
        }
        // onAdsRemoved and the lifecycle methods below rely on this manager being created here.
        this.bannerManager = BannerManager.create(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsFactory.getInstance().onActivityStart(this);
        if (this.openIapOnStart) {
            showProgress();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsFactory.getInstance().onActivityStop(this);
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
    }
}

/*
 * Holds app settings in memory as a process-wide singleton. The constructor loads every value once
 * from EncryptedPreferences, and the getters and setters only touch fields. Nothing is stored
 * until save or saveInBackground commits all fields together, so a change made without saving is
 * lost when the process ends.
 */
package com.ixneren.facechanger.lib;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixneren.common.android.obfuscation.EncryptedPreferences;
import com.ixneren.common.android.obfuscation.PreferenceObfuscator;

public class Prefs {
	private Context context;
	private String tags;
	private int versionCode; 
	private int experimentGroup;
	private boolean dudShown;
	private boolean hasRated;
	private boolean nonPersonalizedAds;
	private boolean fc2NoticeShown;
	private String quickDownloadLink;
	private boolean updateRequired;
	private boolean showFc2Page;
	private long campaignFirstStart;
	private long fc2FirstStart;
	private long installTime;
	private static Prefs instance;
	
	/**
	 * Keeps the application context of the first caller, so no activity is held by the singleton.
	 */
	public static Prefs getInstance(Context context) {
		if (instance==null) {
			instance = new Prefs(context.getApplicationContext());
		}
		return instance;
	}
	
	private Prefs(Context context) {
		this.context = context;
		PreferenceObfuscator prefs = EncryptedPreferences.getPreferences(context);
		
		tags = prefs.getString("ts", "");
		
		int currentVersion = 0;
		try {
			// If the package lookup fails, versionCode stays 0 and the stored value is never read.
			currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// When nothing is stored, the running build's version becomes the value.
			versionCode = prefs.getInt("iv", currentVersion);
		} catch (PackageManager.NameNotFoundException e) {
			//ignore.
		}
		
		experimentGroup = prefs.getInt("epa", 0);
		// Defaults apply when a key is absent; for example, both npa and dud start true.
		nonPersonalizedAds = prefs.getBoolean("npa", true);
		dudShown = prefs.getBoolean("dud", true);
		hasRated = prefs.getBoolean("hra", false);
		campaignFirstStart = prefs.getLong("cmfst", 0);
		fc2FirstStart = prefs.getLong("fc2fst", 0);
		installTime = prefs.getLong("it", 0);
		fc2NoticeShown = prefs.getBoolean("hsfc2n", false);
		showFc2Page = prefs.getBoolean("sfc2pg", true);
		updateRequired = prefs.getBoolean("upr", false);
		quickDownloadLink = prefs.getString("qdl", null);
	}

	public long getCampaignFirstStart() {
		return campaignFirstStart;
	}
	
	public long getFc2FirstStart() {
		return fc2FirstStart;
	}
	
	public long getInstallTime() {
		return installTime;
	}
	
	public String getQuickDownloadLink() {
		return quickDownloadLink;
	}

	public int getExperimentGroup() {
		return experimentGroup;
	}

	public boolean hasRated() {
		return hasRated;
	}
	
	public boolean isUpdateRequired() {
		return updateRequired;
	}
	
	public boolean isFc2NoticeShown() {
		return fc2NoticeShown;
	}
	
	public boolean isShowFc2Page() {
		return showFc2Page;
	}
	
	public boolean isDudShown() {
		return dudShown;
	}
	
	/**
	 * True once c has been passed to addTag.
	 */
	boolean hasTag(char c) {
		return (tags.indexOf(c)>=0);
	}
	
	public synchronized void save() {
		PreferenceObfuscator prefs = EncryptedPreferences.getPreferences(context);
		prefs.putInt("iv", versionCode);
		prefs.putString("ts", tags);
		// Only true is ever written, so save never clears a stored rating.
		if (hasRated) {
			prefs.putBoolean("hra", true);
		}
		prefs.putInt("epa", experimentGroup);
		prefs.putBoolean("npa", nonPersonalizedAds);
		prefs.putBoolean("dud", dudShown);
		prefs.putLong("cmfst", campaignFirstStart);
		prefs.putLong("fc2fst", fc2FirstStart);
		prefs.putLong("it", installTime);
		prefs.putBoolean("hsfc2n", fc2NoticeShown);
		prefs.putBoolean("sfc2pg", showFc2Page);
		prefs.putBoolean("upr", updateRequired);
		prefs.putString("qdl", quickDownloadLink);
		// All values above are written and then committed in one step.
		prefs.commit();
	}
	
	/**
	 * Each call starts its own thread. save is synchronized, so each thread reads and commits the
	 * fields whole, and the last to run commits the newest values.
	 */
	public void saveInBackground() {
		new Thread() {
				@Override
				public void run() {
					save();
				};
		}.start();
	}
	
	public void setCampaignFirstStart(long campaignFirstStart) {
		this.campaignFirstStart = campaignFirstStart;
	}
	
	public void setFc2FirstStart(long fc2FirstStart) {
		this.fc2FirstStart = fc2FirstStart;
	}
	
	public void setFc2NoticeShown(boolean fc2NoticeShown) {
		this.fc2NoticeShown = fc2NoticeShown;
	}

	/**
	 * Returns this so calls can be chained, for example with saveInBackground.
	 */
	public Prefs setUpdateRequired(boolean updateRequired) {
		this.updateRequired = updateRequired;
		return this;
	}
	
	public void setInstallTime(long installTime) {
		this.installTime = installTime;
	}
	
	public void setQuickDownloadLink(String quickDownloadLink) {
		this.quickDownloadLink = quickDownloadLink;
	}

	/**
	 * No method here clears this flag; save persists it.
	 */
	public void markRated() {
		hasRated = true;
	}
	
	public void setShowFc2Page(boolean showFc2Page) {
		this.showFc2Page = showFc2Page;
	}

	void setDudShown(boolean dudShown) {
		this.dudShown = dudShown;
	}
	
	/**
	 * Appends c only when it is absent, so tags "ab" stays "ab" after 'b' and becomes "abc" after
	 * 'c'.
	 */
	void addTag(char c) {
		if (tags.indexOf(c)<0) {
			tags+=c;
		}
	}
}

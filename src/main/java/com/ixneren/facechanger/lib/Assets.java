/*
 * Supplies the face-object catalog to a shared content-assets base class. It is a process-wide
 * singleton built on the application context. It provides a fixed list of bundled items, each
 * grouped by face section with its own scale, plus a packs directory for installed content. When a
 * content pack finishes installing, the listener callback reloads the catalog so the new items
 * appear. Stickers are exposed separately by wrapping every asset of type "stickers" in a
 * FaceObject.
 */
package com.ixneren.facechanger.lib;

import android.content.Context;

import com.ixneren.content.assets.Asset;
import com.ixneren.content.packs.ContentPacksInstaller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Assets extends com.ixneren.content.assets.Assets implements
		ContentPacksInstaller.Listener {

	/**
	 * Created lazily by getInstance and kept for the lifetime of the process.
	 */
	private static Assets sInstance;
	
	/**
	 * Holds the application context rather than the caller's, so the singleton keeps no reference
	 * to an Activity.
	 */
	private Context appContext;
	
	private Assets(Context context) {
		appContext = context.getApplicationContext();
	}
	
	/**
	 * The file name is passed as both the identifier and the file name, so each bundled name also
	 * serves as the asset's id.
	 */
	private void addFaceObject(List<Asset> assets, String fileName, float scale, ObjectSection section) {
		assets.add(new FaceObject(fileName, fileName, scale, section));
	}
	
	/**
	 * Only the first caller's context is used; later calls return the existing instance whatever
	 * context they pass.
	 */
	public static Assets getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Assets(context);
		}
		
		return sInstance;
	}
	
	/**
	 * Reloads the whole catalog after any pack install; the packId argument is not used.
	 */
	@Override
	public void onInstallationFinished(String packId) {
		reload(appContext);
	}

	@Override
	public String getAssetsPath() {
		// The base class reads installed packs from the directory that Files reports for this app.
		return Files.getPacksPath(appContext);
	}

	@Override
	public List<Asset> getBundledAssets() {
		// Builds a new list on every call. Items keep the order of the blocks below, and each item
		// takes whichever section was last assigned above it.
		List<Asset> assets = new LinkedList<Asset>();

		ObjectSection section = ObjectSection.Glasses;
		addFaceObject(assets, "glasses1", 0.50f, section);
		addFaceObject(assets, "glasses2", 0.50f, section);
		addFaceObject(assets, "glasses3", 0.50f, section);
		addFaceObject(assets, "glasses4", 0.50f, section);
		addFaceObject(assets, "glasses5", 0.50f, section);		
		

		section = ObjectSection.Nose;
		addFaceObject(assets, "nose1", 0.25f, section);
		addFaceObject(assets, "nose2", 0.25f, section);
		addFaceObject(assets, "nose3", 0.25f, section);
		

		section = ObjectSection.Mouth;
		addFaceObject(assets, "lips1", 0.30f, section);
		addFaceObject(assets, "lips2", 0.30f, section);
		addFaceObject(assets, "lips3", 0.30f, section);
		addFaceObject(assets, "lips4", 0.30f, section);
		addFaceObject(assets, "toung1", 0.30f, section);
		addFaceObject(assets, "toung2", 0.30f, section);
		
		// Teeth stay in the Mouth section but use a smaller scale of 0.15 instead of 0.30.
		addFaceObject(assets, "teeth1", 0.15f, section);

		section = ObjectSection.Beard;
		addFaceObject(assets, "beard1", 0.5f, section);
		addFaceObject(assets, "beard2", 0.5f, section);
		addFaceObject(assets, "beard3", 0.5f, section);

		section = ObjectSection.Hair;
		addFaceObject(assets, "wig1", 0.5f, section);
		addFaceObject(assets, "wig2", 0.5f, section);
		addFaceObject(assets, "wig3", 0.5f, section);
		
		addFaceObject(assets, "bald1", 0.5f, section);
		addFaceObject(assets, "bald2", 0.5f, section);
		addFaceObject(assets, "bald3", 0.5f, section);
		addFaceObject(assets, "bald4", 0.5f, section);
		addFaceObject(assets, "bald5", 0.5f, section);
		// bald6 is the only Hair item scaled at 0.6 rather than 0.5.
		addFaceObject(assets, "bald6", 0.6f, section);
		
		section = ObjectSection.Eye;
		addFaceObject(assets, "eye1", 0.25f, section);
		addFaceObject(assets, "eye2", 0.25f, section);
		addFaceObject(assets, "eye3", 0.25f, section);
		addFaceObject(assets, "eye4", 0.25f, section);
		addFaceObject(assets, "eye5", 0.25f, section);
		addFaceObject(assets, "eye6", 0.25f, section);
		addFaceObject(assets, "eye7", 0.25f, section);
		
		section = ObjectSection.Ear;
		addFaceObject(assets, "ear1r", 0.25f, section);
		addFaceObject(assets, "ear2r", 0.25f, section);
		
		section = ObjectSection.Moustache;
		addFaceObject(assets, "moustache1", 0.2f, section);
		addFaceObject(assets, "moustache2", 0.2f, section);
		addFaceObject(assets, "moustache3", 0.2f, section);
		addFaceObject(assets, "moustache4", 0.2f, section);
		addFaceObject(assets, "moustache5", 0.2f, section);
		
		section = ObjectSection.Scar;
		addFaceObject(assets, "scar1", 0.5f, section);
		addFaceObject(assets, "scar2", 0.5f, section);
		addFaceObject(assets, "scar3", 0.3f, section);
		addFaceObject(assets, "scar4", 0.3f, section);
		
		// Pimples fall into the Scar section because section is not reassigned before them.
		addFaceObject(assets, "pimple1", 0.4f, section);
		addFaceObject(assets, "pimple2", 0.4f, section);
		addFaceObject(assets, "pimple3", 0.4f, section);
		
		section = ObjectSection.Sticker;
		addFaceObject(assets, "stkrs_0002", 0.5f, section);
		addFaceObject(assets, "stkrs_0023", 0.5f, section);
		addFaceObject(assets, "stkrs_0048", 0.5f, section);
		addFaceObject(assets, "stkrs_0049", 0.5f, section);
		addFaceObject(assets, "stkrs_0052", 0.5f, section);
		addFaceObject(assets, "stkrs_0132", 0.5f, section);
		
		return assets;
	}

	public List<FaceObject> getStickers() {
		// Looks assets up by the "stickers" type and wraps each one in a FaceObject. The result
		// keeps the lookup's order and is presized to its count.
		List<Asset> assetList = getAssetsByType("stickers");
		List<FaceObject> stickerList = new ArrayList<>(assetList.size());
		for (Asset asset : assetList) {
			stickerList.add(new FaceObject(asset));
		}
		
		return stickerList;
	}
}

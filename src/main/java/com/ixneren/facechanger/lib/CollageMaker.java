/*
 * Renders promotional collage bitmaps from the user's saved drawings and decides whether to show
 * the collage-maker banner. Both render methods pick random drawing thumbnails without repeats and
 * choose a layout for however many were found. They pair it with a random background shape and
 * texture and hand the collage to CollageRenderer. renderRandomCollage keeps its bitmap until
 * clearCache is called, while renderSampleCollage renders afresh on each call. Showing the banner
 * depends on install state, rating, a level range and a remotely configured time window counted
 * from initFirstUseTime.
 */
package com.ixneren.facechanger.lib;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.common.android.IxnerenAppInfo;
import com.ixneren.common.android.collagemaker.BackgroundShapeProvider;
import com.ixneren.common.android.collagemaker.CollageRenderer;
import com.ixneren.common.android.collagemaker.LayoutProvider;
import com.ixneren.common.android.collagemaker.TextureProvider;
import com.ixneren.common.android.collagemaker.model.Background;
import com.ixneren.common.android.collagemaker.model.BackgroundShape;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.collagemaker.model.StickerProvider;
import com.ixneren.common.android.collagemaker.model.Texture;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.facechanger.lib.collagemaker.BackgroundShapes;
import com.ixneren.facechanger.lib.collagemaker.Layouts;
import com.ixneren.facechanger.lib.collagemaker.Textures;

import java.util.ArrayList;
import java.util.List;

public class CollageMaker {
	/**
	 * The same package name is used for the install check in shouldShowBanner and for the store
	 * link.
	 */
	public static final String COLLAGE_MAKER_PACKAGE = IxnerenAppInfo.COLLAGE_MAKER.getPackageName();

	private Context context;
	private CollageRenderer renderer;
	private Bitmap cachedBitmap = null;
	/**
	 * Every image here is given a direct file path, so a lookup of a sticker by id is not expected
	 * and throws if it happens.
	 */
	private StickerProvider stickerProvider = new StickerProvider() {
		@Override
		public AssetUri getAssetUri(Context context, String stickerId) {
			throw new IllegalStateException("Provided new style file path, no need to get asset uri by id");
		}
	};
	
	public CollageMaker(Context context) {
		renderer = new CollageRenderer();
		this.context = context;
	}
	
	/*package*/ void clearCache() {
		cachedBitmap = null;
	}
	
	/*package*/ Bitmap renderRandomCollage(int size) {
		// Returns the same bitmap on every call until clearCache, so the random selection is made
		// only once.
		if (cachedBitmap != null) {
			return cachedBitmap;
		}

		Application application = Application.getInstance();

		List<String> fileIds = Files.listDrawingIds(context);
		List<String> files = new ArrayList<>();
		// Removing each chosen id from fileIds prevents repeats, so this yields at most two
		// distinct thumbnails. If there are no drawings, files stays empty and a layout for zero
		// images is requested.
		while (fileIds.size() > 0 && files.size() < 2) {
			// Picks a uniform index in [0, size); for example, with 3 ids and a random value of
			// 0.7, the index is 2.
			int i = (int)(Math.random() * fileIds.size());
			files.add(Files.getThumbPath(application, fileIds.remove(i)));
		}

		LayoutProvider layoutProvider = new Layouts();
		Layout layout = layoutProvider.getLayoutForImageCount(files.size());
		Collage collage = new Collage(layout.getId());
		BackgroundShapeProvider backgroundShapeProvider = new BackgroundShapes();
		BackgroundShape shape = backgroundShapeProvider.getRandomShape();
		TextureProvider textureProvider = new Textures();
		Texture texture = textureProvider.getRandomTexture();
		collage.setBackground(new Background(shape.getId(), texture.getId()));
		// Shrinks the image areas by the shape's margin; for example, a margin of 0.1 gives a
		// factor of 0.9.
		collage.setAreaShrinkFactor(1.f - shape.getMargin());

		for (String f: files) {
			float rotation = ((float)Math.random() - 0.5f) * 10; // -5, +5
			Image image = new Image(0, f, null, 0.5f, 0.5f, 0, false, rotation, 0);
			collage.addImageInHole(image);
		}

		// Overlays a floating sticker at 88% across and 88% down, rotated -45 degrees.
		collage.addFloatingImage(new Image(1, "sticker:res://sticker_new", "sticker_new", 0.88f, 0.88f, 0.5f, true, -45, 5));

		// Rendered with a fixed, fully opaque background colour, and the result is stored for
		// later calls.
		cachedBitmap = renderer.render(context, collage, size, 0xff77bdf5, null, layoutProvider, backgroundShapeProvider, null, textureProvider, stickerProvider, null);

		return cachedBitmap;
	}

	/*package*/ Bitmap renderSampleCollage(int size) {
		Application application = Application.getInstance();
		
		List<String> fileIds = Files.listDrawingIds(context);
		List<String> files = new ArrayList<>();
		// About 30% of calls use one image; the rest use two.
		int collageItemCount = 2;
		if (Math.random() < 0.3f) {
			collageItemCount = 1;
		}
		
		while (fileIds.size() > 0 && files.size() < collageItemCount) {
			int i = (int)(Math.random() * fileIds.size());
			files.add(Files.getThumbPath(application, fileIds.remove(i)));
		}

		LayoutProvider layoutProvider = new Layouts();
		Layout layout = layoutProvider.getLayoutForImageCount(files.size());
		Collage collage = new Collage(layout.getId());
		BackgroundShapeProvider backgroundShapeProvider = new BackgroundShapes();
		BackgroundShape shape = backgroundShapeProvider.getRandomShape();
		TextureProvider textureProvider = new Textures();
		Texture texture = textureProvider.getRandomTexture();
		
		collage.setBackground(new Background(shape.getId(), texture.getId()));
		
		for (String f: files) {
			float rotation = ((float)Math.random() - 0.5f) * 10; // -5, +5
			Image image = new Image(0, f, null, 0.5f, 0.5f, 0, false, rotation, 0);
			collage.addImageInHole(image);
		}
		
		// Uses background colour 0, which is fully transparent, and adds no floating sticker or
		// area shrink, unlike renderRandomCollage.
		return renderer.render(context, collage, size, 0, null, layoutProvider, backgroundShapeProvider, null, textureProvider, stickerProvider, null);
	}

	/**
	 * Records the campaign start time only once; a stored value of 0 means it has not been set.
	 */
	public void initFirstUseTime() {
		Prefs prefs = Prefs.getInstance(context);
		if (prefs.getCampaignFirstStart() == 0) {
			prefs.setCampaignFirstStart(System.currentTimeMillis());
			prefs.save();
		}
	}
	

	/**
	 * Returns true only if the collage maker is not installed, the user has not rated, the level
	 * is between 3 and 6 inclusive, and the configured display window has not yet passed.
	 */
	public boolean shouldShowBanner(int level) {
		if (AndroidUtil.isPackageInstalled(context, COLLAGE_MAKER_PACKAGE)) {
			return false;
		}
		
		Prefs prefs = Prefs.getInstance(context);
		if (prefs.hasRated()) {
			return false;
		}

		if (level < 3 || level > 6) {
			return false;
		}
		
		long maxShowDuration = RemoteConfigProviderFactory.getInstance().getLong("cmBannerMaxShowDurationMs");
		long firstShowTimeInMs = prefs.getCampaignFirstStart();
		// With no start time recorded (0), the time limit is skipped. For example, with a start
		// time of T and a maximum duration of D, the banner can show until T+D.
		if (firstShowTimeInMs > 0 && System.currentTimeMillis() > (firstShowTimeInMs + maxShowDuration)) {
			return false;
		}
		
		return true;
	}
}

/*
 * Each category carries a string resource for its name and a placement share. fromName normalizes
 * the file name and returns the category of the first keyword it contains, falling back to
 * Sticker. Results are cached under the raw name, so each name is matched once.
 */
package com.ixneren.facechanger.lib;

import com.ixneren.common.FileUtil;
import com.ixneren.facechanger.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sticker categories, each with the height at which its objects are placed, as a share of the
 * view's height. fromName picks a category from a file name by keyword.
 */
public enum ObjectSection {
	Hat(R.string.hat, .2f), 
	Hair(R.string.hair, .2f),
	Glasses(R.string.glasses, .2f),
	Mask(R.string.mask, .3f), 
	Eye(R.string.eye, .5f), 
	Ear(R.string.ear, .5f), 
	Nose(R.string.nose, .5f), 
	Mouth(R.string.mouth, .7f), 
	Moustache(R.string.moustache, .7f), 
	Beard(R.string.beard, .7f), 
	Scar(R.string.scar, .5f),
	Jewel(R.string.jewel, .2f), 
	Tie(R.string.tie, .7f), 
	Tattoo(R.string.tattoo, .5f), 
	Sticker(R.string.sticker, .5f);

	private int nameResId;
	private float relativeY;
	private ObjectSection(int nameResId, float relativeY) {
		this.nameResId = nameResId;
		this.relativeY = relativeY;
	}
	
	/**
	 * TreeMap iterates keys alphabetically, which settles overlaps: beard also contains ear, but
	 * beard sorts first, so it maps to Beard.
	 */
	private static Map<String, ObjectSection> keywordMap = new TreeMap<String, ObjectSection>();
	/**
	 * Keyed by the raw name before normalizing; it keeps every name seen, Sticker fallbacks
	 * included, and has no size limit.
	 */
	private static Map<String, ObjectSection> keywordCache = new HashMap<String, ObjectSection>(100);
	
	public static ObjectSection fromName(String name) {
		ObjectSection section = keywordCache.get(name);
		if (section!=null) {
			return section;
		}

		String normalizedName = normalizeName(name);
		for (String key : keywordMap.keySet()) {
			if (normalizedName.contains(key)) {
				section = keywordMap.get(key);
				keywordCache.put(name, section);
				return section;
			}
		}

		//no keyword matched, fall back to Sticker
		section = Sticker;
		keywordCache.put(name, section);
		
		return section;
	}
	
	/**
	 * Takes the base name, then applies FileUtil.simplifyName; keyword matching sees only this
	 * result.
	 */
	private static String normalizeName(String s) {
		s = FileUtil.getBaseName(s);
		return FileUtil.simplifyName(s);
	}
	

	private static void addKeyword(String keyword, ObjectSection section) {
		keywordMap.put(keyword, section);
	}
	
	static {
		// Filled once at class initialization; nothing else adds keywords.
		addKeyword("bald", ObjectSection.Hair);
		addKeyword("beard", ObjectSection.Beard);
		addKeyword("bug", ObjectSection.Sticker);
		addKeyword("bullet", ObjectSection.Scar);
		addKeyword("bump", ObjectSection.Scar);
		addKeyword("crown", ObjectSection.Hat);
		addKeyword("ear", ObjectSection.Ear);
		addKeyword("eye", ObjectSection.Eye);
		addKeyword("fly", ObjectSection.Sticker);
		addKeyword("glasses", ObjectSection.Glasses);
		addKeyword("hair", ObjectSection.Hair);
		addKeyword("hat", ObjectSection.Hat);
		addKeyword("horn", ObjectSection.Hat);
		addKeyword("head", ObjectSection.Hair);
		addKeyword("jewel", ObjectSection.Jewel);
		addKeyword("lips", ObjectSection.Mouth);
		addKeyword("mask", ObjectSection.Mask);
		addKeyword("mole", ObjectSection.Scar);
		addKeyword("mouth", ObjectSection.Mouth);
		addKeyword("moustache", ObjectSection.Moustache);
		addKeyword("nose", ObjectSection.Nose);
		addKeyword("ring", ObjectSection.Jewel);
		addKeyword("pimple", ObjectSection.Scar);
		addKeyword("stkrs", ObjectSection.Sticker);		
		addKeyword("scar", ObjectSection.Scar);
		addKeyword("tattoo", ObjectSection.Tattoo);
		addKeyword("teeth", ObjectSection.Mouth);
		addKeyword("tie", ObjectSection.Tie);
		addKeyword("toung", ObjectSection.Mouth);
		addKeyword("wig", ObjectSection.Hair);
	}

	/**
	 * Across the constants this ranges from .2 for hats to .7 for the mouth area.
	 */
	public float getRelativeY() {
		return relativeY;
	}

	public int getNameResId() {
		return nameResId;
	}
}

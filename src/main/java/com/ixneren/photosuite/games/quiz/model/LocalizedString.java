/*
 * Maps language codes to texts and picks the one for the device's language, falling back to
 * English.
 */
package com.ixneren.photosuite.games.quiz.model;

import java.util.HashMap;
import java.util.Locale;

/** A text in several languages, by language code: {"en": "..", "de": ".."}. */
public class LocalizedString extends HashMap<String, String> {

  /** The text in the device's language, else the English one. */
  public String getCurrentLocaleString() {
    // Only the language part of the locale is looked up, so a device set to Austrian German reads
    // the "de" entry; with neither that nor "en" present the result is null.
    String text = get(Locale.getDefault().getLanguage());
    return text != null ? text : get("en");
  }
}

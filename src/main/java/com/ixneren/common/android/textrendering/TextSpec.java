/*
 * Holds the text, ARGB colour int and optional font name that TextBitmapRenderer draws, all
 * immutable. The class is Serializable with version id 1.
 */
package com.ixneren.common.android.textrendering;

import java.io.Serializable;

/** A text to render: its characters, its colour and its font (a FontCatalog name, null for the default). */
public class TextSpec implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String text;
  private final int color;
  private final String fontName;

  public TextSpec(String text, int color, String fontName) {
    this.text = text;
    this.color = color;
    this.fontName = fontName;
  }

  public String getText() {
    return text;
  }

  public int getColor() {
    return color;
  }

  public String getFontName() {
    return fontName;
  }
}

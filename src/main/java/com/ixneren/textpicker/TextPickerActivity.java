/*
 * Runs a small text editor screen. onCreate wires the text field, a font spinner filled from
 * FontCatalog when it has fonts, a colour button and OK. The colour lives in a field that the
 * colour dialog updates through setColor, and finishWithText packs text, colour and selected font
 * into a TextSpec result before closing.
 */
package com.ixneren.textpicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.android.ColorPickerDialog;
import com.ixneren.common.android.textrendering.FontCatalog;
import com.ixneren.common.android.textrendering.TextSpec;

import java.util.List;

/**
 * Lets the user type a text and pick its colour and, when the font catalog holds fonts, its font.
 * OK returns RESULT_OK with a TextSpec under EXTRA_TEXT_RESULT; with no text it returns no result.
 */
public class TextPickerActivity extends AppCompatActivity {
  /**
   * The key under which callers read the TextSpec from the result intent.
   */
  public static final String EXTRA_TEXT_RESULT = "ixneren_textpicker_text_result";

  /**
   * Builds the launch intent; it carries no extras, because the screen always starts empty with
   * black text.
   */
  public static class IntentBuilder {
    private final Context context;

    public IntentBuilder(Context context) {
      this.context = context;
    }

    public Intent build() {
      return new Intent(context, TextPickerActivity.class);
    }
  }

  private EditText text;
  private Spinner font;
  /**
   * Starts black, which is also the colour the dialog first opens on; only setColor changes it.
   */
  private int color = Color.BLACK;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_text_picker);
    text = findViewById(R.id.text);
    font = findViewById(R.id.font);
    List<String> fonts = FontCatalog.getInstance().getFontNames();
    // With no fonts the spinner is hidden and never gets an adapter, so its selected item is null
    // and the result's font is null.
    if (fonts.isEmpty()) {
      font.setVisibility(View.GONE);
    } else {
      font.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, fonts));
    }
    // The dialog opens on the current colour and reports the pick to setColor.
    findViewById(R.id.color).setOnClickListener(
        v -> new ColorPickerDialog(this, color, this::setColor).show());
    findViewById(R.id.ok).setOnClickListener(v -> finishWithText());
  }

  /**
   * Keeps the chosen colour for the result and tints the field so the user sees it.
   */
  private void setColor(int color) {
    this.color = color;
    text.setTextColor(color);
  }

  private void finishWithText() {
    String typed = text.getText().toString();
    // Whitespace-only text counts as empty and cancels; any other text goes out untrimmed, so " hi
    // " keeps its spaces.
    if (typed.trim().isEmpty()) {
      setResult(RESULT_CANCELED);
    } else {
      TextSpec spec = new TextSpec(typed, color, (String) font.getSelectedItem());
      setResult(RESULT_OK, new Intent().putExtra(EXTRA_TEXT_RESULT, spec));
    }
    // The screen closes in both cases, so OK always ends it.
    finish();
  }
}

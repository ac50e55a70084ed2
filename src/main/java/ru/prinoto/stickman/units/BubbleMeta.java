/*
 * Holds a speech bubble's text and its style fields, written out as JSON through GSON and read
 * back either from JSON or from a legacy "prefix:text" form. Copies go through set, which copies
 * every field one by one.
 */
package ru.prinoto.stickman.units;

import android.graphics.Color;
import android.text.TextUtils;

import com.lansatro.commons.utils.GSON;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Класс, хранящий текст речевого пузыря и его мета-данные вроде пола и языка.
 */
public class BubbleMeta extends AbstractMeta {

  public String text = "Text";
  public String gender = "m";
  public String lang = "en";
  public String font = "default";
  public float scale = 1f;
  /**
   * Hex form with prefix, as written by setColor: #AARRGGBB
   */
  public String color = setColor(Color.BLACK);
  public boolean oneLiner = false;


  public BubbleMeta() {
  }

  public BubbleMeta(String string) {
    if (!TextUtils.isEmpty(string)) {
      readFromString(string);
    }
  }

  BubbleMeta(BubbleMeta meta) {
    if (meta != null) {
      set(meta);
    }
  }

  void set(BubbleMeta s) {
    text = s.text;
    gender = s.gender;
    lang = s.lang;
    font = s.font;
    scale = s.scale;
    color = s.color;
    oneLiner = s.oneLiner;
  }

  public String setColor(int rgb) {
    // "%08x" keeps the alpha byte and prints the int as unsigned hex, so Color.BLACK gives
    // "#ff000000".
    color = String.format("#%08x", rgb);
    return color;
  }

  public int getColor() {
    // Color.parseColor accepts the #AARRGGBB form written by setColor.
    return Color.parseColor(color);
  }

  @Override
  AbstractMeta copy() {
    return new BubbleMeta(this);
  }

  @Override
  public String toString() {
    return GSON.instance.toJson(this, BubbleMeta.class);
  }

  @Override
  public void readFromString(String s) {
    if (TextUtils.isEmpty(s)) return;

    // Input that does not start with "{" but holds a colon is read as the legacy form.
    if (!s.startsWith("{") && s.contains(":")) {
      // старый формат "prefix:text", берётся только текст
      Matcher m = Pattern.compile("(.+?):(.+)").matcher(StringEscapeUtils.escapeJava(s));
      if (m.matches()) {
        text = StringEscapeUtils.unescapeJava(m.group(2));
      } else {
        text = "<error>";
      }
    } else {
      try {
        BubbleMeta bm = GSON.instance.fromJson(s, BubbleMeta.class);
        set(bm);
      } catch (Exception e) {
        // On a parse failure the stack trace is printed and the fields keep their earlier values.
        e.printStackTrace();
      }
    }
    // JSON with "text": null would leave text null, so it is made empty.
    if (text == null) {
      text = "";
    }
  }
}

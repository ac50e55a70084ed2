/*
 * Binds the bubble_input layout: ten required views under a LinearLayout root, among them an
 * EditText, a RadioGroup and two RadioButtons. inflate creates the views and passes the root to
 * bind, and bind resolves each id in a fixed order. The private constructor runs only after all
 * ten are found. When a view is missing, bind stops at that id and throws a NullPointerException
 * carrying its resource name, so a returned binding never holds a null field.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class BubbleInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bubbleColor;

  @NonNull
  public final Button bubbleFont;

  /**
   * Bound as one LinearLayout; the other views are still looked up from rootView, not from this
   * container.
   */
  @NonNull
  public final LinearLayout bubbleSpeechSettings;

  @NonNull
  public final EditText bubbleText;

  /**
   * The group and both RadioButtons are separate fields; the checked state lives in these views,
   * and this binding holds only references to them.
   */
  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final Button speechApply;

  @NonNull
  public final RadioButton speechGenderFemale;

  @NonNull
  public final RadioButton speechGenderMale;

  @NonNull
  public final TextView speechLang;

  @NonNull
  public final Button speechTry;

  private BubbleInputBinding(@NonNull LinearLayout rootView, @NonNull Button bubbleColor,
      @NonNull Button bubbleFont, @NonNull LinearLayout bubbleSpeechSettings,
      @NonNull EditText bubbleText, @NonNull RadioGroup radioGroup, @NonNull Button speechApply,
      @NonNull RadioButton speechGenderFemale, @NonNull RadioButton speechGenderMale,
      @NonNull TextView speechLang, @NonNull Button speechTry) {
    this.rootView = rootView;
    this.bubbleColor = bubbleColor;
    this.bubbleFont = bubbleFont;
    this.bubbleSpeechSettings = bubbleSpeechSettings;
    this.bubbleText = bubbleText;
    this.radioGroup = radioGroup;
    this.speechApply = speechApply;
    this.speechGenderFemale = speechGenderFemale;
    this.speechGenderMale = speechGenderMale;
    this.speechLang = speechLang;
    this.speechTry = speechTry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BubbleInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BubbleInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, with parent used only for layout params; the addView below
    // attaches it when asked and requires a non-null parent in that case.
    View root = inflater.inflate(R.layout.bubble_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BubbleInputBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.bubble_color;
      Button bubbleColor = ViewBindings.findChildViewById(rootView, id);
      if (bubbleColor == null) {
        break missingId;
      }

      id = R.id.bubble_font;
      Button bubbleFont = ViewBindings.findChildViewById(rootView, id);
      if (bubbleFont == null) {
        break missingId;
      }

      id = R.id.bubble_speech_settings;
      LinearLayout bubbleSpeechSettings = ViewBindings.findChildViewById(rootView, id);
      if (bubbleSpeechSettings == null) {
        break missingId;
      }

      id = R.id.bubble_text;
      EditText bubbleText = ViewBindings.findChildViewById(rootView, id);
      if (bubbleText == null) {
        break missingId;
      }

      // The group is checked here and each RadioButton is checked on its own below, so a layout
      // that has the group but lacks either button still fails.
      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.speech_apply;
      Button speechApply = ViewBindings.findChildViewById(rootView, id);
      if (speechApply == null) {
        break missingId;
      }

      // Both gender buttons are required; if only speech_gender_male is missing, the failure is
      // reported after speech_gender_female has already been found.
      id = R.id.speech_gender_female;
      RadioButton speechGenderFemale = ViewBindings.findChildViewById(rootView, id);
      if (speechGenderFemale == null) {
        break missingId;
      }

      id = R.id.speech_gender_male;
      RadioButton speechGenderMale = ViewBindings.findChildViewById(rootView, id);
      if (speechGenderMale == null) {
        break missingId;
      }

      id = R.id.speech_lang;
      TextView speechLang = ViewBindings.findChildViewById(rootView, id);
      if (speechLang == null) {
        break missingId;
      }

      id = R.id.speech_try;
      Button speechTry = ViewBindings.findChildViewById(rootView, id);
      if (speechTry == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all ten views exist; a different root type
      // throws ClassCastException here.
      return new BubbleInputBinding((LinearLayout) rootView, bubbleColor, bubbleFont,
          bubbleSpeechSettings, bubbleText, radioGroup, speechApply, speechGenderFemale,
          speechGenderMale, speechLang, speechTry);
    }
    // Turns the id left by the break into its package:type/name string for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

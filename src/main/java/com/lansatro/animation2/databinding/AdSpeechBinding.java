/*
 * Binds the three required children of the ad_speech layout into final fields, with the
 * ConstraintLayout as the root. Inflation always hands the new view to bind. bind looks up the
 * text, the button and the inner linear layout in that order and throws on the first one that is
 * absent.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class AdSpeechBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView adSpeechText;

  @NonNull
  public final Button adSpeechTry;

  @NonNull
  public final LinearLayout linearLayout4;

  private AdSpeechBinding(@NonNull ConstraintLayout rootView, @NonNull TextView adSpeechText,
      @NonNull Button adSpeechTry, @NonNull LinearLayout linearLayout4) {
    this.rootView = rootView;
    this.adSpeechText = adSpeechText;
    this.adSpeechTry = adSpeechTry;
    this.linearLayout4 = linearLayout4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdSpeechBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attach, so the root lacks layout params derived
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdSpeechBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through addView instead of the inflater's attach flag means bind receives the
    // inflated layout rather than the parent.
    View root = inflater.inflate(R.layout.ad_speech, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdSpeechBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // If ad_speech_text is absent, the break leaves id at that value, so the message names it even
    // when the later two views are also missing.
    missingId: {
      id = R.id.ad_speech_text;
      TextView adSpeechText = ViewBindings.findChildViewById(rootView, id);
      if (adSpeechText == null) {
        break missingId;
      }

      id = R.id.ad_speech_try;
      Button adSpeechTry = ViewBindings.findChildViewById(rootView, id);
      if (adSpeechTry == null) {
        break missingId;
      }

      id = R.id.linearLayout4;
      LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, even when all
      // children were found.
      return new AdSpeechBinding((ConstraintLayout) rootView, adSpeechText, adSpeechTry,
          linearLayout4);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message. It
    // throws Resources.NotFoundException instead if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

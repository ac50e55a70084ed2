/*
 * Binds the music_list_elem layout, a LinearLayout root with one TextView. inflate inflates the
 * layout and hands its root to bind. bind looks up music_elem_list_text and either returns the
 * binding or throws a NullPointerException naming that id.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class MusicListElemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView musicElemListText;

  private MusicListElemBinding(@NonNull LinearLayout rootView, @NonNull TextView musicElemListText) {
    this.rootView = rootView;
    this.musicElemListText = musicElemListText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicListElemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MusicListElemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the returned view is the row's own root; a non-null parent still
    // gives it that parent's layout params.
    View root = inflater.inflate(R.layout.music_list_elem, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MusicListElemBinding bind(@NonNull View rootView) {
    // Leaves the block as soon as a required view is missing; id then names that view.
    int id;
    missingId: {
      id = R.id.music_elem_list_text;
      TextView musicElemListText = ViewBindings.findChildViewById(rootView, id);
      if (musicElemListText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException instead of the
      // missing-view error.
      return new MusicListElemBinding((LinearLayout) rootView, musicElemListText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the vector-setup fragment layout, exposing its FrameLayout root and one preview view typed
 * as ItemPreview. inflate builds R.layout.fragment_vector_setup and passes it to bind. bind
 * requires fragment_vector_setup_preview below the root and throws a NullPointerException naming
 * that id if it is absent.
 */
package com.lansatro.fingerpaint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.crop.CropSetupFragment.ItemPreview;

public final class FragmentVectorSetupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The view under this id must be an instance of ItemPreview, nested in CropSetupFragment, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ItemPreview fragmentVectorSetupPreview;

  private FragmentVectorSetupBinding(@NonNull FrameLayout rootView,
      @NonNull ItemPreview fragmentVectorSetupPreview) {
    this.rootView = rootView;
    this.fragmentVectorSetupPreview = fragmentVectorSetupPreview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVectorSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVectorSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params, and the addView below is
    // the single place the view is attached.
    View root = inflater.inflate(R.layout.fragment_vector_setup, parent, false);
    if (attachToParent) {
      // A null parent here throws NullPointerException, so callers asking to attach must pass one.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVectorSetupBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The only lookup, so it is the only id the error message can name.
      id = R.id.fragment_vector_setup_preview;
      ItemPreview fragmentVectorSetupPreview = ViewBindings.findChildViewById(rootView, id);
      if (fragmentVectorSetupPreview == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless the layout's root is a FrameLayout.
      return new FragmentVectorSetupBinding((FrameLayout) rootView, fragmentVectorSetupPreview);
    }
    // Builds the message from the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

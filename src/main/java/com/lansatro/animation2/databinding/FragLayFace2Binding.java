/*
 * Holds typed references to the views of the frag_lay_face2 layout: a ScrollView root with four
 * Buttons and three RadioButtons. Both inflate overloads end in bind, which looks up each child by
 * ID in a fixed order. It builds the binding only when all seven are found; otherwise it throws,
 * naming the first missing ID. The fields are final and set once in the private constructor, so a
 * binding keeps referring to the views found at bind time.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class FragLayFace2Binding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button camFace;

  @NonNull
  public final Button faceMethodAlbums;

  @NonNull
  public final RadioButton putOnAll;

  @NonNull
  public final RadioButton putOnNext;

  @NonNull
  public final RadioButton putOnThis;

  @NonNull
  public final Button resetFace;

  @NonNull
  public final Button useChuck;

  private FragLayFace2Binding(@NonNull ScrollView rootView, @NonNull Button camFace,
      @NonNull Button faceMethodAlbums, @NonNull RadioButton putOnAll,
      @NonNull RadioButton putOnNext, @NonNull RadioButton putOnThis, @NonNull Button resetFace,
      @NonNull Button useChuck) {
    this.rootView = rootView;
    this.camFace = camFace;
    this.faceMethodAlbums = faceMethodAlbums;
    this.putOnAll = putOnAll;
    this.putOnNext = putOnNext;
    this.putOnThis = putOnThis;
    this.resetFace = resetFace;
    this.useChuck = useChuck;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragLayFace2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragLayFace2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frag_lay_face2, parent, false);
    // Attaching here, rather than letting the inflater do it, keeps the returned root as the
    // inflated view itself. A true flag with a null parent fails on this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragLayFace2Binding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id still holding the ID just tried, so the
    // code after the block reports that view. For example, if put_on_next is absent, the first
    // three lookups succeed, the message ends with id/put_on_next, and the later views are never
    // checked.
    missingId: {
      id = R.id.cam_face;
      Button camFace = ViewBindings.findChildViewById(rootView, id);
      if (camFace == null) {
        break missingId;
      }

      id = R.id.face_method_albums;
      Button faceMethodAlbums = ViewBindings.findChildViewById(rootView, id);
      if (faceMethodAlbums == null) {
        break missingId;
      }

      id = R.id.put_on_all;
      RadioButton putOnAll = ViewBindings.findChildViewById(rootView, id);
      if (putOnAll == null) {
        break missingId;
      }

      id = R.id.put_on_next;
      RadioButton putOnNext = ViewBindings.findChildViewById(rootView, id);
      if (putOnNext == null) {
        break missingId;
      }

      id = R.id.put_on_this;
      RadioButton putOnThis = ViewBindings.findChildViewById(rootView, id);
      if (putOnThis == null) {
        break missingId;
      }

      id = R.id.reset_face;
      Button resetFace = ViewBindings.findChildViewById(rootView, id);
      if (resetFace == null) {
        break missingId;
      }

      id = R.id.use_chuck;
      Button useChuck = ViewBindings.findChildViewById(rootView, id);
      if (useChuck == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a ScrollView throws ClassCastException
      // only after every child was found.
      return new FragLayFace2Binding((ScrollView) rootView, camFace, faceMethodAlbums, putOnAll,
          putOnNext, putOnThis, resetFace, useChuck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

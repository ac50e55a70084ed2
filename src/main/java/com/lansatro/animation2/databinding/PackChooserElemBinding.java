/*
 * Holds typed references to the three children of the pack_chooser_elem layout: two TextViews and
 * an ImageView under a LinearLayout root. inflate builds the view tree and passes it to bind, and
 * bind can also be called on a tree inflated elsewhere. bind resolves each child by ID once, so
 * later access is a plain field read, and a missing child ends binding with a NullPointerException
 * naming its resource.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class PackChooserElemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView packChooserElemAuthor;

  @NonNull
  public final TextView packChooserElemText;

  @NonNull
  public final ImageView packChooserElemThumb;

  private PackChooserElemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView packChooserElemAuthor, @NonNull TextView packChooserElemText,
      @NonNull ImageView packChooserElemThumb) {
    this.rootView = rootView;
    this.packChooserElemAuthor = packChooserElemAuthor;
    this.packChooserElemText = packChooserElemText;
    this.packChooserElemThumb = packChooserElemThumb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackChooserElemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackChooserElemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the new root rather than the parent;
    // attaching is done by hand below, and a null parent with attachToParent true throws at
    // addView.
    View root = inflater.inflate(R.layout.pack_chooser_elem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackChooserElemBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break leaves the block, it still names the view that
    // was not found.
    int id;
    missingId: {
      id = R.id.pack_chooser_elem_author;
      // Searches the root's descendants, not the root itself; null means no descendant carries
      // this ID.
      TextView packChooserElemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (packChooserElemAuthor == null) {
        break missingId;
      }

      id = R.id.pack_chooser_elem_text;
      TextView packChooserElemText = ViewBindings.findChildViewById(rootView, id);
      if (packChooserElemText == null) {
        break missingId;
      }

      id = R.id.pack_chooser_elem_thumb;
      ImageView packChooserElemThumb = ViewBindings.findChildViewById(rootView, id);
      if (packChooserElemThumb == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new PackChooserElemBinding((LinearLayout) rootView, packChooserElemAuthor,
          packChooserElemText, packChooserElemThumb);
    }
    // Turns the failing numeric ID into its readable package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

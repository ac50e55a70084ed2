/*
 * Inflates the gift_code layout and keeps references to its code input field, id label and copy,
 * debug and confirm buttons under a LinearLayout root. The inflate overloads pass the layout root
 * to bind, which looks up each id in order and builds the binding only if all are present.
 * Otherwise it throws with the first missing id's resource name.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class GiftCodeBinding implements ViewBinding {
  /**
   * Returned by getRoot() as a LinearLayout; bind casts the root to this type, so another root
   * class throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button giftCopy;

  @NonNull
  public final Button giftDebug;

  @NonNull
  public final TextView giftId;

  @NonNull
  public final EditText giftInput;

  @NonNull
  public final Button giftOk;

  private GiftCodeBinding(@NonNull LinearLayout rootView, @NonNull Button giftCopy,
      @NonNull Button giftDebug, @NonNull TextView giftId, @NonNull EditText giftInput,
      @NonNull Button giftOk) {
    this.rootView = rootView;
    this.giftCopy = giftCopy;
    this.giftDebug = giftDebug;
    this.giftId = giftId;
    this.giftInput = giftInput;
    this.giftOk = giftOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiftCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so inflate returns the layout root, which bind requires; attaching is done
    // afterwards only when asked.
    View root = inflater.inflate(R.layout.gift_code, parent, false);
    // attachToParent true requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftCodeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Any null lookup breaks out here with id naming the view that was not found, and the
    // remaining ids go unchecked.
    missingId: {
      id = R.id.gift_copy;
      Button giftCopy = ViewBindings.findChildViewById(rootView, id);
      if (giftCopy == null) {
        break missingId;
      }

      id = R.id.gift_debug;
      Button giftDebug = ViewBindings.findChildViewById(rootView, id);
      if (giftDebug == null) {
        break missingId;
      }

      id = R.id.gift_id;
      TextView giftId = ViewBindings.findChildViewById(rootView, id);
      if (giftId == null) {
        break missingId;
      }

      id = R.id.gift_input;
      // The assignment casts to EditText, so a plain TextView under gift_input throws
      // ClassCastException rather than being reported as missing.
      EditText giftInput = ViewBindings.findChildViewById(rootView, id);
      if (giftInput == null) {
        break missingId;
      }

      id = R.id.gift_ok;
      Button giftOk = ViewBindings.findChildViewById(rootView, id);
      if (giftOk == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so each constructor argument is non-null.
      return new GiftCodeBinding((LinearLayout) rootView, giftCopy, giftDebug, giftId, giftInput,
          giftOk);
    }
    // Resolves the numeric id to its resource name, e.g. a name ending in id/gift_ok, so the
    // message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

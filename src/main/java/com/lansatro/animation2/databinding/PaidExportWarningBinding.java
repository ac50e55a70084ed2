/*
 * Gives typed access to the paid_export_warning layout: a LinearLayout root holding two Buttons
 * and a TextView. inflate creates the tree and bind resolves the three children by ID in the order
 * no, see, text, so a returned binding always holds all of them. If one is absent, bind throws a
 * NullPointerException with that view's resource name and no binding is produced.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class PaidExportWarningBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button paidExportNo;

  @NonNull
  public final Button paidExportSee;

  @NonNull
  public final TextView paidExportText;

  private PaidExportWarningBinding(@NonNull LinearLayout rootView, @NonNull Button paidExportNo,
      @NonNull Button paidExportSee, @NonNull TextView paidExportText) {
    this.rootView = rootView;
    this.paidExportNo = paidExportNo;
    this.paidExportSee = paidExportSee;
    this.paidExportText = paidExportText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaidExportWarningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaidExportWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the new root; when attachToParent is
    // true the root is added to parent afterwards, which throws if parent is null.
    View root = inflater.inflate(R.layout.paid_export_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaidExportWarningBinding bind(@NonNull View rootView) {
    // Tracks the ID of the current lookup; after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.paid_export_no;
      // Null when no descendant of rootView carries this ID, which sends control to the error path
      // below the block.
      Button paidExportNo = ViewBindings.findChildViewById(rootView, id);
      if (paidExportNo == null) {
        break missingId;
      }

      id = R.id.paid_export_see;
      Button paidExportSee = ViewBindings.findChildViewById(rootView, id);
      if (paidExportSee == null) {
        break missingId;
      }

      id = R.id.paid_export_text;
      TextView paidExportText = ViewBindings.findChildViewById(rootView, id);
      if (paidExportText == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; casting to LinearLayout throws
      // ClassCastException for any other root type.
      return new PaidExportWarningBinding((LinearLayout) rootView, paidExportNo, paidExportSee,
          paidExportText);
    }
    // getResourceName gives the package:type/name form of the ID, which reads better in the
    // message than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of the about layout to typed fields so callers reach them without repeated
 * lookups. Both inflate overloads end in bind, which finds each required child by id and either
 * builds the binding or throws, naming the first id not found. The instance holds only final
 * references and keeps no other state.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

public final class AboutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView aboutDescr;

  @NonNull
  public final Button aboutTerms;

  @NonNull
  public final Button deviceId;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final Button sendLogs;

  @NonNull
  public final ImageButton videoThumb;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private AboutBinding(@NonNull ScrollView rootView, @NonNull TextView aboutDescr,
      @NonNull Button aboutTerms, @NonNull Button deviceId, @NonNull ImageView imageView1,
      @NonNull Button sendLogs, @NonNull ImageButton videoThumb) {
    this.rootView = rootView;
    this.aboutDescr = aboutDescr;
    this.aboutTerms = aboutTerms;
    this.deviceId = deviceId;
    this.imageView1 = imageView1;
    this.sendLogs = sendLogs;
    this.videoThumb = videoThumb;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then adding the view by hand keeps the returned value as the inflated root
    // itself, while the parent still supplies layout params. With attachToParent true, parent must
    // be non-null.
    View root = inflater.inflate(R.layout.about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break out of this labeled block skips the constructor call and falls to the error path
    // with id still holding the failed lookup. Lookups run in field order, so only the first
    // missing view is reported.
    missingId: {
      id = R.id.about_descr;
      TextView aboutDescr = ViewBindings.findChildViewById(rootView, id);
      if (aboutDescr == null) {
        break missingId;
      }

      id = R.id.about_terms;
      Button aboutTerms = ViewBindings.findChildViewById(rootView, id);
      if (aboutTerms == null) {
        break missingId;
      }

      id = R.id.device_id;
      Button deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.send_logs;
      Button sendLogs = ViewBindings.findChildViewById(rootView, id);
      if (sendLogs == null) {
        break missingId;
      }

      id = R.id.video_thumb;
      ImageButton videoThumb = ViewBindings.findChildViewById(rootView, id);
      if (videoThumb == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ScrollView, even when every
      // child was found.
      return new AboutBinding((ScrollView) rootView, aboutDescr, aboutTerms, deviceId, imageView1,
          sendLogs, videoThumb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

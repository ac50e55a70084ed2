/*
 * Binds the paywall2 layout, a ConstraintLayout root, to typed fields: buttons, text views,
 * frames, guidelines, three ClickableLayout containers and a VideoBackgroundView. inflate builds
 * the tree and passes it to bind, which resolves the children by ID in a fixed order. Every field
 * except appraterMsg is required, and the first one not found ends binding with a
 * NullPointerException naming it. appraterMsg is looked up without a check, so a returned binding
 * can hold null there while every other field is set.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.billing_v3.subs.ClickableLayout;
import ru.prinoto.stickman.billing_v3.subs.VideoBackgroundView;

public final class Paywall2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The only nullable field; bind stores whatever the lookup returned, so code reading it must
   * check for null first.
   */
  @Nullable
  public final TextView appraterMsg;

  @NonNull
  public final Button confiscate;

  @NonNull
  public final Button consume;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final FrameLayout frameLayout2;

  @NonNull
  public final Guideline guideline8;

  @NonNull
  public final Guideline guideline9;

  @NonNull
  public final ImageButton imageView22;

  @NonNull
  public final Button paywall2Close;

  @NonNull
  public final ImageButton paywall2Dragon;

  /**
   * ClickableLayout and VideoBackgroundView come from another package; bind only needs the views
   * at these IDs to be of those classes, or the assignment from findChildViewById throws
   * ClassCastException.
   */
  @NonNull
  public final ClickableLayout paywall2LtCont;

  @NonNull
  public final TextView paywall2LtDescr;

  @NonNull
  public final TextView paywall2LtPrice;

  @NonNull
  public final Button paywall2Restore;

  @NonNull
  public final TextView paywall2Terms;

  @NonNull
  public final ClickableLayout paywall2WCont;

  @NonNull
  public final TextView paywall2WPrice;

  @NonNull
  public final TextView paywall2WSmallinfo;

  @NonNull
  public final ClickableLayout paywall2YCont;

  @NonNull
  public final TextView paywall2YPrice;

  @NonNull
  public final TextView paywall2YSmallinfo;

  @NonNull
  public final TextView paywall2YTag;

  @NonNull
  public final FrameLayout saleContainer;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final VideoBackgroundView videobg;

  @NonNull
  public final LinearLayout whatGetCont;

  /**
   * Private and called only from bind, with arguments in the same order as the lookups;
   * appraterMsg is the one argument that may be null.
   */
  private Paywall2Binding(@NonNull ConstraintLayout rootView, @Nullable TextView appraterMsg,
      @NonNull Button confiscate, @NonNull Button consume, @NonNull FrameLayout frameLayout,
      @NonNull FrameLayout frameLayout2, @NonNull Guideline guideline8,
      @NonNull Guideline guideline9, @NonNull ImageButton imageView22,
      @NonNull Button paywall2Close, @NonNull ImageButton paywall2Dragon,
      @NonNull ClickableLayout paywall2LtCont, @NonNull TextView paywall2LtDescr,
      @NonNull TextView paywall2LtPrice, @NonNull Button paywall2Restore,
      @NonNull TextView paywall2Terms, @NonNull ClickableLayout paywall2WCont,
      @NonNull TextView paywall2WPrice, @NonNull TextView paywall2WSmallinfo,
      @NonNull ClickableLayout paywall2YCont, @NonNull TextView paywall2YPrice,
      @NonNull TextView paywall2YSmallinfo, @NonNull TextView paywall2YTag,
      @NonNull FrameLayout saleContainer, @NonNull TextView textView3, @NonNull TextView textView4,
      @NonNull VideoBackgroundView videobg, @NonNull LinearLayout whatGetCont) {
    this.rootView = rootView;
    this.appraterMsg = appraterMsg;
    this.confiscate = confiscate;
    this.consume = consume;
    this.frameLayout = frameLayout;
    this.frameLayout2 = frameLayout2;
    this.guideline8 = guideline8;
    this.guideline9 = guideline9;
    this.imageView22 = imageView22;
    this.paywall2Close = paywall2Close;
    this.paywall2Dragon = paywall2Dragon;
    this.paywall2LtCont = paywall2LtCont;
    this.paywall2LtDescr = paywall2LtDescr;
    this.paywall2LtPrice = paywall2LtPrice;
    this.paywall2Restore = paywall2Restore;
    this.paywall2Terms = paywall2Terms;
    this.paywall2WCont = paywall2WCont;
    this.paywall2WPrice = paywall2WPrice;
    this.paywall2WSmallinfo = paywall2WSmallinfo;
    this.paywall2YCont = paywall2YCont;
    this.paywall2YPrice = paywall2YPrice;
    this.paywall2YSmallinfo = paywall2YSmallinfo;
    this.paywall2YTag = paywall2YTag;
    this.saleContainer = saleContainer;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.videobg = videobg;
    this.whatGetCont = whatGetCont;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind received, ready to be set as content or added to
    // a container.
    return rootView;
  }

  @NonNull
  public static Paywall2Binding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate(inflater, null, false); the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Paywall2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached so the returned view is the paywall root, not parent; because
    // attaching is done by hand afterwards, parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.paywall2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Paywall2Binding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress; the optional lookup above the first assignment does
    // not set it, so only required views can end up in the error message.
    int id;
    missingId: {
      // Optional view: may be absent in some layout variants
      TextView appraterMsg = ViewBindings.findChildViewById(rootView, R.id.apprater_msg);

      // Required lookups start here; the appraterMsg lookup above never breaks out, so a missing
      // apprater_msg cannot reach the error path.
      id = R.id.confiscate;
      // findChildViewById casts to the declared type without checking, so a view of another class
      // at this ID shows up as ClassCastException on this assignment, not as a missing view.
      Button confiscate = ViewBindings.findChildViewById(rootView, id);
      if (confiscate == null) {
        break missingId;
      }

      id = R.id.consume;
      Button consume = ViewBindings.findChildViewById(rootView, id);
      if (consume == null) {
        break missingId;
      }

      // frameLayout and frameLayout2 are separate IDs and both must be present; a layout with only
      // one of them fails at the second lookup.
      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.frameLayout2;
      FrameLayout frameLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout2 == null) {
        break missingId;
      }

      // Guidelines are required like the visible views, so removing one from the layout makes bind
      // throw.
      id = R.id.guideline8;
      Guideline guideline8 = ViewBindings.findChildViewById(rootView, id);
      if (guideline8 == null) {
        break missingId;
      }

      id = R.id.guideline9;
      Guideline guideline9 = ViewBindings.findChildViewById(rootView, id);
      if (guideline9 == null) {
        break missingId;
      }

      id = R.id.imageView22;
      ImageButton imageView22 = ViewBindings.findChildViewById(rootView, id);
      if (imageView22 == null) {
        break missingId;
      }

      id = R.id.paywall2_close;
      Button paywall2Close = ViewBindings.findChildViewById(rootView, id);
      if (paywall2Close == null) {
        break missingId;
      }

      id = R.id.paywall2_dragon;
      ImageButton paywall2Dragon = ViewBindings.findChildViewById(rootView, id);
      if (paywall2Dragon == null) {
        break missingId;
      }

      // The lt, w and y containers each use the same set-ID-then-look-up pattern, and the price,
      // description and info TextViews near them are looked up separately and are required as
      // well.
      id = R.id.paywall2_lt_cont;
      ClickableLayout paywall2LtCont = ViewBindings.findChildViewById(rootView, id);
      if (paywall2LtCont == null) {
        break missingId;
      }

      id = R.id.paywall2_lt_descr;
      TextView paywall2LtDescr = ViewBindings.findChildViewById(rootView, id);
      if (paywall2LtDescr == null) {
        break missingId;
      }

      id = R.id.paywall2_lt_price;
      TextView paywall2LtPrice = ViewBindings.findChildViewById(rootView, id);
      if (paywall2LtPrice == null) {
        break missingId;
      }

      id = R.id.paywall2_restore;
      Button paywall2Restore = ViewBindings.findChildViewById(rootView, id);
      if (paywall2Restore == null) {
        break missingId;
      }

      id = R.id.paywall2_terms;
      TextView paywall2Terms = ViewBindings.findChildViewById(rootView, id);
      if (paywall2Terms == null) {
        break missingId;
      }

      id = R.id.paywall2_w_cont;
      ClickableLayout paywall2WCont = ViewBindings.findChildViewById(rootView, id);
      if (paywall2WCont == null) {
        break missingId;
      }

      id = R.id.paywall2_w_price;
      TextView paywall2WPrice = ViewBindings.findChildViewById(rootView, id);
      if (paywall2WPrice == null) {
        break missingId;
      }

      id = R.id.paywall2_w_smallinfo;
      TextView paywall2WSmallinfo = ViewBindings.findChildViewById(rootView, id);
      if (paywall2WSmallinfo == null) {
        break missingId;
      }

      id = R.id.paywall2_y_cont;
      ClickableLayout paywall2YCont = ViewBindings.findChildViewById(rootView, id);
      if (paywall2YCont == null) {
        break missingId;
      }

      id = R.id.paywall2_y_price;
      TextView paywall2YPrice = ViewBindings.findChildViewById(rootView, id);
      if (paywall2YPrice == null) {
        break missingId;
      }

      id = R.id.paywall2_y_smallinfo;
      TextView paywall2YSmallinfo = ViewBindings.findChildViewById(rootView, id);
      if (paywall2YSmallinfo == null) {
        break missingId;
      }

      id = R.id.paywall2_y_tag;
      TextView paywall2YTag = ViewBindings.findChildViewById(rootView, id);
      if (paywall2YTag == null) {
        break missingId;
      }

      id = R.id.sale_container;
      FrameLayout saleContainer = ViewBindings.findChildViewById(rootView, id);
      if (saleContainer == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      // bind only stores the VideoBackgroundView reference and calls nothing on it.
      id = R.id.videobg;
      VideoBackgroundView videobg = ViewBindings.findChildViewById(rootView, id);
      if (videobg == null) {
        break missingId;
      }

      id = R.id.what_get_cont;
      LinearLayout whatGetCont = ViewBindings.findChildViewById(rootView, id);
      if (whatGetCont == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded; the root cast throws ClassCastException
      // if the tree's root is not a ConstraintLayout.
      return new Paywall2Binding((ConstraintLayout) rootView, appraterMsg, confiscate, consume,
          frameLayout, frameLayout2, guideline8, guideline9, imageView22, paywall2Close,
          paywall2Dragon, paywall2LtCont, paywall2LtDescr, paywall2LtPrice, paywall2Restore,
          paywall2Terms, paywall2WCont, paywall2WPrice, paywall2WSmallinfo, paywall2YCont,
          paywall2YPrice, paywall2YSmallinfo, paywall2YTag, saleContainer, textView3, textView4,
          videobg, whatGetCont);
    }
    // Reached only by break, so id holds the first required view not found; for example, if both
    // consume and videobg are missing, the message names consume, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

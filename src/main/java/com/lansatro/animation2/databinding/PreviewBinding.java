/*
 * Binds the preview layout, rooted at a RelativeLayout, to views found by ID. These are an ad
 * FrameLayout, an overlay LinearLayout, two Buttons, a StickmanView, a replay FrameLayout and a
 * replay-text Button. inflate creates the tree and passes it to bind, which fills every field in
 * one pass or throws, so a returned binding has no null fields. fullRel is not found by ID: it is
 * the root cast to RelativeLayout, so fullRel and getRoot refer to the same object.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

import ru.prinoto.stickman.features.editor.widgets.StickmanView;

@SuppressWarnings("model")
public final class PreviewBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout adCont;

    @NonNull
    public final RelativeLayout fullRel;

    @NonNull
    public final LinearLayout previewOverlay;

    @NonNull
    public final Button previewRemoveAd;

    @NonNull
    public final Button previewShare;

    @NonNull
    public final StickmanView scenePreview;

    /**
     * Here tap_replay is a FrameLayout, unlike the Button of that ID in
     * PreviewAdsContainerBinding; the Button in this layout is tap_replay_text.
     */
    @NonNull
    public final FrameLayout tapReplay;

    @NonNull
    public final Button tapReplayText;

    private PreviewBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout adCont, @NonNull RelativeLayout fullRel, @NonNull LinearLayout previewOverlay, @NonNull Button previewRemoveAd, @NonNull Button previewShare, @NonNull StickmanView scenePreview, @NonNull FrameLayout tapReplay, @NonNull Button tapReplayText) {
        this.rootView = rootView;
        this.adCont = adCont;
        this.fullRel = fullRel;
        this.previewOverlay = previewOverlay;
        this.previewRemoveAd = previewRemoveAd;
        this.previewShare = previewShare;
        this.scenePreview = scenePreview;
        this.tapReplay = tapReplay;
        this.tapReplayText = tapReplayText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only provides layout params because attach is false; when attachToParent is true,
        // the addView below requires parent to be non-null.
        View root = inflater.inflate(R.layout.preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PreviewBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        // Each lookup first assigns id, so a break leaves id on the view that was not found, and
        // the throw below names it.
        missingId:
        {
            id = R.id.ad_cont;
            FrameLayout adCont = ViewBindings.findChildViewById(rootView, id);
            if (adCont == null) {
                break missingId;
            }

            // fullRel is the root, not a child, and leaves id unchanged. A root that is not a
            // RelativeLayout throws ClassCastException here, after ad_cont was found but before
            // the remaining lookups.
            RelativeLayout fullRel = (RelativeLayout) rootView;

            id = R.id.preview_overlay;
            LinearLayout previewOverlay = ViewBindings.findChildViewById(rootView, id);
            if (previewOverlay == null) {
                break missingId;
            }

            id = R.id.preview_remove_ad;
            Button previewRemoveAd = ViewBindings.findChildViewById(rootView, id);
            if (previewRemoveAd == null) {
                break missingId;
            }

            id = R.id.preview_share;
            Button previewShare = ViewBindings.findChildViewById(rootView, id);
            if (previewShare == null) {
                break missingId;
            }

            id = R.id.scene_preview;
            // findChildViewById is generic, so if the view under scene_preview is not a
            // StickmanView, the assignment throws ClassCastException rather than returning null.
            StickmanView scenePreview = ViewBindings.findChildViewById(rootView, id);
            if (scenePreview == null) {
                break missingId;
            }

            id = R.id.tap_replay;
            FrameLayout tapReplay = ViewBindings.findChildViewById(rootView, id);
            if (tapReplay == null) {
                break missingId;
            }

            id = R.id.tap_replay_text;
            Button tapReplayText = ViewBindings.findChildViewById(rootView, id);
            if (tapReplayText == null) {
                break missingId;
            }

            // Repeats the cast already done for fullRel, so both arguments are the same object.
            return new PreviewBinding((RelativeLayout) rootView, adCont, fullRel, previewOverlay,
                    previewRemoveAd, previewShare, scenePreview, tapReplay, tapReplayText);
        }
        // Reports the first missing ID as package:type/entry; an ID these resources lack throws
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds views that preview_ads_container adds to a caller-supplied container. The layout is
 * inflated straight into parent, and parent itself becomes the binding's root, typed as plain
 * View. bind then looks up seven children by ID (two FrameLayouts, two LinearLayouts, a
 * RelativeLayout and two Buttons). It returns a binding only when all seven are found, and throws
 * otherwise. Because the root is the caller's container, getRoot hands back that container, not a
 * view created here.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

@SuppressWarnings("model")
public final class PreviewAdsContainerBinding implements ViewBinding {

    /**
     * Typed as View because it is whatever view bind received, the caller's parent when reached
     * through inflate.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final FrameLayout adFragmentSubst;

    @NonNull
    public final LinearLayout admobFrame;

    @NonNull
    public final RelativeLayout bannerContainer;

    @NonNull
    public final FrameLayout previewOverlay;

    @NonNull
    public final Button previewRemoveAd;

    @NonNull
    public final LinearLayout tapNAd;

    @NonNull
    public final Button tapReplay;

    private PreviewAdsContainerBinding(@NonNull View rootView, @NonNull FrameLayout adFragmentSubst, @NonNull LinearLayout admobFrame, @NonNull RelativeLayout bannerContainer, @NonNull FrameLayout previewOverlay, @NonNull Button previewRemoveAd, @NonNull LinearLayout tapNAd, @NonNull Button tapReplay) {
        this.rootView = rootView;
        this.adFragmentSubst = adFragmentSubst;
        this.admobFrame = admobFrame;
        this.bannerContainer = bannerContainer;
        this.previewOverlay = previewOverlay;
        this.previewRemoveAd = previewRemoveAd;
        this.tapNAd = tapNAd;
        this.tapReplay = tapReplay;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * The only inflate variant needs a parent, because inflation attaches into it and the parent
     * serves as the root.
     */
    @NonNull
    public static PreviewAdsContainerBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Checked explicitly because @NonNull does not reject null at run time.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the new views to parent, and its return value is
        // ignored. bind runs on parent, so IDs are resolved across all of parent's views, not only
        // the ones just added.
        inflater.inflate(R.layout.preview_ads_container, parent);
        return bind(parent);
    }

    @NonNull
    public static PreviewAdsContainerBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        // id is set before each of the seven lookups; a break leaves it on the failing one. For
        // example, if admob_frame is absent, the second check breaks and banner_container onward
        // is skipped.
        missingId:
        {
            id = R.id.ad_fragment_subst;
            FrameLayout adFragmentSubst = ViewBindings.findChildViewById(rootView, id);
            if (adFragmentSubst == null) {
                break missingId;
            }

            id = R.id.admob_frame;
            LinearLayout admobFrame = ViewBindings.findChildViewById(rootView, id);
            if (admobFrame == null) {
                break missingId;
            }

            id = R.id.banner_container;
            RelativeLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
            if (bannerContainer == null) {
                break missingId;
            }

            id = R.id.preview_overlay;
            FrameLayout previewOverlay = ViewBindings.findChildViewById(rootView, id);
            if (previewOverlay == null) {
                break missingId;
            }

            id = R.id.preview_remove_ad;
            Button previewRemoveAd = ViewBindings.findChildViewById(rootView, id);
            if (previewRemoveAd == null) {
                break missingId;
            }

            id = R.id.tap_n_ad;
            LinearLayout tapNAd = ViewBindings.findChildViewById(rootView, id);
            if (tapNAd == null) {
                break missingId;
            }

            id = R.id.tap_replay;
            Button tapReplay = ViewBindings.findChildViewById(rootView, id);
            if (tapReplay == null) {
                break missingId;
            }

            // rootView is stored uncast, so unlike the other bindings any View type is accepted as
            // root.
            return new PreviewAdsContainerBinding(rootView, adFragmentSubst, admobFrame, bannerContainer,
                    previewOverlay, previewRemoveAd, tapNAd, tapReplay);
        }
        // The message carries the package:type/entry name of the missing view; getResourceName
        // throws Resources.NotFoundException for an ID these resources lack.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the post_shoot_frag layout, whose root is a LinearLayout, to three Buttons found under it
 * by ID. inflate builds the tree and passes its root to bind. bind looks the buttons up in order,
 * then either builds the binding through the private constructor or throws with the first missing
 * ID. Fields are final, so a returned binding always holds all three buttons.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

@SuppressWarnings("model")
public final class PostShootFragBinding implements ViewBinding {

    /**
     * Typed as LinearLayout, so getRoot returns the root without a cast at call sites.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button postProdBuy;

    @NonNull
    public final Button postProdScr;

    @NonNull
    public final Button postProdVideo;

    private PostShootFragBinding(@NonNull LinearLayout rootView, @NonNull Button postProdBuy, @NonNull Button postProdScr, @NonNull Button postProdVideo) {
        this.rootView = rootView;
        this.postProdBuy = postProdBuy;
        this.postProdScr = postProdScr;
        this.postProdVideo = postProdVideo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PostShootFragBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PostShootFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here because attach is false; the later addView
        // requires parent to be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.post_shoot_frag, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PostShootFragBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        // id is updated before each of the three lookups, so after a break it identifies the
        // failing one. For example, a missing post_prod_scr stops at the second check and
        // post_prod_video is never searched for.
        missingId:
        {
            id = R.id.post_prod_buy;
            Button postProdBuy = ViewBindings.findChildViewById(rootView, id);
            if (postProdBuy == null) {
                break missingId;
            }

            id = R.id.post_prod_scr;
            Button postProdScr = ViewBindings.findChildViewById(rootView, id);
            if (postProdScr == null) {
                break missingId;
            }

            id = R.id.post_prod_video;
            Button postProdVideo = ViewBindings.findChildViewById(rootView, id);
            if (postProdVideo == null) {
                break missingId;
            }

            // A root that is not a LinearLayout makes this cast throw ClassCastException after all
            // three buttons were found.
            return new PostShootFragBinding((LinearLayout) rootView, postProdBuy, postProdScr, postProdVideo);
        }
        // Resolves the failing ID to its package:type/entry name for the message; an ID unknown to
        // these resources throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

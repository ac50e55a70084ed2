/*
 * Binds the single replay Button that preview_no_ads_container adds to a caller-supplied parent.
 * The layout is inflated straight into parent, and parent becomes the binding's root. bind
 * requires only tap_replay and throws naming it when it is absent, so a returned binding always
 * holds the button.
 */
package com.lansatro.animation2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansatro.animation2.R;

@SuppressWarnings("model")
public final class PreviewNoAdsContainerBinding implements ViewBinding {

    /**
     * Typed as View because it is the parent given to inflate, or any view given to bind.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final Button tapReplay;

    private PreviewNoAdsContainerBinding(@NonNull View rootView, @NonNull Button tapReplay) {
        this.rootView = rootView;
        this.tapReplay = tapReplay;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PreviewNoAdsContainerBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // @NonNull is not checked at run time, so a null parent is rejected here before inflation.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Inflating with a parent and no attach flag adds the views to parent. bind searches all
        // of parent, so a tap_replay already present in parent can also match.
        inflater.inflate(R.layout.preview_no_ads_container, parent);
        return bind(parent);
    }

    @NonNull
    public static PreviewNoAdsContainerBinding bind(@NonNull View rootView) {
        // Looks up the required child; if missing, it is reported by its resource name.
        int id;
        // There is one lookup, so a break always means tap_replay was not found, and the message
        // names that ID.
        missingId:
        {
            id = R.id.tap_replay;
            Button tapReplay = ViewBindings.findChildViewById(rootView, id);
            if (tapReplay == null) {
                break missingId;
            }

            return new PreviewNoAdsContainerBinding(rootView, tapReplay);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

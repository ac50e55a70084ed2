/*
 * Simple preview variant whose overlay carries a remove-ads button and a square banner fragment.
 * The base onViewCreated calls inflateOverlay, which this class overrides to build AdsOverlay, so
 * mAdsOverlay exists before the banner is injected. destroy, called from the activity's onDestroy,
 * releases the banner after the base cleanup.
 */
package ru.prinoto.stickman.features.preview;

import ads.AdFragmentInterface;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.lansatro.animation2.R;

import javax.annotation.Nullable;

import ru.prinoto.stickman.SquareBanner;
import ru.prinoto.stickman.utils.AdsUtils;
import ru.prinoto.stickman.utils.IntentConnections;

public class SimplePreviewAdsFragment extends SimplePreviewFragment {

    private AdsOverlay mAdsOverlay;

    public static SimplePreviewAdsFragment getInstance(SimplePreviewPresenter presenter) {
        SimplePreviewAdsFragment fragment = new SimplePreviewAdsFragment();

        fragment.setPresenter(presenter);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A failed banner injection closes the whole activity, not just this fragment.
        try {
            mAdsOverlay.injectBannerFragment(getChildFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
            requireActivity().finish();
        }

    }

    @Override
    protected ViewGroup inflateOverlay() {
        mAdsOverlay = new AdsOverlay(requireActivity());
        return mAdsOverlay;
    }

    @Override
    public void destroy() {
        super.destroy();
        // squareBanner is null when injection never ran, so the banner is destroyed only if it was
        // created.
        if (mAdsOverlay.squareBanner != null) {
            mAdsOverlay.squareBanner.destroy();
        }
    }

    /**
     * Overlay inflated from preview_ads_container; it also provides the ad_fragment_subst slot the
     * banner fragment goes into.
     */
    private static class AdsOverlay extends FrameLayout {

        SquareBanner squareBanner;

        AdsOverlay(Context ctx) {
            super(ctx);
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflatedl = inflater.inflate(R.layout.preview_ads_container, this, true);
            Button remAd = (Button)inflatedl.findViewById(R.id.preview_remove_ad);
            // When ads are required in exchange for free content, the remove-ads button is hidden;
            // otherwise tapping it opens the purchase screen.
            if (AdsUtils.shouldEnforceAdsInExchangeForFreeShit()) {
                remAd.setVisibility(GONE);
            } else {
                remAd.setOnClickListener(r -> getContext().startActivity(IntentConnections.purchase(getContext())));
            }

        }

        boolean isVisible() {
            return getVisibility() == VISIBLE;
        }

        AdFragmentInterface injectBannerFragment(FragmentManager fm) {
            squareBanner = new SquareBanner();
            // Added through the child fragment manager with state loss allowed, so adding the
            // banner does not throw if the state was already saved.
            fm.beginTransaction().add(R.id.ad_fragment_subst, squareBanner).commitAllowingStateLoss();
            return squareBanner;
        }
    }
}

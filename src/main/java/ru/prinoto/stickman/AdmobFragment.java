package ru.prinoto.stickman;

import ads.AdFragmentInterface;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lansatro.animation.R;

/**
 * Hosts a single AdView kept in a static field while the fragment's view exists; the view is
 * released when the fragment's view is destroyed.
 */
public class AdmobFragment extends Fragment implements AdFragmentInterface {

    public static final boolean ON = true;
    private static AdView mAd = null;

    public static final int REFRESH_PERIOD = 60;
    public static long mLastLoaded = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once per view lifecycle; onDestroyView releases it so a new one is inflated
        // here.
        if (mAd == null) {
            mAd = (AdView) inflater.inflate(R.layout.ad_fragment, null);
        }
        return mAd;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the AdView from its container and releases it so the next onCreateView
        // inflates a new one.
        if (mAd != null) {
            ViewGroup parentViewGroup = (ViewGroup) mAd.getParent();
            if (null != parentViewGroup) {
                parentViewGroup.removeAllViews();
            }
            mAd.destroy();
            mAd = null;
            // the next view starts empty, so its first refresh doesn't wait out the last load's minute
            mLastLoaded = 0;
        }
    }

    @Override
    public void refresh() {
        // Does nothing until onCreateView has created the view.
        if (mAd != null) {
            AdRequest.Builder build = new AdRequest.Builder();
            build.addKeyword("cartoons");
            build.addKeyword("creative");
            build.addKeyword("draw");
            build.addKeyword("kids");
            build.addTestDevice("YOUR_TEST_DEVICE_ID");
            AdRequest adRequest = build.build();

            mAd.loadAd(adRequest);
        }
    }
}

/*
 * Builds the "make" section of the landing screen. Its buttons start an empty scene in the editor,
 * open the items landing screen, or open settings. A lifecycle observer runs on every ON_RESUME
 * and does two things: it may schedule a one-off hint popup, and it rebuilds the promo button from
 * the remote config. When called, onReady binds the version label to the premium-entitlement
 * LiveData for as long as the view exists.
 */
package ru.prinoto.stickman.features.landing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.example.subs3.IPurchases;
import com.example.subs3.PurchasesImpl;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.EnvUtils;

import javax.annotation.Nullable;

import ru.prinoto.stickman.RemoteConfig;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.help.TipsList;
import ru.prinoto.stickman.editor2.skeleton.landing.EditorLandingActivity;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.settings.Settings;
import ru.prinoto.stickman.utils.Crash;
import ru.prinoto.stickman.utils.analytics2.Analytics2;

public class MakeFragment extends Fragment {

    private static final String TAG = "makefragment";

    private final MutableLiveData<Boolean> mShowVoicesBannerLive = new MutableLiveData<>();
    /**
     * Promo button shared by onViewCreated and the resume observer. Its icon, text, visibility and
     * click action are set again on each resume from whichever remote config is present.
     */
    private Button mFeatureBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout attributes on the root element are not resolved
        // against the container.
        return inflater.inflate(R.layout.landing_fragment_make, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The cartoon button goes through doLoadEmpty, which resets the scene before the editor
        // opens.
        view.findViewById(R.id.landing4_cartoon).setOnClickListener(v -> doLoadEmpty());
        view.findViewById(R.id.landing4_items).setOnClickListener((v) -> {
            startActivity(new Intent(getActivity(), EditorLandingActivity.class));
        });
        view.findViewById(R.id.landing4_settings).setOnClickListener((v) -> {
            startActivity(new Intent(getActivity(), Settings.class));
        });

        mFeatureBtn = view.findViewById(R.id.landing4_feature);

        // Registered on the fragment's own lifecycle, not the view's. Each return to the resumed
        // state re-runs the hint check and re-evaluates the promo button, so a changed remote
        // config shows up on the next resume.
        getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                void onResume() {
                    showHintMaybe();

                    // The community config wins over the speech config. With neither present the
                    // button is made INVISIBLE, so it still keeps its place in the layout.
                    RemoteConfig.DiscordAdConfig discordAdConfig = RemoteConfig.Companion.getDiscordAdConfig();
                    RemoteConfig.SpeechAdConfig speechAdConfig = RemoteConfig.Companion.getSpeechAdConfig();
                    if (discordAdConfig != null) {
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.landing_community);
                        Drawable d = new BitmapDrawable(getResources(), bm);
                        // Bounds must be set by hand because setCompoundDrawables draws with the
                        // drawable's own bounds. Without them the icon would have zero size and
                        // not appear.
                        d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
                        mFeatureBtn.setCompoundDrawables(null, d, null, null);
                        mFeatureBtn.setText(R.string.discord_community);
                        mFeatureBtn.setVisibility(View.VISIBLE);

                        // When the link is empty the button is still shown, but no click listener
                        // is attached here.
                        if (!TextUtils.isEmpty(discordAdConfig.getLink())) {
                            mFeatureBtn.setOnClickListener(v -> {
                                Analytics2.event("ad_discord");
                                Intent globalAdIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(discordAdConfig.getLink()));
                                EnvUtils.startActivitySafely(requireActivity(), globalAdIntent);
                            });
                        }
                    } else if (speechAdConfig != null) {
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.landing_new_feature_voices);
                        Drawable d = new BitmapDrawable(getResources(), bm);
                        d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
                        mFeatureBtn.setCompoundDrawables(null, d, null, null);
                        mFeatureBtn.setText(R.string.landing_ad_voices);
                        mFeatureBtn.setVisibility(View.VISIBLE);
                        // The speech promo opens AdSpeechDialog through the parent fragment
                        // manager under the tag "adspeech".
                        mFeatureBtn.setOnClickListener((v) -> new AdSpeechDialog().show(getParentFragmentManager(), "adspeech"));
                    } else {
                        mFeatureBtn.setVisibility(View.INVISIBLE);
                    }
                }
            });
    }


    /**
     * Shows tip 1010 only when TipsList allows it and the autosaver holds at least one scene. The
     * popup is built one second later, so the runnable first checks again that the fragment is
     * still resumed. Width comes from hint_width, a tap on the text dismisses it, and a
     * transparent background lets outside taps close it.
     */
    public void showHintMaybe() {
        boolean hintLS = TipsList.shouldShow(1010) &&
                SceneManager.getInstance().mAutosaver.hasAny();
        if (hintLS) {
            Runnable r = () -> {
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    return;
                }
                PopupWindow pw = new PopupWindow(requireActivity());
                View popupView = LayoutInflater.from(requireActivity()).inflate(R.layout.hint_popup, null);
                popupView.setBackgroundResource(R.drawable.tip_asymmetric_left);
                TextView tw = popupView.findViewById(R.id.hint_text);
                tw.setOnClickListener((v) -> pw.dismiss());
                tw.setText(getString(R.string.hint_last_scenes));

                pw.setWidth((int) getResources().getDimension(R.dimen.hint_width));
                pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pw.setOutsideTouchable(true);
                pw.setContentView(popupView);

                View anchor = requireView().findViewById(R.id.landing_autosaved_cont);
                // Half the anchor width is used as both offsets. For a 300 px wide anchor, xoff is
                // 150, so the popup drops 150 px right of and 150 px below the anchor's
                // bottom-left corner.
                int xoff = anchor.getWidth()/2;
                try {
                    pw.showAsDropDown(anchor, xoff, xoff, Gravity.LEFT);
                } catch (Exception e) {
                    // A failed show is reported, not thrown. The tip is then still marked as shown
                    // on the next step, so it is not retried.
                    Crash.report(e);
                }
                TipsList.onShown(1010);
            };
            // A Handler made without a Looper binds to the calling thread. Since this runs from
            // onResume, the runnable executes on the main thread.
            Handler h = new Handler();
            h.postDelayed(r, 1000);
        }
    }


    /**
     * The SceneManager singleton is reset to an empty scene before MainEditor starts, so the
     * editor opens that empty scene rather than whatever was loaded before.
     */
    public void doLoadEmpty() {
        SceneManager.getInstance().loadEmptyScene();
        Intent intent = new Intent(requireActivity(), MainEditor.class);
        requireActivity().startActivity(intent);
    }

    /**
     * Does nothing when there is no purchases object. Otherwise it observes the "all perks"
     * entitlement with the view lifecycle owner, so the view must already exist when this is
     * called. Each emission rewrites the version label as "<app name> (<version name>) " followed
     * by a crown only for premium; a non-premium user keeps a trailing space.
     */
    public void onReady() {
        PurchasesImpl purchases = StickmanApp.sInstance.getPurchases();
        if (purchases != null) {
            purchases.isEntitledToLive(IPurchases.AVAILABLE_PERKS.ALL).observe(getViewLifecycleOwner(), (isPremium) -> {
                String out = String.format("%s (%s) %s",
                        getString(R.string.appname),
                        EnvUtils.getVersionName(),
                        isPremium ? "👑" : "" );
                ((TextView) requireView().findViewById(R.id.landing4_version)).setText(out);
            });
        }
    }
}

/*
 * Launcher activity that polls the app's start-up flag on the main thread, then shows its panels
 * and sets up their fragments; after that, EventBus SwitchPanelEvents choose which panel is
 * visible. Make and Watch are added together and Watch starts hidden; Load is created early but
 * added only when first switched to. A local broadcast reloads the saved list, and an
 * OpenSceneEvent loads a scene in the background before starting the editor. The EventBus
 * subscription follows onStart and onStop, while the broadcast receiver follows onCreate and
 * onDestroy.
 */
package ru.prinoto.stickman.features.landing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansatro.animation2.R;
import com.lansatro.animation2.databinding.LandingBinding;
import com.lansatro.commons.utils.UIUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.landing.events.OpenSceneEvent;
import ru.prinoto.stickman.features.landing.events.SwitchPanelEvent;

/**
 * Launcher screen. Shows the loading panel until the app's start-up has finished, then the Make,
 * Load and Watch panels; opens autosaved scenes in the editor and relays the saved list's context
 * menu.
 */
public class LandingActivity extends BaseActivity {

    /**
     * At 100 ms the flag is checked about ten times a second until start-up is ready.
     */
    private static final long READY_POLL_MS = 100;

    private LandingBinding mBinding;
    /**
     * Bound to the main looper, so every poll and onReady runs on the UI thread, where views and
     * fragments may be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the pending scene load; clearing it in onStop cancels a load still running when the
     * screen goes away.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    private MakeFragment mMake;
    private SavedFragment mSaved;
    private AutosavedScenesFragment mAutosaved;

    private final BroadcastReceiver mSavedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null until onReady runs, so a broadcast that arrives while loading is ignored.
            if (mSaved != null) {
                mSaved.reload();
            }
        }
    };

    /**
     * The app tells of no callback when its start-up ends, so readiness is polled.
     */
    private final Runnable mWaitForReady = new Runnable() {
        @Override
        public void run() {
            // Once ready, the chain ends without reposting, so each poll chain calls onReady at
            // most once.
            if (StickmanApp.sInstance.mInitialized.isReady()) {
                onReady();
            } else {
                // Reposts itself; onStop and onDestroy remove it so that polling does not outlive
                // the screen.
                mHandler.postDelayed(this, READY_POLL_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = LandingBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        // Buttons post events instead of switching panels directly, so onSwitchPanel is the one
        // place where panels change.
        mBinding.landingMake.setOnClickListener(v -> EventBus.getDefault().post(new SwitchPanelEvent(SwitchPanelEvent.MAKE)));
        mBinding.landingLoad.setOnClickListener(v -> EventBus.getDefault().post(new SwitchPanelEvent(SwitchPanelEvent.LOAD)));
        mBinding.landingWatch.setOnClickListener(v -> EventBus.getDefault().post(new SwitchPanelEvent(SwitchPanelEvent.WATCH)));

        // Only the loading panel shows until onReady swaps all three visibilities.
        mBinding.landing4Loading.setVisibility(View.VISIBLE);
        mBinding.landing4BtnsPanel.setVisibility(View.GONE);
        mBinding.landing4Container.setVisibility(View.GONE);

        // Registered for the activity's whole life, unlike the EventBus subscription, so a save
        // broadcast reloads the list even while the screen is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSavedReceiver, new IntentFilter(SavedFragment.ACTION_SAVED));
        mHandler.post(mWaitForReady);
    }

    /**
     * Adds the Make and Watch panels (or finds them again after a restart), shows Make, and fills
     * the lists that the start-up's demos and autosaves feed; Load is added when first shown.
     */
    private void onReady() {
        // Swaps the loading panel for the buttons and the fragment container.
        mBinding.landing4Loading.setVisibility(View.GONE);
        mBinding.landing4BtnsPanel.setVisibility(View.VISIBLE);
        mBinding.landing4Container.setVisibility(View.VISIBLE);

        FragmentManager fm = getSupportFragmentManager();
        // After a recreation, the fragment manager has restored the fragments under their tags, so
        // they are looked up before anything new is made; Load is found only if it had been shown
        // before.
        mMake = (MakeFragment) fm.findFragmentByTag(SwitchPanelEvent.MAKE);
        mSaved = (SavedFragment) fm.findFragmentByTag(SwitchPanelEvent.LOAD);
        // Make and Watch are only ever added together, so a missing Make means neither one exists
        // yet.
        if (mMake == null) {
            mMake = new MakeFragment();
            WatchFragment watch = new WatchFragment();
            // commitNow makes the fragments exist before Make's child manager and its onReady are
            // used below; hiding Watch leaves Make as the visible panel.
            fm.beginTransaction()
                    .add(R.id.landing4_container, mMake, SwitchPanelEvent.MAKE)
                    .add(R.id.landing4_container, watch, SwitchPanelEvent.WATCH)
                    .hide(watch)
                    .commitNow();
        }
        if (mSaved == null) {
            // Added when its tab is first shown: its grid takes its columns from the width it
            // has at its first draw, and a hidden fragment has none.
            mSaved = new SavedFragment();
        }
        // A fresh autosaved list is made on every onReady and replaces any earlier one in Make's
        // child container.
        mAutosaved = new AutosavedScenesFragment();
        mMake.getChildFragmentManager().beginTransaction()
                .replace(R.id.landing_autosaved_cont, mAutosaved)
                .commitNow();

        // Runs after the commits above, so Make is attached when it is called.
        mMake.onReady();
        // Called whether or not Load has been added yet.
        mSaved.reload();
        showAutosaved();
    }

    private void showAutosaved() {
        // The autosaved container is hidden when nothing is autosaved, and the list is refreshed
        // either way.
        boolean any = SceneManager.getInstance().mAutosaver.hasAny();
        // requireView throws if Make has no view; this is reached only after onReady has committed
        // Make.
        mMake.requireView().findViewById(R.id.landing_autosaved_cont).setVisibility(any ? View.VISIBLE : View.GONE);
        mAutosaved.update();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start and unregistered in onStop, so events are handled only while
        // the screen is started.
        EventBus.getDefault().register(this);
        // Back from the editor: its autosaves are new.
        if (mAutosaved != null) {
            showAutosaved();
        } else {
            // Removing the runnable before posting keeps a single poll chain, including the one
            // that onCreate queued.
            mHandler.removeCallbacks(mWaitForReady);
            mHandler.post(mWaitForReady);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Disposing cancels a scene load in progress, and its doFinally then hides the progress
        // dialog.
        mDisposables.clear();
        // Polling pauses while stopped; onStart resumes it if start-up had not finished.
        mHandler.removeCallbacks(mWaitForReady);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mWaitForReady);
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSavedReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchPanel(SwitchPanelEvent event) {
        // No panel fragments exist before onReady, so switches are ignored until then.
        if (mMake == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Hides every fragment this activity's manager holds, whichever one was showing, so that
        // only the chosen panel is then shown.
        for (Fragment f : fm.getFragments()) {
            ft.hide(f);
        }
        // The first switch to Load adds it, and adding makes it visible, so no show is needed that
        // time.
        if (SwitchPanelEvent.LOAD.equals(event.what) && !mSaved.isAdded()) {
            ft.add(R.id.landing4_container, mSaved, SwitchPanelEvent.LOAD);
        } else {
            // Tags equal the SwitchPanelEvent constants, so event.what finds the panel directly.
            ft.show(fm.findFragmentByTag(event.what));
        }
        // commitNow applies the switch before the handler returns, so a quick second switch sees
        // the new state.
        ft.commitNow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenScene(OpenSceneEvent event) {
        // observeOn brings the outcome to the main thread, where either the editor is started or
        // the loading error is reported.
        SceneManager.getInstance().loadSceneAsync(event.mSceneFile.getPath())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> {
                    // Kept so that onStop can cancel the load; the progress dialog shows from
                    // subscription until doFinally hides it on success, error or cancel.
                    mDisposables.add(d);
                    showProgressDialog(R.string.loading);
                })
                .doFinally(this::hideProgressDialog)
                .subscribe(scene -> startActivity(new Intent(this, MainEditor.class)),
                        e -> SavedFragment.onLoadingError(this, e));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPackError(ExternalPack.PackError error) {
        // The faulty pack's name is placed into the localized message format.
        UIUtils.niceToast(String.format(Locale.getDefault(), getString(R.string.faulty_pack), error.mFaultyPack), UIUtils.TOAST_KIND.ERROR);
    }

    /**
     * The saved list's long press opens the activity's context menu with the row's position as
     * the view's tag.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The tag is cast to Integer, so every view given this context menu must carry its row
        // position as an Integer tag.
        mSaved.onCreateContextMenu(menu, (Integer) v.getTag());
    }
}

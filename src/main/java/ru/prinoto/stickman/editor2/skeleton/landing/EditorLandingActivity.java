/*
 * Landing screen of the item editor, hosting the saved slots, the templates and the
 * autosaved-items fragments and opening the chosen item in SkeletonActivity. Each way of opening
 * (a new item, a slot archive, a template or an autosaved file) runs a UnitDrawingScene
 * Completable on its assets IO scheduler and reports to one shared observer. That observer shows a
 * progress dialog, then starts SkeletonActivity on success or reports the error. Template and
 * autosave picks arrive as EventBus events, so the activity registers in onStart and unregisters
 * in onStop, where it also disposes pending work.
 */
package ru.prinoto.stickman.editor2.skeleton.landing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.lansatro.commons.utils.UIUtils;
import com.lansatro.fingerpaint.R;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.editor2.AppStatic;
import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.editor2.connections.CheckConnection;
import ru.prinoto.stickman.editor2.connections.SceneConnection;
import ru.prinoto.stickman.editor2.help.TipsList;
import ru.prinoto.stickman.editor2.skeleton.SkeletonActivity;
import ru.prinoto.stickman.editor2.skeleton.SlotsFragment;
import ru.prinoto.stickman.editor2.skeleton.model.ItemAutosaver;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;

public class EditorLandingActivity extends BaseActivity {

    private static final String TAG = "EditorLandingActivity";

    /**
     * Looked up from the layout in onCreate; onStart and onActivityResult use them without null
     * checks.
     */
    private SlotsFragment mSlots; private TemplatesFragment mTemplates; private AutosavedItemsFragment mAutosaved;
    /**
     * Holds the load and delete subscriptions; cleared in onStop.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * One observer is shared by every load, so each new subscription adds its own disposable and
     * shows the progress dialog again.
     */
    private CompletableObserver mDefaultObserver = new CompletableObserver() {
        @Override
        public void onSubscribe(@NonNull Disposable d) {
            mDisposables.add(d);
            showProgressDialog(R.string.loading);
        }

        @Override
        public void onError(@NonNull Throwable e) {
            hideProgressDialog();
            UIUtils.unknownError(e);
        }

        @Override
        public void onComplete() {
            hideProgressDialog();
            // The editor opens only after the scene has finished loading or creating.
            startActivity(new Intent(EditorLandingActivity.this, SkeletonActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calling finish() inside onCreate makes the system go straight to onDestroy, so onStart,
        // which uses the fragments, does not run.
        if (!CheckConnection.check()) {
            Log.w(TAG, "App is not ready");
            finish();
            return;
        }

        UIUtils.basicWindowSetup(this);

        setContentView(R.layout.items_editor_landing);

        // Slots
        mSlots = ((SlotsFragment) getSupportFragmentManager().findFragmentById(R.id.open_item_frag));
        mTemplates = ((TemplatesFragment) getSupportFragmentManager().findFragmentById(R.id.open_template_frag));
        mAutosaved = ((AutosavedItemsFragment) getSupportFragmentManager().findFragmentById(R.id.open_autosaved_frag));

        File mMainSlotsDir = new File(AppStatic.CUSTOM_ITEMS_DIR);
        File mPackSlotsDir = new File(AppStatic.CUSTOM_ITEMS_DIR_RO);
        // Clicks on empty slots are ignored; a click on an item opens it with SVG and a long click
        // opens it without.
        mSlots.setup(mMainSlotsDir, mPackSlotsDir, new SlotsFragment.OnSlotClickListener() {
            @Override
            public void onSlotClick(int slotNumber) {

            }

            @Override
            public void onSlotLongClick(int slotNumber) {

            }

            @Override
            public void onItemClick(int slotNumber, String fname) {
                // Item names are resolved against the slots fragment's own directory.
                openArchive(new File(mSlots.mInitDir, fname), true);
            }

            @Override
            public void onItemLongClick(int slotNumber, String fname, String empty) {
                openArchive(new File(mSlots.mInitDir, fname), false);
            }
        }, true);

        ((Button)findViewById(R.id.land_editor_new)).setOnClickListener(v -> {
            createNew();
        });
    }

    /**
     * Returns true so the long click is consumed and no normal click follows.
     */
    private boolean onDebugLoadLongClick(View v) {
        mSlots.debugLoadFrom();
        return true;
    }

    public void showHintMaybe() {
        // 1011 is the tip about recently autosaved items
        if (!TipsList.shouldShow(1011)) {
            return;
        }

        if (ItemAutosaver.hasAny()) {

            // By the time this runs, one second later, the activity may have stopped, so the
            // lifecycle is checked before a popup is attached to its window.
            Runnable r = () -> {
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }
                PopupWindow hint = new PopupWindow(this);
                View popupCont = LayoutInflater.from(this).inflate(R.layout.hint_popup, null);
                popupCont.setBackgroundResource(R.drawable.tip_asymmetric_left);
                TextView tv = popupCont.findViewById(R.id.hint_image);
                tv.setText(getString(R.string.hint_last_scenes));
                tv.setOnClickListener(v -> hint.dismiss());
                hint.setWidth((int) getResources().getDimension(R.dimen.hint_width));
                // The transparent background leaves only the layout's drawable visible, and
                // together with setOutsideTouchable a tap outside the popup dismisses it.
                hint.setBackgroundDrawable(new ColorDrawable(0));
                hint.setOutsideTouchable(true);
                hint.setContentView(popupCont);
                View anchor = findViewById(R.id.items_autosaved_container);
                // The same offset is used on both axes: for an anchor 400 px wide the popup
                // appears 200 px right of its left edge and 200 px below it.
                int off = anchor.getWidth() / 2;
                hint.showAsDropDown(anchor, off, off, Gravity.LEFT);
                // The tip counts as shown only once the popup is actually displayed.
                TipsList.onShown(1011);
            };
            // Called from onStart on the main thread, so this Handler posts to the main looper.
            new Handler().postDelayed(r, 1000);
        }
    }

    private void createNew() {
        UnitDrawingScene s = UnitDrawingScene.getInstance();
        // The new scene is created on the scene's IO scheduler and the observer is notified on the
        // main thread.
        s.createNew()
                .subscribeOn(s.assetsRepository().ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mDefaultObserver);
    }

    /**
     * withSVG is passed straight to the scene's loader; slot clicks, long clicks and autosave
     * events choose it.
     */
    private void openArchive(@Nonnull File archive, boolean withSVG) {
        UnitDrawingScene s = UnitDrawingScene.getInstance();
        Completable c = s.processLoad(archive, withSVG);
        c.subscribeOn(s.assetsRepository().ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mDefaultObserver);
    }

    public void openTemplate(String name) {
        UnitDrawingScene s = UnitDrawingScene.getInstance();
        Completable c = s.processLoadTemplate(name);
        c.subscribeOn(s.assetsRepository().ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mDefaultObserver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Slots are reloaded on each start so changes made in the editor show up on return.
        mSlots.reloadAllSlots();
        // The hint is only offered when the autosaved section is visible, since the popup anchors
        // to that container.
        if (checkAutosavedItems()) {
            showHintMaybe();
        }
        // Registration is paired with the unregister in onStop, so events are delivered only while
        // the activity is started.
        EventBus.getDefault().register(this);
    }

    /**
     * Shows or hides the autosaved section and refreshes its list when shown; the return value
     * tells whether any autosave exists.
     */
    private boolean checkAutosavedItems() {
        View cont = findViewById(R.id.items_autosaved_container);
        if (mAutosaved.hasAny()) {
            cont.setVisibility(View.VISIBLE);
            mAutosaved.update();
            return true;
        } else {
            cont.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing a running load means the shared observer won't start the editor after stop, so
        // the progress dialog is hidden here because no callback will hide it.
        mDisposables.clear();
        hideProgressDialog();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every returned result, whatever the request code, so templates and slots always
        // reflect the current purchase state.
        mTemplates.updatePurchaseState();
        mSlots.updatePurchasesState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenTemplateEvent e) {
        openTemplate(e.name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenItemEvent e) {
        openArchive(e.fileToOpen, true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The clicked view's tag must be set, because its string form becomes the name extra that
        // every menu item carries.
        Intent i = new Intent();
        i.putExtra("name", v.getTag().toString());
        // Item ids 0, 1, 2 and 4 are matched by the switch in onContextItemSelected.
        menu.add(0, 0, 0, getString(R.string.delete)).setIntent(i);
        menu.add(0, 1, 0, getString(R.string.copy)).setIntent(i);
        menu.add(0, 2, 0, getString(R.string.share)).setIntent(i);
        menu.add(0, 4, 0, getString(R.string.store_to_files)).setIntent(i);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        Intent i = item.getIntent();
        String slotName = i.getStringExtra("name");
        // Only the delete case produces a subscription; the other actions run synchronously.
        Disposable d = null;

        switch (item.getItemId()) {
            // Only delete runs asynchronously; the slots and the custom items of the cartoon's
            // chooser reload after the file is gone.
            case 0:
                d = mSlots.doDeleteByName(slotName)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> mSlots.onSlotChanged(slotName),
                                e -> UIUtils.unknownError(e)
                        );
                break;
            case 1:
                mSlots.copy(slotName);
                break;
            case 2:
                mSlots.share(slotName);
                break;
            case 4:
                mSlots.exportToExternal(slotName);
                break;
        }
        // The delete subscription is kept so onStop can cancel a delete still in flight.
        if (d != null) {
            mDisposables.add(d);
        }

        // Returns true for every id, so the selection is treated as handled.
        return true;
    }

    /**
     * Static so fragments can start the purchase flow with their own activity.
     */
    public static void purchase(Activity ctx) {
        SceneConnection.instance().purchase.launchPurchaseActivity(ctx);
    }
}

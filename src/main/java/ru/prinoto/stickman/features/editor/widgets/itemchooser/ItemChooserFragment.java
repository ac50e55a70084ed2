/*
 * Fragment that shows one list which switches between a packs adapter and an items adapter at the
 * ItemChooserPresenter's request. The presenter gets this view and both adapters in onStart and
 * drops them in onStop, and EventBus registration follows the same span, so events arrive only
 * while the fragment is started. Dialogs cover pack filtering, a debounced search and adding an
 * item over a frame range. A rewarded-ad flow is driven by EventBus events: a loaded ad opens a
 * rent offer, and a finished ad rents the pending item.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser;

import ads.RentedItems;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.events.RewardedAdFinishedEvent;
import com.lansatro.events.RewardedAdLoadedEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.InterstitialCallback;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.editor.events.UpdateEvent;
import ru.prinoto.stickman.features.editor.widgets.IUpdatable;
import ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter.ItemsAdapter;
import ru.prinoto.stickman.features.editor.widgets.itemchooser.packsadapter.PacksAdapter;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.ManifestUpdateEvent;
import ru.prinoto.stickman.units.manifest.Query;
import ru.prinoto.stickman.utils.IntentConnections;
import ru.prinoto.stickman.utils.analytics2.Analytics2;
import ru.prinoto.stickman.widgets.rangeops.VisualRangeOpsFragment;

public class ItemChooserFragment extends Fragment implements ItemChooserContract.View,
        IUpdatable {

    public static final String PACK_AD_SUBST = "~download";

    /**
     * Created in onCreate and shared by both adapters, so it lives as long as the fragment, not
     * its view.
     */
    public ItemChooserPresenter mPresenter;

    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private ItemsAdapter mItemsAdapter;
    private PacksAdapter mPacksAdapter;
    private RecyclerView mList;
    private Item mItemToRent;
    private Disposable mAdDisposable;
    private ProgressDialog mPd;

    /**
     * Logs and swallows IndexOutOfBoundsException during child layout instead of letting it
     * propagate, and turns off predictive item animations.
     */
    private static class CustomLayoutManager extends GridLayoutManager {

        CustomLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("ICF", "rec", e);
            }
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new ItemChooserPresenter();
        mItemsAdapter = new ItemsAdapter(requireActivity(), mPresenter);
        mPacksAdapter = new PacksAdapter(requireActivity(), mPresenter);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // No parent is passed, so layout_ attributes on the XML root are not applied.
        return inflater.inflate(R.layout.frag_lay_item_chooser2, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The RecyclerView is built in code and added to the container each time the view is
        // created.
        mList = new RecyclerView(requireActivity());
        FrameLayout frameLayout = view.findViewById(R.id.item_chooser_cont_items);
        frameLayout.addView(mList, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // A span count of 1 gives a single column.
        mList.setLayoutManager(new CustomLayoutManager(requireActivity(), 1));
    }

    @Override
    public void showPacksList() {
        mList.setAdapter(mPacksAdapter);
        // The packs adapter is told to refresh when it is swapped in; the items adapter is not.
        mPacksAdapter.notifyDataSetChanged();
    }

    @Override
    public void showItemsList() {
        mList.setAdapter(mItemsAdapter);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.onSetView(this, mItemsAdapter, mPacksAdapter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.onClearViews();
        EventBus.getDefault().unregister(this);
        // Drops any ad subscription still pending when the fragment stops.
        if (mAdDisposable != null) {
            mAdDisposable.dispose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws the items whenever an activity result comes back.
        mItemsAdapter.notifyDataSetChanged();
    }

    @Override
    public void showConfigDialog() {
        // Packs arrive asynchronously; the dialog is built on the main thread.
        mPresenter.getPacksPresenter().getPacks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::doShowConfigDialog);
    }

    private void doShowConfigDialog(Collection<String> all) {

        // Copied into a list so that positions in names, sel and the checked-item array all refer
        // to the same pack.
        final List<String> all2 = new ArrayList<>(all);
        String[] names = new String[all2.size()];
        for (int i=0; i<all2.size(); i++) {
            CharSequence ps = all2.get(i);
            names[i] = Manifest.getInstance().getPack(ps.toString()).translatePackName();
        }

        boolean[] sel = new boolean[all2.size()];
        // Packs in the last query start checked; with no last query, every box starts unchecked.
        Query lastQuery = mPresenter.getItemsPresenter().getLastQuery();
        if (lastQuery != null) {
            for (int i=0; i<all2.size(); i++) {
                sel[i] = lastQuery.contains(all2.get(i));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The listener does nothing; the checked state is read from the list view when OK is
        // pressed.
        builder.setTitle(R.string.choose_pack).setMultiChoiceItems(names, sel, (dialog, which, isChecked) -> {

        }).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            SparseBooleanArray boolArr = ((AlertDialog) dialog).getListView()
                    .getCheckedItemPositions();

            ArrayList<String> selectedPacks = new ArrayList<>();

            // The array can hold false entries, so each value is checked. Example: keys 0, 1, 2
            // with values true, false, true select packs 0 and 2.
            for (int i=0; i<boolArr.size(); i++) {
                if (boolArr.valueAt(i)) {
                   selectedPacks.add(all2.get(boolArr.keyAt(i)));
                }
            }

            // With nothing selected, the pack list is shown again instead of running an empty
            // query.
            if (selectedPacks.isEmpty()) {
                showPacksList();
            } else {
                Query query = new Query(selectedPacks.toArray(new String[0]));
                mPresenter.getItemsPresenter().query(query);
            }
        }).setNegativeButton(android.R.string.cancel, (dialog, which) -> {

        });
        builder.create().show();
    }

    private void onRentTimeout(Long n) throws Exception {
        Log.e("REVV", "TOO LONG");
        // A timeout is handled the same way as a failed ad load.
        onAdFailedToLoad();
    }

    @Override
    public void onUnavailableItemClicked(Item i) {
        startActivity(IntentConnections.purchase(requireActivity()));
    }

    private void onRewardedAdReady() {

        // The ad is ready, so the subscription held in mAdDisposable is no longer needed.
        if (mAdDisposable != null) {
            mAdDisposable.dispose();
        }

        Analytics2.event("rent_dialog_shown");

        // The positive button opens the purchase screen, and the negative one plays the rewarded
        // ad.
        MaterialDialog.Builder mb = new MaterialDialog.Builder(requireContext());
        mb.title(R.string.rented_caption);
        mb.positiveText(R.string.rented_unlock_all);
        mb.positiveColor(getResources().getColor(R.color.bright_green));
        mb.onPositive(((dialog, which) -> {
            startActivity(IntentConnections.purchase(requireActivity()));
        }));
        mb.negativeText(R.string.rented_offer);
        mb.negativeColor(getResources().getColor(R.color.bright_blue));
        mb.onNegative(((dialog, which) -> {
            doShowRewarded();
        }));
        mb.build().show();
    }

    private void doShowRewarded() {
        InterstitialCallback.showRewarded(requireActivity());
    }


    @Override
    public void onItemAdded(Item i) {
        EventBus.getDefault().post(new UpdateEvent());
    }

    @Override
    public void update() {
    }

    @Override
    public void onError(Throwable e) {
        UIUtils.unknownError(e);
    }

    public boolean onBackPressed() {
        // The back press is consumed only when the items list is shown and the items presenter
        // handles it.
        if (mList.getAdapter() == mPacksAdapter) {
            // Back press is not consumed in the pack list
            return false;
        }
        return mPresenter.getItemsPresenter().onBackPressed();
    }

    @Override
    public void showSearchDialog() {

        // The dialog has no buttons; queries come only from the text watcher.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        EditText editText = new EditText(getActivity());
        editText.addTextChangedListener(mOnSearchTextChangedListener);
        editText.setHint(R.string.search_hint);
        alert.setView(editText);
        alert.setTitle(R.string.search);
        AlertDialog ad = alert.create();

        ad.show();
    }

    @Override
    public void showAddItemOnRangeDialog(Item item) {
        Scene s = SceneManager.getInstance().getCurrentScene();

        VisualRangeOpsFragment f = VisualRangeOpsFragment.create(s,
                getString(R.string.range_add_on),
                "items");
        // The range starts at the current frame and ends five frames later. Example: at frame 3 it
        // is 3 to 8, with the frame count passed as the limit.
        f.setInitialRange(s.getCurrentIndex(), s.getCurrentIndex() + 5, s.getFramesNumber());
        f.setApplyCallback((i1, i2) -> {
            // The subscription is kept in mDisposables, and returning true reports that the range
            // was applied.
            Disposable d = mPresenter.addItemOnFrames(item, s.getFramesRange(i1, i2));
            mDisposables.add(d);
            return true;
        });
        f.show(getChildFragmentManager(), "add");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ManifestUpdateEvent event) {
        // A manifest change refreshes both adapters, whichever is shown.
        mItemsAdapter.notifyDataChanged();
        mPacksAdapter.notifyDataChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardedAdLoadedEvent event) {
        flipProgressDialog(false);
        // The progress dialog is closed before the rent offer appears.
        onRewardedAdReady();
    }

    private void onAdFailedToLoad() {
        flipProgressDialog(false);
        // When no ad is available, the purchase screen is opened instead.
        startActivity(IntentConnections.purchase(requireActivity()));
        Log.d("REVV", "rewarded failed to load");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardedAdFinishedEvent event) {
        Analytics2.event("rent_success");
        flipProgressDialog(false);
        // Rents only when an item is pending, then clears it so a later finished-ad event cannot
        // rent it again.
        if (mItemToRent != null) {
            RentedItems.rent(mItemToRent.makeFullName());
            UIUtils.niceToast(
                    String.format(getString(R.string.rented_success), 10),
                    UIUtils.TOAST_KIND.SUCCESS);
            mItemToRent = null;
        }
    }

    /**
     * Набор из показа/скрытия диалога пока грузится реклама
     * */

    private void flipProgressDialog(boolean show) {
        // Each show creates a new dialog. Cancelling it disposes the pending ad subscription, and
        // a hide before any show does nothing.
        if (show) {
            mPd = new ProgressDialog(requireActivity());
            mPd.setMessage(getString(R.string.loading));
            mPd.setCanceledOnTouchOutside(false);
            mPd.setOnCancelListener((dialog) -> {
                if (mAdDisposable != null) {
                    mAdDisposable.dispose();
                }
            });
            mPd.show();
        } else {
            if (mPd != null) {
                mPd.dismiss();
            }
        }
    }

    /**
     * Debounces search: each edit cancels the queued message 0 and schedules a new one 500 ms
     * later. Only text left unchanged for 500 ms reaches the presenter, so typing "cat" quickly
     * sends one query, "cat".
     */
    private final TextWatcher mOnSearchTextChangedListener = new TextWatcher() {

        final Handler mHandler = new Handler(message -> {
            mPresenter.getItemsPresenter().onSearchQuery(message.obj.toString());
            return true;
        });

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable query) {
            mHandler.removeMessages(0);
            Message m = mHandler.obtainMessage(0);
            // The text is copied to a String, since the Editable keeps changing after this call.
            m.obj = query.toString();
            mHandler.sendMessageDelayed(m, 500);
        }
    };

}

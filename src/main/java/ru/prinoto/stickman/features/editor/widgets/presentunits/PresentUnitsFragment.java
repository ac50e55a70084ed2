/*
 * Hosts the present-units list for the current frame and acts as the view of
 * PresentUnitsPresenter. The presenter is built in the constructor from the scene manager's
 * current frame, copy-paste buffer and manifest. The adapter is created in onCreateView, and the
 * RecyclerView with its drag helper in onViewCreated. The presenter is attached between onStart
 * and onStop. Presenter callbacks become EventBus events for the editor or adapter refreshes.
 */
package ru.prinoto.stickman.features.editor.widgets.presentunits;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatro.animation.R;
import com.lansatro.animation2.databinding.FragPresentUnitsBinding;
import com.lansatro.commons.utils.UIUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.CopyPasteBuffer;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.editor2.fingerpaint.states.StartDragListener;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.editor.widgets.IUpdatable;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.units.manifest.IManifest;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.utils.Crash;

public class PresentUnitsFragment extends Fragment implements IUpdatable,
        StartDragListener, PresentUnitsView {

    public TextView mCaption;
    private RecyclerView mList;
    private PresentUnitsAdapter mAdapter;
    private PresentUnitsPresenter mPresenter;
    private ItemTouchHelper mTouchHelper;

    public PresentUnitsFragment() {
        // The fetcher is a lambda evaluated on each call, so the presenter reads whichever frame
        // is current at that moment.
        SVPresenter.IFrameFetcher ff =
                () -> SceneManager.getInstance().getCurrentScene().currentFrame();
        CopyPasteBuffer cpBuffer = SceneManager.getInstance().mCPBuffer;
        IManifest manifest = Manifest.getInstance();

        setPresenter(new PresentUnitsPresenter(ff, AndroidSchedulers.mainThread(), cpBuffer, manifest));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragPresentUnitsBinding ui = FragPresentUnitsBinding.inflate(inflater);
        View v = ui.getRoot();
        // Returning true consumes every touch on the root, so touches do not pass through to views
        // beneath the fragment.
        v.setOnTouchListener((v1, event) -> true);
        mCaption = ui.unitPropsCaption;
        // The adapter needs mPresenter, which the constructor has already set.
        mAdapter = new PresentUnitsAdapter(mPresenter, this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        FrameLayout recycler_cont = view.findViewById(R.id.recycle_list_cont);
        // The RecyclerView is created in code and added into the layout's container, filling it.
        mList = new RecyclerView(requireActivity());
        recycler_cont.addView(mList, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mList.setAdapter(mAdapter);
        // The callback is given the adapter, which implements
        // UnitMoveCallback.ItemTouchHelperContract.
        ItemTouchHelper.Callback callback = new UnitMoveCallback(mAdapter);
        mTouchHelper = new ItemTouchHelper(callback);
        mTouchHelper.attachToRecyclerView(mList);
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        // Undo is committed before startDrag, so the recorded state comes before any row move.
        mPresenter.onBeforeDragging();

        mTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void update() {
        mAdapter.update();

        // The caption shows a 1-based frame index; for example, current index 0 is displayed as 1
        // after the frame label.
        String s = String.format(Locale.getDefault(), "%s %d", getString(R.string.frame),
                (mPresenter.scene().getCurrentIndex() + 1));
        mCaption.setText(s);
    }

    @Override
    public void setPresenter(PresentUnitsPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void notifyUnitsRearranged() {
        // RecyclerView rejects data-change notifications while it is computing a layout, so in
        // that case the refresh and redraw run after 300 ms. Otherwise the refresh is posted, and
        // redraw is requested immediately, ahead of it.
        if (mList.isComputingLayout()) {
            new Handler().postDelayed(() -> {
                mAdapter.notifyDataSetChanged();
                redraw();
            }, 300);
        } else {
            mList.post(mAdapter::notifyDataSetChanged);
            redraw();
        }
    }

    @Override
    public void onUndoCommitted() {
        // Tells the editor through EventBus that an undo point was committed before dragging.
        EventBus.getDefault().post(new MainEditor.OnUndoCommittedEvent());
    }

    @Override
    public void selectUnitByName(@Nonnull String unitToSelect) {
        EventBus.getDefault().post(new MainEditor.DoSelectUnitEvent(unitToSelect));
    }

    @Override
    public void onError(Throwable e) {
        // The error is both reported and shown to the user as an error toast.
        Crash.report(e);
        UIUtils.niceToast(R.string.error, UIUtils.TOAST_KIND.ERROR);
    }

    @Override
    public void redraw() {
        EventBus.getDefault().post(new MainEditor.RedrawRequestedEvent());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter holds this view only between onStart and onStop. Detaching also disposes
        // pending paste subscriptions, so their results are dropped.
        mPresenter.attachView(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.detachView();
    }

}

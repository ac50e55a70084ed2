/*
 * Shows the states list once both its view and its presenter exist. onViewCreated and setPresenter
 * each drop the adapter and call bindAdapter, in either order. bindAdapter then creates a
 * StatesAdapter, attaches a fresh ItemTouchHelper and loads the rows. Until then, update and
 * requestDrag do nothing.
 */
package ru.prinoto.stickman.editor2.fingerpaint.states;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatro.fingerpaint.R;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.fingerpaint.model.IStatesPresenter;

/**
 * The states (frames) panel of the finger-paint editor: a list of frame thumbnails that can be
 * selected, added, copied, deleted and reordered by dragging. It shows nothing until the
 * presenter is set.
 */
public class StatesFragment extends Fragment implements StartDragListener {

    private RecyclerView mList;
    private StatesAdapter mAdapter;
    private ItemTouchHelper mTouchHelper;
    private IStatesPresenter mPresenter;

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.states_list, container, false);
    }

    @Override
    public void onViewCreated(@Nonnull View view, @Nullable Bundle savedInstanceState) {
        mList = view.findViewById(R.id.recyclerView);
        mList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Cleared so a recreated view gets a new adapter on its new RecyclerView.
        mAdapter = null;
        bindAdapter();
    }

    public void setPresenter(@Nonnull IStatesPresenter presenter) {
        mPresenter = presenter;
        // A new presenter forces a new adapter bound to it.
        mAdapter = null;
        bindAdapter();
    }

    /**
     * Reloads the states from the presenter.
     */
    public void update() {
        if (mAdapter != null) {
            mAdapter.update();
        }
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        // Drag requests that come before binding are ignored.
        if (mTouchHelper != null) {
            mTouchHelper.startDrag(viewHolder);
        }
    }

    /**
     * Needs both the list view and the presenter, whichever comes last.
     */
    private void bindAdapter() {
        // Waits for both the view and the presenter; the mAdapter check keeps a second bind from
        // running when nothing was reset.
        if (mList == null || mPresenter == null || mAdapter != null) {
            return;
        }
        mAdapter = new StatesAdapter(requireContext(), mPresenter, this);
        mList.setAdapter(mAdapter);
        // Detaches the previous helper, so an old list view stops receiving drag handling.
        if (mTouchHelper != null) {
            mTouchHelper.attachToRecyclerView(null);
        }
        // The adapter is also the ItemTouchHelperContract, so moves and drag start and end reach
        // it directly.
        mTouchHelper = new ItemTouchHelper(new ItemMoveCallback(mAdapter));
        mTouchHelper.attachToRecyclerView(mList);
        // Fills the new list from the presenter at once.
        mAdapter.update();
    }
}

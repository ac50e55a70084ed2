/*
 * Sets up ItemTouchHelper for vertical drags only, with swipes and long-press drags turned off.
 * Each accepted move, and the start and end of each drag, goes on to the adapter contract. The
 * last row never takes part in a move.
 */
package ru.prinoto.stickman.editor2.fingerpaint.states;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import javax.annotation.Nonnull;

/**
 * Lets the states list reorder its rows by dragging them up and down; the drag is started from a
 * row's handle, not by a long press.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    /**
     * The adapter side of the drag: told about each move and about the dragged row.
     */
    public interface ItemTouchHelperContract {

        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(StatesAdapter.StateViewHolder myViewHolder);

        void onRowClear(StatesAdapter.StateViewHolder myViewHolder);
    }

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(@Nonnull ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Off, so a drag begins only when ItemTouchHelper.startDrag is called, as
        // StatesFragment.requestDrag does.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Up and down for dragging; 0 allows no swipe direction.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    /**
     * The last row is the "add state" button, so nothing is moved onto or from it.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        int last = recyclerView.getAdapter().getItemCount() - 1;
        // A refused move leaves the rows as they are: with 4 rows, row 3 never moves, and rows 0
        // to 2 can't be dropped onto index 3.
        if (viewHolder.getAdapterPosition() == last || target.getAdapterPosition() == last) {
            return false;
        }
        // Returning true tells ItemTouchHelper the move happened, so onRowMoved must already have
        // moved the adapter's data.
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper also calls this with the idle state when a drag ends; only a non-idle
        // state with a state row reaches onRowSelected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof StatesAdapter.StateViewHolder) {
            mAdapter.onRowSelected((StatesAdapter.StateViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after the base class resets the view, so the adapter's changes are not overwritten.
        if (viewHolder instanceof StatesAdapter.StateViewHolder) {
            mAdapter.onRowClear((StatesAdapter.StateViewHolder) viewHolder);
        }
    }
}

/*
 * Lets RecyclerView rows be dragged up or down and reports each step to an adapter through the
 * nested contract. Each move calls onRowMoved with source and target adapter positions, and
 * clearView then calls onDraggingFinished once the dragged view is released. Swipe and long-press
 * dragging are off, so drags begin only through ItemTouchHelper.startDrag.
 */
package ru.prinoto.stickman.features.editor.widgets.presentunits;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class UnitMoveCallback extends ItemTouchHelper.Callback {

  private final ItemTouchHelperContract mAdapter;

  public UnitMoveCallback(ItemTouchHelperContract adapter) {
    this.mAdapter = adapter;
  }

  @Override
  public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
    // Swipe flags are 0, so no swipe direction is allowed.
    return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
  }

  @Override
  public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
    mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
    // Returning true tells ItemTouchHelper the move happened, so the drag continues from the
    // target position.
    return true;
  }

  @Override
  public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
  }

  @Override
  public boolean isItemViewSwipeEnabled() {
    return false;
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return false;
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // The superclass resets the dragged view before the adapter hears that dragging ended.
    super.clearView(recyclerView, viewHolder);
    mAdapter.onDraggingFinished();
  }


  public interface ItemTouchHelperContract {

    void onRowMoved(int fromPosition, int toPosition);

    void onDraggingFinished();
  }
}

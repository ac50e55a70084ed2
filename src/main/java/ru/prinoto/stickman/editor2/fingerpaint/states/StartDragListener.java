/*
 * Lets a row ask its host to begin an ItemTouchHelper drag.
 */
package ru.prinoto.stickman.editor2.fingerpaint.states;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts dragging a list row, for example from its drag handle.
 */
public interface StartDragListener {

    void requestDrag(RecyclerView.ViewHolder viewHolder);

}

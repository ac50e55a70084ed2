/*
 * RecyclerView adapter for the editor's states strip: one row per frame state in sorted order,
 * plus a trailing null entry drawn as the add-state button. Tapping a row selects that state. A
 * long press opens copy and delete actions. Dragging the handle reorders rows and sends the new
 * weights to the presenter. Presenter operations are subscribed on the io scheduler and observed
 * on the main thread, then update() rebuilds the list from the presenter. Thumbnails load through
 * Glide from a string key built from the picture id and the state number.
 */
package ru.prinoto.stickman.editor2.fingerpaint.states;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bugsnag.android.Bugsnag;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.collect.Ordering;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.fingerpaint.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.fingerpaint.model.FrameState;
import ru.prinoto.stickman.editor2.fingerpaint.model.IStatesPresenter;
import ru.prinoto.stickman.editor2.images.TimestampSignature;

public class StatesAdapter extends RecyclerView.Adapter<StatesAdapter.StateViewHolder> implements
        ItemMoveCallback.ItemTouchHelperContract {

    private final Context mCtx;
    /**
     * Sorted snapshot of the presenter's states with a null appended last; it stays empty until
     * update() is called.
     */
    private final List<FrameState> mStates = new LinkedList<>();
    private final StartDragListener mStartDragListener;
    private final Map<Integer,Long> mTimestamps = new HashMap<>();

    private final IStatesPresenter mPresenter;

    private int dimColor;
    private int brightColor;
    /**
     * Glide signature fixed at construction, so thumbnails cached under an earlier adapter's
     * timestamp are not reused, while this adapter reuses its own.
     */
    long ts;

    private class ContextMenuListener implements View.OnCreateContextMenuListener {

        /**
         * Menu item ids matched in the click listener below.
         */
        final int COPY = 1;
        final int DELETE = 2;

        /**
         * The state number of the row that opened the menu, captured when the row is bound.
         */
        int state;
        ContextMenuListener(int state) {
            this.state = state;
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            contextMenu.add( 0, COPY, 0, R.string.copy );
            contextMenu.add( 0, DELETE, 0, R.string.delete );

            // A single listener serves both items by checking the id, and returns true to consume
            // the click.
            MenuItem.OnMenuItemClickListener listener = (menuItem) -> {
                if (menuItem.getItemId() == COPY) {
                    doCopy(state);
                }
                if (menuItem.getItemId() == DELETE) {
                    doDelete(state);
                }
                return true;
            };

            // The listener is attached after both items are added so that each of them gets it.
            for(int i=0; i<contextMenu.size(); i++) {
                contextMenu.getItem(i).setOnMenuItemClickListener(listener);
            }
        }
    }

    public StatesAdapter(Context ctx,
                         @Nonnull IStatesPresenter model,
                         StartDragListener startDragListener) {
        mCtx = ctx;
        this.mStartDragListener = startDragListener;

        mPresenter = model;

        dimColor = ctx.getResources().getColor(R.color.dark_grey_heavy_shade);
        brightColor = Color.WHITE;

        ts = System.currentTimeMillis();
    }

    public FrameState getItem(int pos) {
        return mStates.get(pos);
    }

    @Override
    public StateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.paint_select_state, parent, false);
        return new StateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StateViewHolder holder, int position) {
        FrameState state = getItem(position);

        // the trailing null item is the "add state" button
        if (state == null) {
            holder.image.setImageResource(R.drawable.add_state);
            holder.rowView.setBackgroundColor(dimColor);
            holder.image.setBackgroundColor(dimColor);
            holder.drag.setVisibility(View.INVISIBLE);
            holder.debug.setVisibility(View.GONE);
            // Holders are recycled, so a menu listener left from a state row is cleared on the add
            // row.
            holder.image.setOnCreateContextMenuListener(null);

            // The new state is selected and the list rebuilt on the main thread once the frame has
            // been created in the background.
            holder.image.setOnClickListener(view -> mPresenter.onCreateEmptyFrameRequested()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((s) -> {
                        update();
                        mPresenter.onStateSelected(s);
                        notifyDataSetChanged();
                    }, e -> UIUtils.unknownError(e)));

            return;
        }

        // The key is unique per picture and state, for example picture id 7 and state 2 give
        // bonestate:7+2.
        String key = "bonestate:" + mPresenter.getBonePicture().mId + "+" + state.state;

        Glide.with(mCtx).load(key)
                .apply( new RequestOptions().signature(new TimestampSignature(ts)) )
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .into(holder.image);

         boolean selected = mPresenter.getSelectedState() == state.state;

        // Only the selected row gets the bright background; the image itself is always bright.
        holder.rowView.setBackgroundColor(selected ? brightColor : dimColor);
        holder.image.setBackgroundColor(brightColor);

        // Every row is redrawn after selection so the highlight moves off the previously selected
        // row.
        holder.image.setOnClickListener(view -> {
            mPresenter.onStateSelected(state.state);
            notifyDataSetChanged();
        });

        holder.drag.setVisibility(View.VISIBLE);
        // ACTION_DOWN on the handle starts the drag; returning false leaves the event unconsumed.
        holder.drag.setOnTouchListener((View v, MotionEvent event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartDragListener.requestDrag(holder);
            }
            return false;
        });

        holder.image.setOnCreateContextMenuListener(new ContextMenuListener(state.state));
        holder.debug.setVisibility(View.GONE);
        holder.debug.setText(Integer.toString(state.state));
        holder.debug.setTextColor(selected ? dimColor : brightColor);
    }

    private void doDelete(int state) {
        // The toast shows the state 1-based, so deleting state 0 reports it as 1; the list is
        // rebuilt after the presenter has picked the next state.
        mPresenter.onDeleteStateRequested(state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            UIUtils.niceToast(String.format(Locale.getDefault(),
                    mCtx.getString(R.string.deleted_state), displayState(state)), UIUtils.TOAST_KIND.INFO);
            update();
        }, e->UIUtils.unknownError(e));
    }

    private void doCopy(int state) {
        // The toast names both the source and the new state, 1-based, after the list has been
        // rebuilt.
        mPresenter.onCopyFrameRequested(state).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    update();
                    UIUtils.niceToast(String.format(Locale.getDefault(),
                            mCtx.getString(R.string.copied_state), displayState(state),
                            displayState(s)), UIUtils.TOAST_KIND.INFO);
                }, e->UIUtils.unknownError(e));
    }

    @Override
    public int getItemCount() {
        return mStates.size();
    }

    @Override
    public void onRowMoved(int oldPosition, int newPosition) {
        // Adjacent swaps shift every row in between by one: moving position 0 to 2 in [A,B,C]
        // gives [B,C,A].
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(mStates, i, i + 1);
            }
        } else {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(mStates, i, i - 1);
            }
        }
        notifyItemMoved(oldPosition, newPosition);

        // Weights follow the new positions right away, so the presenter's order matches the list.
        mPresenter.onWeightsChanged(reassignWeights());
    }

    /**
     * Sets each state's weight to its list position, skipping the trailing "add" item.
     * @return copies of the reweighted states
     */
    private List<FrameState> reassignWeights() {
        // The loop stops before the last index, which is the null add row. cursor advances even on
        // a null entry, so weights stay equal to positions: [B,C,A,null] gives B=0, C=1, A=2. The
        // list's own entries are changed too, so the shown order matches without calling update().
        List<FrameState> changesList = new LinkedList<>();
        int cursor = 0;
        for (int i = 0; i < mStates.size() - 1; i++, cursor++) {
            FrameState state = mStates.get(i);

            if (state == null) {
                Bugsnag.notify(new IllegalStateException("state adapter " + i));
            } else {
                state.weight = cursor;

                changesList.add(new FrameState(state));
            }
        }
        return changesList;
    }

    @Override
    public void onRowSelected(StateViewHolder myViewHolder) {
    }

    @Override
    public void onRowClear(StateViewHolder myViewHolder) {
    }

    void update() {
        mStates.clear();
        // Sorted by FrameState's natural ordering before the add row is appended; the sort runs on
        // the presenter's list, which has no null.
        mStates.addAll(Ordering.natural().immutableSortedCopy(mPresenter.getFrameStates()));
        mStates.add(null);
        notifyDataSetChanged();
    }

    public static class StateViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        ImageView image;
        ImageView drag;
        TextView debug;
        public StateViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            image = (ImageView) itemView.findViewById(R.id.unit_state_elem_label);
            drag = (ImageView) itemView.findViewById(R.id.unit_state_elem_drag);
            debug = (TextView) itemView.findViewById(R.id.unit_state_elem_number_debug);
        }
    }

    /**
     * Turns a 0-based state number into the 1-based label shown to the user.
     */
    private static int displayState(int i) {
        return i + 1;
    }
}

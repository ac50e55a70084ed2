/*
 * Feeds a RecyclerView with the current frame's unit names, highest arrange value first, followed
 * by one extra paste button row. Unit rows show the manifest thumbnail and the unit number, and
 * dim units outside a latched structure. They forward clicks, long presses and drag starts to the
 * presenter or the host fragment. Drags reorder the local name list one row at a time. When
 * dragging ends, the list order is turned into new arrange weights and handed to the presenter.
 */
package ru.prinoto.stickman.features.editor.widgets.presentunits;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Ordering;
import com.lansatro.animation.R;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.pack.Pack;
import ru.prinoto.stickman.utils.Crash;

class PresentUnitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        UnitMoveCallback.ItemTouchHelperContract {
    private final PresentUnitsPresenter mPresenter;
    /**
     * Unit names in display order, where index 0 is the unit with the highest arrange value. The
     * list is rebuilt by update and reordered in place by onRowMoved.
     */
    List<String> mPresentUnits = new LinkedList<>();
    private final PresentUnitsFragment mHostFragment;

    public PresentUnitsAdapter(@Nonnull PresentUnitsPresenter presenter,
                               @Nonnull PresentUnitsFragment hostFragment) {
        mPresenter = presenter;
        mHostFragment = hostFragment;
    }

    void update() {
        mPresentUnits.clear();

        Collection<? extends Unit> units = mPresenter.getUnits();
        // Sorts by arrange value, descending. Example: units with arrange values 1, 5 and 3 are
        // listed in the order 5, 3, 1.
        List<? extends Unit> sorted = Ordering.from(Comparator.comparingInt(Unit::getArrange)).reverse().sortedCopy(units);
        ImmutableList<String> unitNames = FluentIterable.from(sorted).transform(Unit::getName).toList();
        mPresentUnits.addAll(unitNames);

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the list size is the extra row added by getItemCount. Type 3 marks
        // the paste button and type 0 marks a unit row.
        if (position == mPresentUnits.size()) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context ctx = mHostFragment.requireActivity();
        FrameLayout frame = new FrameLayout(ctx);
        frame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView.ViewHolder vh;

        if (viewType == 0) {
            View v = LayoutInflater.from(ctx).inflate(R.layout.unit_arrange_elem, viewGroup, false);
            vh = new UnitHolder(v);
        }
        else {
            // The paste button is placed in a full-width FrameLayout and centered there, and the
            // holder keeps a direct reference to the button.
            Button btn = (Button) LayoutInflater.from(ctx).inflate(R.layout.paste_unit_btn, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            frame.addView(btn, params);
            ButtonHolder holder = new ButtonHolder(frame);
            holder.mThumb = btn;
            vh = holder;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        int itemType = getItemViewType(position);
        if (itemType == 3) {
            ButtonHolder holder = (ButtonHolder) viewholder;
            // Enabled state and alpha are set on each bind. The button therefore reflects the
            // buffer only as of the last rebind, for example after update.
            boolean canPaste = mPresenter.hasAnythingToPaste();
            holder.mThumb.setEnabled(canPaste);
            holder.mThumb.setAlpha(canPaste ? 1f : 0.2f);
            holder.mThumb.setOnClickListener(v -> mPresenter.onPasteUnitRequested());
            return;
        }

        String unitName = mPresentUnits.get(position);
        Item item = Manifest.getInstance().findItemByFullName(unitName);
        String title = "";

        // With no manifest item for the name, the pack names are joined into a breadcrumb and the
        // error is reported. The row is then left unbound.
        if (item == null) {
            for (Pack pack : Manifest.getInstance().getPacks()) {
                title += pack.mName + " ";
            }
            Crash.breadcrumb(title);
            Crash.report(new IllegalStateException("no item " + unitName));
            return;
        }

        UnitHolder holder = (UnitHolder) viewholder;

        Glide.with(mHostFragment)
                .load("item:" + item.makeFullName())
                .transition(DrawableTransitionOptions.withCrossFade(100))
                .into(holder.image);

        holder.image.setBackgroundColor(Color.WHITE);
        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

        // The title stays empty when the number is not positive, so the drag button then shows no
        // text.
        int number = SceneHelper.getNumber(unitName);
        if (number > 0) {
            title = String.format(Locale.getDefault(), "%d", number);
        }
        holder.drag.setText(title);

        // While a latch exists, units outside the latched structure show at 0.2 alpha. All other
        // units show at full alpha.
        if (mPresenter.hasLatch()) {
            if (mPresenter.isInLatchedStructure(unitName)) {
                holder.image.setAlpha(1f);
            } else {
                holder.image.setAlpha(0.2f);
            }
        } else {
            holder.image.setAlpha(1f);
        }

        holder.image.setOnClickListener(v -> {
            mPresenter.onSelectionRequested(unitName);
        });
        holder.image.setOnLongClickListener(v -> {
            mPresenter.onFlipLatchUnitRequested(unitName);
            return true;
        });

        // The drag handle is hidden when there is only one unit, since there is nothing to
        // reorder. INVISIBLE keeps the handle's space in the row.
        holder.drag.setVisibility(mPresentUnits.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        // Only ACTION_DOWN starts a drag, through the fragment, which commits undo first.
        // Returning false leaves the touch unconsumed.
        holder.drag.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mHostFragment.requestDrag(holder);
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return mPresentUnits.size() + 1;
    }

    static class ButtonHolder extends RecyclerView.ViewHolder {
        Button mThumb;

        ButtonHolder(View v) {
            super(v);
        }
    }

    static class UnitHolder extends RecyclerView.ViewHolder {
        View rowView;
        ImageView image;
        Button drag;

        public UnitHolder(View view) {
            super(view);
            rowView = view;
            image = view.findViewById(R.id.unit_arrange_elem_label);
            drag = view.findViewById(R.id.unit_arrange_elem_drag);
        }
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        //paste button is the last item
        if (toPosition == mPresentUnits.size()) {
            // A drop onto the paste row returns without swapping or notifying, so the paste row
            // stays last.
            return;
        }
        // The dragged name moves by adjacent swaps, so the names between keep their order.
        // Example: moving from 0 to 2 on [a, b, c] swaps 0 with 1, then 1 with 2, giving [b, c,
        // a].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mPresentUnits, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mPresentUnits, i, i - 1);
            }
        }

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onDraggingFinished(){
        // Each weight is the reversed index, so the top row gets the largest value, matching the
        // descending sort in update. Example: [a, b, c] gives a=2, b=1, c=0. Names must be unique,
        // because duplicate keys make toMap throw.
        Function<String, Integer> newValues = unitName ->
                mPresentUnits.size() - 1 - mPresentUnits.indexOf(unitName);

        ImmutableMap<String, Integer> nvMap = FluentIterable.from(mPresentUnits).toMap(newValues);

        mPresenter.onUnitsRearranged(nvMap);
    }
}

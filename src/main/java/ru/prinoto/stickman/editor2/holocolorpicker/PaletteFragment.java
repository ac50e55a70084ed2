/*
 * Shows a grid of color swatches: saved custom colors first, then the built-in defaults, then a
 * final null entry drawn as a plus that asks for a color picker by posting ShowColorPickerEvent.
 * Custom colors live in the default SharedPreferences as a string set of decimal ints.
 * NewColorEvent and ColorDeletedEvent rewrite that set and make the adapter rebuild its list.
 * Tapping a swatch sets mCurrentColor, passes it to FingerPaint and posts a ColorEvent, and the
 * adapter draws the check mark by comparing each cell with mCurrentColor. Events arrive only
 * between onStart and onStop, and the column count and thumb size are set in onCreateView.
 */
package ru.prinoto.stickman.editor2.holocolorpicker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.fingerpaint.R;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.editor2.events.ColorDeletedEvent;
import ru.prinoto.stickman.editor2.events.ColorEvent;
import ru.prinoto.stickman.editor2.events.NewColorEvent;
import ru.prinoto.stickman.editor2.events.PaletteEvent;
import ru.prinoto.stickman.editor2.fingerpaint.FingerPaint;

public class PaletteFragment extends Fragment {

    /**
     * Shared with the adapter, whose constructor sets it to the first entry of the rebuilt list: a
     * saved custom color when any exist, else the first default.
     */
    public int mCurrentColor;

    public static final String EXTRA_COLOR_CREATED = "color_created";
    @Deprecated
    public static final String ACTION_COLOR_CREATED = "color_created_broadcast";

    private static final String CUSTOM_COLORS_PREFS = "custom_colors";

    private RecyclerView mGrid;

    /**
     * Static, so every instance shares it and the last onCreateView to run sets the size that all
     * bound cells use.
     */
    private static int THUMB_WIDTH = 1; // computed in onCreateView

    /**
     * Column count, which stays 2 in landscape and is recomputed from the screen width in
     * portrait.
     */
    private int FIXED_COUNT = 2;

    private boolean mNarrow = false; // read from the Palette_narrow attribute in onInflate

    /**
     * Resolved when the fragment is constructed, so the static context must already be set by
     * then; it is declared before mAdapter because the adapter constructor reads it.
     */
    private SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(StaticContextHolder.mCtx);

    private ColorAdapter mAdapter = new ColorAdapter();


	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
                          Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);

    	TypedArray cusAttrs = activity.obtainStyledAttributes(attrs, R.styleable.Palette);
    	// Narrow palettes use the narrow width dimension and square cells instead of cells two
    	// thirds as tall as they are wide.
    	mNarrow = cusAttrs.getBoolean(R.styleable.Palette_narrow, false);

	}

	public void setCurrentColor(int color) {
        mCurrentColor = color;
        // Rebinds every cell so the check mark moves to the new color.
        mAdapter.notifyDataSetChanged();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.palette, null);
        mGrid = new RecyclerView(requireActivity());
        final FrameLayout rvContainer = v.findViewById(R.id.rv_container);
        rvContainer.addView(mGrid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mGrid.setAdapter(mAdapter);

        int padding = (int) getResources().getDimension(R.dimen.palette_padding);
        if (!EnvUtils.isLandscape()) {
            // The result is truncated to an int, e.g. if scale(100) gave 300 on a 1080 wide
            // screen, 1080 / 300 = 3.6 gives 3 columns.
            FIXED_COUNT = (int) (ScrProps.screenWidth / ScrProps.scale(100));
        }

        // Palette width less padding on both sides, split per column, e.g. (400 - 2*10) / 3 = 126.
        THUMB_WIDTH = ((int) getResources().getDimension(mNarrow ? R.dimen.palette_width_narrow : R.dimen.palette_width)
                - padding*2) / FIXED_COUNT;
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), FIXED_COUNT);
        mGrid.setLayoutManager(mLayoutManager);
        return v;
	}

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PaletteEvent paletteEvent) {
        setCurrentColor(paletteEvent.color);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewColorEvent colorEvent) {
        int color = colorEvent.color;
        // A color value of 0 is ignored entirely.
        if (color == 0) return;

        // hasColor checks the whole list, defaults included, so choosing a default color does not
        // store a custom copy.
        if (!mAdapter.hasColor(color)) {
            // copy: the set returned by SharedPreferences must not be modified
            Set<String> set = new HashSet<String>(mPrefs.getStringSet(CUSTOM_COLORS_PREFS, new HashSet<String>()));
            // Stored as a signed decimal string, e.g. opaque red 0xFFFF0000 becomes "-65536",
            // which update reads back with Integer.parseInt.
            set.add(""+color);
            // commit writes synchronously, so the update that follows reads the new set.
            mPrefs.edit().putStringSet(CUSTOM_COLORS_PREFS, set).commit();
            mAdapter.update();

        }
        // The color is selected even when it was already in the list.
        mCurrentColor = color;
        EventBus.getDefault().post(new ColorEvent(mCurrentColor));
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ColorDeletedEvent colorDeletedEvent) {
        int color = colorDeletedEvent.color;

        Set<String> set = new HashSet<String>(mPrefs.getStringSet(CUSTOM_COLORS_PREFS, new HashSet<String>()));
        // Removing a default color leaves it in place, since update always adds the defaults
        // again.
        set.remove(""+color);
        mPrefs.edit().putStringSet(CUSTOM_COLORS_PREFS, set).commit();
        mAdapter.update();
        mAdapter.notifyDataSetChanged();
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

        ColorAdapter() {
            update();
            // update always adds the defaults, so index 0 exists even with no saved colors.
            mCurrentColor = mColors.get(0);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView mImg;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        private String[] mDefaultColors = new String[] {
            "#FF0000",
            "#FF0033",
            "#FF7AAF",
            "#FF6600",
            "#FF8B3D",
            "#FFAF7A",
            "#FFCC00",
            "#FFD83D",
            "#FFE47A",
            "#009900",
            "#00994D",
            "#00D600",
            "#00FFB3",
            "#00CCFF",
            "#7AE4FF",
            "#3D3DFF",
            "#0080FF",
            "#7A7AFF",
            "#9900FF",
            "#B13DFF",
            "#CA7AFF",
            "#111111",
            "#333333",
            "#525252",
            "#707070",
            "#C2C2C2",
            "#E0E0E0",
            "#FFFFFF",
        };

        /**
         * Holds boxed ints, with a trailing null that marks the plus cell.
         */
        private List<Integer> mColors = new LinkedList<Integer>();


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(getActivity());
            ColorAdapter.ViewHolder vh = new ColorAdapter.ViewHolder(view);
            vh.mImg = view;
            return vh;
        }


        @Override
        public void onBindViewHolder(ColorAdapter.ViewHolder holder, final int pos) {

            ImageView mImg = holder.mImg;
            // Views are reused, so each branch below sets its image again.
            mImg.setScaleType(ImageView.ScaleType.CENTER);

            Integer color = mColors.get(pos);

            // The plus cell gets no minimum size here.
            if (color == null) {
                mImg.setImageResource(R.drawable.small_plus);
                mImg.setBackgroundColor(Color.BLACK);
            } else {
                mImg.setBackgroundColor(color);

                // Unboxes the list entry and compares the ARGB values.
                if (mCurrentColor == color) {
                    mImg.setImageResource(R.drawable.color_selected);
                } else {
                    mImg.setImageBitmap(null);
                }

                mImg.setMinimumWidth(THUMB_WIDTH);
                // E.g. a thumb width of 126 gives a height of 126 when narrow and 84 otherwise.
                mImg.setMinimumHeight(mNarrow ? THUMB_WIDTH : (THUMB_WIDTH * 2 / 3));
            }

            mImg.setOnClickListener(view -> {

                // Reads the entry at the position captured when the cell was bound.
                Integer c = mColors.get(pos);

                if (c == null) {
                    EventBus.getDefault().post(new ShowColorPickerEvent());
                } else {
                    mCurrentColor = c;
                    FingerPaint.broadcastColorSelected(mCurrentColor);
                    EventBus.getDefault().post(new ColorEvent(mCurrentColor));
                    mAdapter.notifyDataSetChanged();
                }
            });

            mImg.setOnLongClickListener(view -> {
                // Posts the currently selected color, not this cell's color, and the deletion
                // handler above consumes it.
                EventBus.getDefault().post(new ColorDeletedEvent(mCurrentColor));
                return true;
            });

        }

        /**
         * Rebuilds the whole list; custom colors follow the iteration order of the stored set, not
         * the order they were added.
         */
        private void update() {
            mColors = new LinkedList<>();
            for (String i : mPrefs.getStringSet(CUSTOM_COLORS_PREFS, new HashSet<String>())) {
                mColors.add(Integer.parseInt(i));
            }
            for (String color : mDefaultColors) {
                mColors.add(Color.parseColor(color));
            }
            mColors.add(null);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mColors.size();
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        boolean hasColor(int c) {
            // contains boxes c and matches entries with equals, so the null entry never matches.
            return mColors.contains(c);
        }

    }

    /**
     * Carries no data; posting it just signals that the plus cell was tapped.
     */
    public static class ShowColorPickerEvent { }
}

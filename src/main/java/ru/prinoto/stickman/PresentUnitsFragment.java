/*
 * Shows the objects on the current frame of a scene as a scrollable strip, with a paste button
 * first and an add button last. `init` stores the scene, rebuilds the adapter's list and refreshes
 * the frame caption; the adapter reads `mScene` and `frame()` from the enclosing fragment. Taps
 * and long presses on a unit post a `DoSelectUnitEvent` on the default EventBus. The button rows
 * call `setBackground`, `insertItem` or `pasteUnit` on the hosting `MainActivity2`, so the
 * fragment must be attached to that activity.
 */
package ru.prinoto.stickman;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.inject.internal.Preconditions;
import com.lansatro.animation.R;
import com.lansatro.commons.utils.EnvUtils;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

import roboguice.fragment.RoboFragment;

import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Manifest;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.Unit;

public class PresentUnitsFragment extends RoboFragment {

    private TextView mCaption;

    /**
     * Each row is either a unit's full name or one of the alias strings, and the alias decides
     * which button a row shows.
     */
    private class UnitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final String BG_ALIAS = "_bg";
        private static final String ADD_ALIAS = "_add";
        private static final String PASTE_ALIAS = "_paste";

        LinkedList<String> mPresentUnits = new LinkedList<>();

        /**
         * The list is left empty when there is no scene or the current frame is outside the
         * scene's selected range, so the strip then shows nothing. Units whose names the Manifest
         * cannot resolve are skipped, so every unit row has a catalogue item to draw.
         */
        void update() {
            mPresentUnits.clear();
            if (mScene != null && mScene.selectedRange().contains(frame())) {
                mPresentUnits.add(PASTE_ALIAS);
                for (Unit u : frame().getUnits()) {
                    if (null != Manifest.getInstance().findItemByFullName(u.getName())) {
                        mPresentUnits.add(u.getName());
                    }
                }
                mPresentUnits.add(ADD_ALIAS);

                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Maps a row to its view type: 2 for add, 1 for background, 3 for paste, 0 for a unit
            // name. A unit named exactly like an alias would be treated as that button.
            return "_add".equals(mPresentUnits.get(position)) ? 2 : "_bg".equals(mPresentUnits.get(position)) ? 1 : "_paste".equals(mPresentUnits.get(position)) ? 3 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout frame = new FrameLayout(requireActivity());
            frame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Every non-zero type gets a text button with an icon above the text; only type 0 gets
            // a thumbnail with a lock overlay.
            if (viewType != 0) {
                Button add = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.sidebar_btn, null);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                frame.addView(add, lp);

                add.setPadding(0, 10, 0, 10);

                final Bitmap b;
                if (viewType == 1) {
                    add.setText(getString(R.string.background));
                    b = BitmapFactory.decodeResource(getResources(), R.drawable.props_bg);
                } else if (viewType == 3) {
                    add.setText(getString(R.string.paste_unit));
                    b = BitmapFactory.decodeResource(getResources(), R.drawable.props_paste);
                } else {
                    add.setText("");
                    b = BitmapFactory.decodeResource(getResources(), R.drawable.props_add);
                }
                BitmapDrawable bd = new BitmapDrawable(getResources(), b);
                // `setCompoundDrawables` draws nothing unless bounds are set, so the bounds are
                // taken from the decoded bitmap's own size.
                bd.setBounds(0, 0, b.getWidth(), b.getHeight());
                add.setCompoundDrawables(null, bd, null, null);

                ButtonHolder sh = new ButtonHolder(frame);
                sh.mThumb = add;
                return sh;
            } else {
                ImageView thumb = new ImageView(getActivity());
                thumb.setScaleType(ImageView.ScaleType.FIT_XY);

                // The thumbnail is a fixed square taken from `item_thumb_size`, and the lock
                // overlay below reuses the same layout params so it covers exactly the same area.
                int size = (int) getResources().getDimension(R.dimen.item_thumb_size);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
                lp.gravity = Gravity.CENTER;
                frame.addView(thumb, lp);

                frame.setPadding(5, 5, 5, 5);

                ImageView lock = new ImageView(getActivity());
                lock.setImageResource(R.drawable.small_lock);

                lock.setBackgroundColor(getResources().getColor(com.lansatro.newvp.R.color.dark_grey_shade));
                lock.setScaleType(ImageView.ScaleType.CENTER);
                lock.setClickable(false);
                lock.setFocusable(false);

                // Added after the thumbnail, so it is drawn on top of it. Because it is not
                // clickable, taps still reach the thumbnail underneath.
                frame.addView(lock, lp);

                UnitHolder uh = new UnitHolder(frame);
                uh.mThumb = thumb;
                uh.mLock = lock;
                return uh;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            final String unitName = mPresentUnits.get(pos);
            final MainActivity2 ma = (MainActivity2) PresentUnitsFragment.this.getActivity();

            switch (getItemViewType(pos)) {
                case 1:
                    ((ButtonHolder) holder).mThumb.setOnClickListener(v -> ma.setBackground());
                    break;
                case 2:
                    ((ButtonHolder) holder).mThumb.setOnClickListener(v -> ma.insertItem());
                    break;
                case 3:
                    ButtonHolder sh = ((ButtonHolder) holder);
                    // The paste button is disabled and drawn at 20% opacity while `SceneManager`
                    // holds nothing to paste. This state is only recomputed when the row is bound
                    // again.
                    boolean hasUnitToPaste = SceneManager.getInstance().hasUnitToPaste();
                    sh.mThumb.setEnabled(hasUnitToPaste);
                    sh.mThumb.setAlpha(hasUnitToPaste ? 1 : 0.2f);

                    ((ButtonHolder) holder).mThumb.setOnClickListener(v -> ma.pasteUnit());
                    break;
                default:
                    Manifest.Item item = Manifest.getInstance().findItemByFullName(unitName);
                    UnitHolder uh = (UnitHolder) holder;
                    if (item == null) {
                        Log.e("PresentUnitsFragment", "Error: not item " + unitName);
                        return;
                    }

                    Glide.with(PresentUnitsFragment.this)
                            .load("item:" + item.makeFullName())
                            .transition(DrawableTransitionOptions.withCrossFade(100))
                            .into(uh.mThumb);

                    uh.mThumb.setBackgroundColor(Color.WHITE);
                    uh.mThumb.setScaleType(ImageView.ScaleType.FIT_XY);

                    // A lock is shown on every unit except the locked one, and only while some
                    // unit is locked. The value is captured here, so the click handler acts on the
                    // state at bind time.
                    final boolean showLock = mScene.lockedUnit().has() && !mScene.lockedUnit().isLockedOn(unitName);
                    uh.mLock.setVisibility(showLock ? View.VISIBLE : View.INVISIBLE);

                    uh.mThumb.setOnClickListener(v -> {
                        // Tapping a unit that shows a lock clears the lock before selecting it.
                        if (showLock) {
                            mScene.lockedUnit().clear();
                        }
                        EventBus.getDefault().post(new MainActivity2.DoSelectUnitEvent(unitName));
                    });

                    // A long press locks onto the unit and selects whatever name `lockOnUnit`
                    // returns. Returning true consumes the press, so the click handler does not
                    // also run.
                    uh.mThumb.setOnLongClickListener(v -> {
                        Preconditions.checkNotNull(frame().findUnitByExactName(unitName));
                        String lockedUnit = frame().lockOnUnit(unitName);
                        EventBus.getDefault().post(new MainActivity2.DoSelectUnitEvent(lockedUnit));
                        return true;
                    });
                    break;
            }

        }

        @Override
        public int getItemCount() {
            return mPresentUnits.size();
        }

        public class ButtonHolder extends RecyclerView.ViewHolder {

            Button mThumb;

            public ButtonHolder(View view) {
                super(view);
            }

        }

        public class UnitHolder extends RecyclerView.ViewHolder {

            ImageView mThumb;
            ImageView mLock;

            public UnitHolder(View view) {
                super(view);
            }

        }

    }

    private UnitsAdapter mAdapter = new UnitsAdapter();
    private Scene mScene;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_present_units, null);
        // no events
        v.setOnTouchListener((view, event) -> true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FrameLayout rc = view.findViewById(R.id.recycle_list_cont);
        RecyclerView rv = new RecyclerView(getActivity());
        rc.addView(rv, new FrameLayout.LayoutParams(-1, -1));
        // The list runs vertically in landscape and horizontally in portrait.
        rv.setLayoutManager(new LinearLayoutManager(getActivity(),
                EnvUtils.isLandscape(getActivity()) ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(mAdapter);
        mCaption = view.findViewById(R.id.unit_props_caption);
    }

    /**
     * Can be called before the view exists. The list is still rebuilt, and the caption is skipped
     * while `mCaption` is null.
     */
    public void init(Scene scene) {
        mScene = scene;
        mAdapter.update();

        if (mCaption != null) {
            // The index is zero-based, so index 0 is shown as "Frame 1".
            mCaption.setText(getString(R.string.frame) + " " + (mScene.getCurrentIndex() + 1));
        }
    }

    /**
     * Throws if called before `init` has set a scene. `update` checks `mScene` first.
     */
    private Frame frame() {
        return mScene.currentFrame();
    }

}

/*
 * Dialog that lists the ".clip" files in the app-private "clips" directory, oldest first, and lets
 * the user toggle each one's inclusion by long-pressing it. Included rows are shown green. The
 * selection starts as a copy of the UnitDrawingScene singleton's mClipsToInclude; this code never
 * writes back to the scene. Instead, Apply posts the selected names on the default EventBus and
 * dismisses the dialog. The directory listing is mapped and sorted on an io scheduler and
 * delivered on the main thread, and the subscription is disposed in onStop.
 */
package ru.prinoto.stickman.editor2.skeleton.clips;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.lansatro.commons.utils.RxUtils;
import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.fingerpaint.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;

public class EmbedClipsFragment extends DialogFragment {

    private RecyclerView mGrid;
    private ClipsAdapter mClipsAdapter = new ClipsAdapter();
    private CompositeDisposable mDisposables = new CompositeDisposable();
    private Button mApply;

    /**
     * Resolved once, when the class loads, from StaticContextHolder.mCtx; getDir creates the
     * directory if it is absent. CustomUnitIO also looks up clip files here.
     */
    public static File mInitDir = StaticContextHolder.mCtx
            .getDir("clips", Context.MODE_PRIVATE);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null root, so the container passed in is not used and the layout's root
        // params are not applied.
        return LayoutInflater.from(getActivity()).inflate(R.layout.embed_clips_dialog, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        mApply = view.findViewById(R.id.clips_apply);
        mApply.setOnClickListener(v -> {
            apply();
        });


        // The list view is built in code rather than in the layout, then added to rv_container so
        // it fills it.
        mGrid = new RecyclerView(requireActivity());
        mGrid.setBackgroundColor(getResources().getColor(R.color.medium_grey));
        mGrid.setAdapter(mClipsAdapter);
        mGrid.setAdapter(mClipsAdapter);
        mGrid.setLayoutManager(new LinearLayoutManager(getActivity()));

        FrameLayout container = (FrameLayout) view.findViewById(R.id.rv_container);
        container.addView(mGrid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Runs after the adapter is attached, so the notifyDataSetChanged fired when loading
        // finishes reaches this RecyclerView.
        mClipsAdapter.update();
    }

    private void apply() {
        // The event carries the adapter's own list object, not a copy. State-loss dismissal lets
        // the dialog close even if the activity has already saved its state.
        EventBus.getDefault().post(new EmbedClipsEvent(mClipsAdapter.mClipsToInclude));
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a listing that is still in flight, so its result is not delivered to a stopped
        // dialog.
        mDisposables.dispose();
    }

    /**
     * Holds only the row's text view, which onCreateViewHolder looks up and stores.
     */
    class ClipViewHolder extends RecyclerView.ViewHolder {

        TextView mTextView;

        ClipViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Backs the list with mAvailableFreeClips for the rows and mClipsToInclude for the selection;
     * long-press handlers change the selection and redraw.
     */
    private class ClipsAdapter extends RecyclerView.Adapter<ClipViewHolder> {

        private class Element {
            File mFile;
            String mDisplayName;
            boolean mIncluded;

            Element(File f, String displayName, boolean included) {
                mFile = f;
                mDisplayName = displayName;
                mIncluded = included;
            }
        }

        /**
         * Rows in display order, oldest file first; each update clears it and refills it.
         */
        List<Element> mAvailableFreeClips = Collections.synchronizedList(new LinkedList<>());

        // edited locally as a snapshot of the scene's list
        List<String> mClipsToInclude = new LinkedList<>();

        /**
         * Resets both lists, then re-seeds the selection from the scene. The directory is listed
         * when this method is called; mapping and sorting run on an io thread. For example, the
         * file "walk.clip" becomes the row "walk", included if "walk" is already in the scene's
         * list.
         */
        void update() {
            Preconditions.checkNotNull(mInitDir);

            mAvailableFreeClips.clear();
            mClipsToInclude.clear();
            mClipsToInclude.addAll(UnitDrawingScene.getInstance().mClipsToInclude);

            Disposable d = RxUtils.maybeOfNullable(
                    mInitDir.listFiles((dir, filename) -> filename.endsWith(".clip")))
                    .subscribeOn(Schedulers.io())
                    .flattenAsObservable(files -> Arrays.asList(files))
                    .map(f -> {
                        // replace removes every ".clip" occurrence in the name, not only the
                        // suffix.
                        String name = f.getName().replace(".clip", "");
                        return new Element(f, name, isIncluded(name));
                    })
                    .toSortedList((e1, e2) -> Long.compare(e1.mFile.lastModified(), e2.mFile.lastModified()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(l -> {
                        // Added on the main thread, after the earlier clear, then the whole list
                        // is redrawn.
                        mAvailableFreeClips.addAll(l);
                        notifyDataSetChanged();
                    }, e -> e.printStackTrace());
            mDisposables.add(d);
        }

        /**
         * Matches on display name only, so membership ignores which directory the file is in.
         */
        boolean isIncluded(String displayName) {
            return mClipsToInclude.contains(displayName);
        }
        /**
         * Adds the name if absent and removes it if present; it always returns true. For example,
         * with ["walk"], flipping "walk" gives [] and flipping "run" gives ["walk", "run"].
         */
        boolean flipIncluded(Element e) {
            String name = e.mDisplayName;
            if (mClipsToInclude.contains(name)) {
                mClipsToInclude.remove(name);
            } else {
                mClipsToInclude.add(name);
            }
            return true;
        }

        @Override
        public ClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each row is given the fixed clips_width dimension as its width, and its height
                // wraps the content.
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams((int)
                        getResources().getDimension(R.dimen.clips_width),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                View v = LayoutInflater.from(EmbedClipsFragment.this.getActivity()).inflate(R.layout.clips_item, null);
                v.setLayoutParams(lp);

                ClipViewHolder vh = new ClipViewHolder(v);
                vh.mTextView = (TextView) v.findViewById(R.id.clips_item);

                return vh;
        }

        @Override
        public void onBindViewHolder(ClipViewHolder holder, int position) {
            Element e = mAvailableFreeClips.get(position);
            // Numbers rows from 1, e.g. position 0 with name "walk" shows "1: walk".
            holder.mTextView.setText(String.format(Locale.getDefault(), "%d: %s", position + 1, e.mDisplayName));
            holder.mTextView.setBackgroundColor(isIncluded(e.mDisplayName) ? Color.GREEN: Color.TRANSPARENT);
            // Redraws every row after a toggle, so the green highlight follows the new selection.
            holder.mTextView.setOnLongClickListener(v -> {
                flipIncluded(e);
                notifyDataSetChanged();
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return mAvailableFreeClips.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so an id does not stay with a clip if the rows reorder.
            return position;
        }

    }

    /**
     * Event holding the clip display names chosen in the dialog.
     */
    public static class EmbedClipsEvent {
        public final List<String> mClips;
        public EmbedClipsEvent(List<String> clipsToEmbed) {
            mClips = clipsToEmbed;
        }
    }
}

/*
 * Shows the autosaved items as a vertical list of thumbnails and reopens one when it is tapped.
 * The fragment builds its RecyclerView in code inside the inflated container, and update() lists
 * the autosave directory off the main thread and hands the sorted files to the adapter. Each bound
 * row loads its thumbnail through Glide, and a click posts an OpenItemEvent on the default
 * EventBus for the hosting activity to handle. Pending listing work is held in one
 * CompositeDisposable and disposed in onStop.
 */
package ru.prinoto.stickman.editor2.skeleton.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lansatro.commons.utils.RxUtils;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.fingerpaint.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.images.TimestampSignature;
import ru.prinoto.stickman.editor2.skeleton.model.ItemAutosaver;

public class AutosavedItemsFragment extends Fragment {

    /**
     * Created in onViewCreated; update() dereferences it, so update() can only run once the view
     * exists.
     */
    private AutosavedAdapter mAdapter;
    /**
     * clear() in onStop disposes the pending listings but leaves the container usable, so update()
     * calls after a restart can still add to it.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.autosaved_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mAdapter = new AutosavedAdapter();
        // The list is built in code and added to the rv_container view from the layout, filling it
        // in both directions.
        RecyclerView mRvAutosaved = new RecyclerView(requireActivity());
        ((ViewManager)view.findViewById(R.id.rv_container)).addView(mRvAutosaved, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mRvAutosaved.setAdapter(mAdapter);
        mRvAutosaved.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));
        // Loads the first listing as soon as the list is attached.
        update();
    }

    /**
     * Delegates to the static check, so it works before the view or the adapter exists.
     */
    public boolean hasAny() {
        return ItemAutosaver.hasAny();
    }

    /**
     * Each call starts a new listing and keeps its subscription so onStop can cancel it.
     */
    public void update() {
        Disposable d = mAdapter.update( ItemAutosaver.getDir(requireContext()));
        mDisposables.add(d);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing here stops a listing that finishes after onStop from changing the adapter.
        mDisposables.clear();
    }

    private class AutosavedAdapter extends RecyclerView.Adapter<AutosavedAdapter.ViewHolder> {

        /**
         * Changed only inside the subscriber, which runs on the main thread, the same thread that
         * reads it during binding.
         */
        List<File> mFiles = new LinkedList<>();

        /**
         * Lists the .ati files of srcDir on the io scheduler and applies the result on the main
         * thread; success replaces the rows, errors go to UIUtils.unknownError, and the completion
         * branch empties the list.
         */
        Disposable update(@Nonnull File srcDir) {
            return RxUtils.maybeOfNullable(
                    srcDir.listFiles((dir, name) -> name.endsWith(".ati")))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(files -> {
                        mFiles.clear();
                        // Guava's immutableSortedCopy sorts a copy, and reverse() flips
                        // FILE_ORDERING: if that ordering puts file a before b, the rows show b
                        // then a.
                        mFiles.addAll(ItemAutosaver.FILE_ORDERING.reverse()
                                .immutableSortedCopy(Arrays.asList(files)));
                        notifyDataSetChanged();
                    }, e -> UIUtils.unknownError(e), () -> {
                        mFiles.clear();
                        notifyDataSetChanged();
                    });

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.autosaved_item_slot, null);
            ViewHolder vh = new ViewHolder(view);
            vh.mThumb = view.findViewById(R.id.autosaved_slot);
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            File item = getItem(position);
            // The file is captured for each bind, so a recycled holder's listener opens the file
            // that is bound to it now.
            holder.mThumb.setOnClickListener( v -> {
                EventBus.getDefault().post(new OpenItemEvent(item));
            });

            // The signature built from the file is part of Glide's cache key, so a different
            // signature for the same path misses the cached thumbnail; the new image fades in over
            // 100 ms.
            Glide.with(requireContext())
                    .load("fitem:" + item.getAbsolutePath())
                    .apply(new RequestOptions().signature(new TimestampSignature(item)))
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .into(holder.mThumb);
        }

        @Override
        public int getItemCount() {
            return mFiles.size();
        }

        File getItem(int pos) {
            return mFiles.get(pos);
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView mThumb;

            ViewHolder(View itemView) {
                super(itemView);
            }

        }
    }

}

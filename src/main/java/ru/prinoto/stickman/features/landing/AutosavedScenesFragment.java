/*
 * Fragment that lists autosaved scenes as a vertical list of thumbnails; tapping one posts an
 * OpenSceneEvent with its file on the default EventBus. update lists the ".ats" files of the
 * autosave folder on an io thread, sorts them and swaps them into the adapter on the main thread.
 * The subscription is kept in a CompositeDisposable that onStop clears. The RecyclerView is built
 * in code and added to the inflated container, and each thumbnail is loaded by Glide from an
 * "autosaved:" string model with a signature built from the file.
 */
package ru.prinoto.stickman.features.landing;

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
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.RxUtils;
import com.lansatro.commons.utils.UIUtils;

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

import ru.prinoto.stickman.data.SceneAutosaver;
import ru.prinoto.stickman.editor2.images.TimestampSignature;
import ru.prinoto.stickman.editor2.skeleton.model.ItemAutosaver;
import ru.prinoto.stickman.features.landing.events.OpenSceneEvent;

public class AutosavedScenesFragment extends Fragment {

    /**
     * Assigned in onViewCreated, which update needs: calling update before then throws
     * NullPointerException.
     */
    private AutosavedAdapter mAdapter;

    /**
     * clear, unlike dispose, cancels pending loads but leaves the container usable, so update
     * calls after onStop still get tracked.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.empty_rv_contaier, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.setBackgroundResource(R.drawable.bottom_pane_left);

        mAdapter = new AutosavedAdapter();

        RecyclerView rv = new RecyclerView(requireActivity());
        // The cast needs rv_container to be a ViewManager, which every ViewGroup is.
        ViewManager rvContainer = (ViewManager) view.findViewById(R.id.rv_container);
        rvContainer.addView(rv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rv.setAdapter(mAdapter);
        rv.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));

        update();
    }

    public void update() {
        // Each call adds one more subscription, and all of them stay until onStop. Overlapping
        // calls each replace the list when they finish, so the last to finish wins.
        Disposable disposable = mAdapter.update(SceneAutosaver.getDir());
        mDisposables.add(disposable);
    }

    @Override
    public void onStop() {
        super.onStop();
        mDisposables.clear();
    }

    private class AutosavedAdapter extends RecyclerView.Adapter<AutosavedAdapter.ViewHolder> {

        List<File> mFiles = new LinkedList<>();


        Disposable update(@Nonnull File dir) {
             // File.listFiles returns null when the folder can't be listed. The completion branch,
             // which runs when no array is emitted, then empties the list.
             return RxUtils.maybeOfNullable(dir.listFiles((dir1, name) -> name.endsWith(".ats")))
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(files -> {
                        mFiles.clear();
                        // Sorted by ItemAutosaver.FILE_ORDERING in reverse, and the adapter's list
                        // is replaced as a whole.
                        mFiles.addAll(ItemAutosaver.FILE_ORDERING.reverse().immutableSortedCopy(Arrays.asList(files)));
                        // A full refresh is signalled because every item may have changed
                        // position.
                        notifyDataSetChanged();
                    }, e -> {
                        // On failure the previous list stays on screen.
                        UIUtils.unknownError(e);
                     }, () -> {
                        mFiles.clear();
                        notifyDataSetChanged();
                     });
        }


        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(AutosavedScenesFragment.this.getActivity());
            // With a null parent, the root's layout params in autosaved_item_slot are not applied.
            View view = inflater.inflate(R.layout.autosaved_item_slot, null);
            ViewHolder holder = new ViewHolder(view);
            holder.mThumb = view.findViewById(R.id.autosaved_slot);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            File file = getItem(position);
            // The click listener captures the file bound at this position, so a tap opens that
            // file even after the list is reloaded, until the holder is rebound.
            holder.mThumb.setOnClickListener(v -> {
                EventBus.getDefault().post(new OpenSceneEvent(file));
            });
            // Glide mixes the file-based signature into its cache key, so a cached thumbnail is
            // reused only while the signature matches.
            Glide.with(requireContext()).load("autosaved:" + file.getName())
                    .apply(new RequestOptions().signature(new TimestampSignature(file)))
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .into(holder.mThumb);
        }

        @Override
        public int getItemCount() {
            return mFiles.size();
        }

        File getItem(int pos) {
            // Throws IndexOutOfBoundsException for a position outside the list. LinkedList.get
            // walks the list, taking time proportional to the position.
            return mFiles.get(pos);
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * Set in onCreateViewHolder right after the holder is constructed.
             */
            ImageView mThumb;

            ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}

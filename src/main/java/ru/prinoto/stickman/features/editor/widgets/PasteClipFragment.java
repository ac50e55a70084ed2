/*
 * A dialog that lists the clips embedded in one unit, named by a fragment argument. Picking a clip
 * opens a range dialog, and confirming that dialog posts SimpleClipEvent with the unit, the clip
 * and the chosen start and end. Create it with makeDialog, because onCreate needs the argument
 * bundle. onViewCreated builds the list in code inside rv_container and starts the adapter's load.
 * The names are read on an IO thread, and rows are added on the main thread.
 */
package ru.prinoto.stickman.features.editor.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.UIUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.editor.EditorDialogs;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.clip.ClipHelper;
import ru.prinoto.stickman.units.manifest.Manifest;

public class PasteClipFragment extends DialogFragment {

    /**
     * mTextView is filled in by onCreateViewHolder after construction, not by this constructor.
     */
    class ClipViewHolder extends RecyclerView.ViewHolder {

        TextView mTextView;

        ClipViewHolder(View v) {
            super(v);
        }
    }

    private class ClipsAdapter extends RecyclerView.Adapter<ClipViewHolder> {

        private class Element {
            String mDisplayName;
            boolean mEmbedded;

            Element(String name, boolean embedded) {
                mDisplayName = name;
                mEmbedded = embedded;
            }
        }

        /**
         * Synchronized because update() clears it on the calling thread while new elements are
         * added from the main-thread callbacks.
         */
        List<Element> mClips = Collections.synchronizedList(new LinkedList<>());

        /**
         * The list is cleared first, so a repeated call does not duplicate rows.
         * notifyDataSetChanged runs only on completion, so the list shows no rows until every name
         * has arrived. On an error it is never called, and a toast is shown instead.
         */
        Disposable update() {
            mClips.clear();

            return Observable.fromCallable(() -> ClipHelper.embeddedClipsNames(Manifest.getInstance()
                        .findItemByFullName(mUnitName)))
                    .subscribeOn(Schedulers.io())
                    .flatMap(i -> Observable.fromIterable(i))
                    .map(name -> new Element(name, true))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(e -> mClips.add(e),
                            e -> {
                                UIUtils.niceToast("Error", UIUtils.TOAST_KIND.ERROR);
                                e.printStackTrace();
                            },
                            () -> this.notifyDataSetChanged());
        }

        @Override
        public ClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row gets a fixed width from clips_width and wraps its height.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams((int)getResources().getDimension(R.dimen.clips_width), ViewGroup.LayoutParams.WRAP_CONTENT);

            // The row is inflated without a parent, which is why the layout params are set
            // explicitly on the next line.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.clips_item, null);
            v.setLayoutParams(params);

            ClipViewHolder vh = new ClipViewHolder(v);
            vh.mTextView = v.findViewById(R.id.clips_item);
            return vh;
        }

        @Override
        public void onBindViewHolder(ClipViewHolder holder, int position) {
            Element e = mClips.get(position);
            // Rows are numbered from 1, so position 0 with the name "intro" reads "1: intro".
            holder.mTextView.setText(String.format(Locale.getDefault(), "%d: %s", position + 1, e.mDisplayName));
            // The listener captures this row's element, so a tap selects that clip's display name.
            holder.mTextView.setOnClickListener(v -> doSelect(e.mDisplayName));
        }

        @Override
        public int getItemCount() {
            return mClips.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are just the positions, so an id does not follow an element once the list
            // changes.
            return position;
        }

    }

    /**
     * Posted on EventBus when a range is confirmed. Its fields are package-private, so only
     * subscribers in this package can read them.
     */
    public static class SimpleClipEvent {
        String unitName;
        String clipName;

        int start, end;

        public SimpleClipEvent(String unitName, String clipName, int start, int end) {
            this.unitName = unitName;
            this.clipName = clipName;
            this.start = start;
            this.end = end;
        }
    }



    /**
     * The key is prefixed with the class name so it cannot clash with other entries in the
     * argument bundle.
     */
    public static final String EXTRA_UNITNAME = PasteClipFragment.class.getName() + ":unit_name";

    private String mUnitName;

    private RecyclerView mGrid;

    private ClipsAdapter mClipsAdapter = new ClipsAdapter();

    private CompositeDisposable mDisposables = new CompositeDisposable();

    public static PasteClipFragment makeDialog(@Nonnull FragmentActivity activity, @Nonnull String unitName) {
        PasteClipFragment fragment = new PasteClipFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_UNITNAME, unitName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Throws at creation if the dialog was built without arguments, such as when it was not
        // made by makeDialog.
        Preconditions.checkNotNull(b);
        mUnitName = b.getString(EXTRA_UNITNAME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity())
                .inflate(R.layout.paste_clip_dialog, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mGrid = new RecyclerView(requireActivity());
        mGrid.setBackgroundColor(getResources().getColor(com.lansatro.commons.R.color.medium_grey));
        mGrid.setAdapter(mClipsAdapter);

        mGrid.setAdapter(mClipsAdapter);
        mGrid.setLayoutManager(new LinearLayoutManager(getActivity()));

        FrameLayout rvContainer = view.findViewById(R.id.rv_container);
        rvContainer.addView(mGrid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mClipsAdapter.update();
    }

    private void doSelect(String clipName) {
        // The range dialog is shown on this fragment's own fragment manager rather than as a
        // child. It therefore stays open after dismiss() closes this dialog.
        EditorDialogs.simpleBatchDialog(scene(), requireActivity(), R.string.paste_clip, (start, end) -> {
            EventBus.getDefault().post(new SimpleClipEvent(mUnitName, clipName, start, end));
            return true;
        }, null)
                .show(requireFragmentManager(), "select_range");
        dismiss();
    }

    /**
     * Looked up on every call, so the range dialog always works on the scene that is current at
     * that moment.
     */
    private Scene scene() {
        return SceneManager.getInstance().getCurrentScene();
    }

    @Override
    public void onStop() {
        super.onStop();
        mDisposables.dispose();
    }

}

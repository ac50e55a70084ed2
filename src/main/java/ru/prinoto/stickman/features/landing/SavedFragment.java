/*
 * Lists saved scene archives in a grid and works either embedded in a screen or shown as a dialog.
 * ScenesAdapter fills its list from Scenes.collect. A tap opens the scene, either by loading it
 * asynchronously behind a progress dialog and then starting MainEditor, or, in dialog mode, by
 * posting OnSceneSelected on EventBus and dismissing. A long press opens a context menu with open,
 * delete and share, and the tapped adapter position travels as the menu group id. Load
 * subscriptions are kept in mDisposables and cleared on pause.
 */
package ru.prinoto.stickman.features.landing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.collect.FluentIterable;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.ScrProps;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.artifacts.Scenes;
import ru.prinoto.stickman.editor2.images.TimestampSignature;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.share.ShareFragment;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.scene.MissingItemsException;
import ru.prinoto.stickman.units.scene.MissingPackException;
import ru.prinoto.stickman.utils.Crash;

public class SavedFragment extends DialogFragment {

    private static final String TAG = "savedchooser";

    /**
     * Menu item ids, added in onCreateContextMenu and matched again in onContextItemSelected.
     */
    final static int OPEN = 0;
    final static int DELETE = 1;
    final static int SHARE = 2;

    private RecyclerView mList;
    /**
     * A new dialog is created each time a load starts; only the most recently created one is
     * dismissed.
     */
    private ProgressDialog mPd;
    private final ScenesAdapter mAdapter = new ScenesAdapter();

    /**
     * Holds subscriptions of scene loads so onPause can dispose them. The doFinally step then
     * closes the progress dialog.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public static final String ACTION_SAVED = "action_saved";

    public SavedFragment() {
    }

    /**
     * Re-reads the saved scene list from outside the fragment, for example after a scene was
     * saved.
     */
    public void reload() {
        mAdapter.reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.saved_chooser2, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The RecyclerView is created in code and added into rv_container, not declared in the
        // layout.
        mList = new RecyclerView(requireActivity());
        ((ViewGroup) view.findViewById(R.id.rv_container)).addView(mList);

        // One column is only a starting value. The pre-draw listener below replaces it once the
        // view's width is known.
        final GridLayoutManager lm = new GridLayoutManager(getActivity(), 1);
        mList.setLayoutManager(lm);
        mList.setAdapter(mAdapter);

        TextView tw = view.findViewById(R.id.saved_share_caption);

        // In dialog mode the caption is given 75% of the screen width and its newlines become
        // spaces. Embedded, the caption is removed from the layout.
        if (getShowsDialog()) {
            int dialogWidth = (int) (ScrProps.screenWidth * 0.75f);
            tw.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            tw.setText(getString(R.string.paste_scene).replace('\n', ' '));
        } else {
            tw.setVisibility(View.GONE);
        }


        // данный код нужен, чтоб центрировать сетку
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int itemWidth = (int) StickmanApp.sInstance.getResources().getDimension(R.dimen.saved_scene_thumb_width);

                // For example, a 1000 px wide view with 300 px thumbnails gives 3 columns, leaves
                // 100 px over, and pads 50 px on each side. The column count is never allowed
                // below 1.
                int columns = view.getWidth() / itemWidth;
                if (columns == 0) {
                    columns = 1;
                }
                lm.setSpanCount(columns);

                int shift = view.getWidth() - columns * itemWidth;
                shift /= 2;
                mList.setPadding(shift, 0, shift, 0);

                // Existing items are laid out again with the new span count and padding.
                mAdapter.notifyDataSetChanged();

                // Removing the listener means the grid is measured once per created view.
                // Returning false cancels the current frame, so the first drawn frame already uses
                // the new padding.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        mAdapter.reload();
    }

    /**
     * Removes every ".ats" occurrence, not only a trailing one: "walk.ats" becomes "walk". This
     * reverses getFilenameByPosition.
     */
    static String extractArchiveName(String item) {
        return item.replace(".ats", "");
    }

    public void openSceneByName(String scene) {
        // Scene names map to archive paths through StickmanApp.getSaveArchiveName.
        loadSceneByPath(StickmanApp.getSaveArchiveName(scene));
    }

    private void loadSceneByPath(String path) {
        // Results are delivered on the main thread. The dialog opens in onSubscribe and closes in
        // doFinally, which runs after success, after error, and when the subscription is disposed.
        SceneManager.getInstance().loadSceneAsync(path)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> flipProgressDialog(false))
                .subscribe(new SingleObserver<Scene>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mDisposables.add(d);
                        flipProgressDialog(true);
                    }

                    @Override
                    public void onSuccess(@NonNull Scene scene) {

                        // The emitted Scene is not used here; success only starts MainEditor.
                        Intent intent = new Intent(requireActivity(), MainEditor.class);
                        requireActivity().startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onLoadingError(requireContext(), e);
                    }

                });

    }

    private void flipProgressDialog(boolean open) {
        if (open) {
            mPd = new ProgressDialog(getActivity());
            mPd.setMessage(getString(R.string.loading));
            mPd.setCanceledOnTouchOutside(false);
            mPd.show();
        } else {
            if (mPd != null) {
                mPd.dismiss();
            }
        }
    }

    public void onPause() {
        super.onPause();
        mDisposables.clear();
    }

    /**
     * Looks only at the cause of the throwable, not at the throwable itself. A cause of
     * MissingPackException with packs "a" and "b" yields "Missing packs:\na\nb\n", and missing
     * items are listed the same way. Any other error shows the generic error string. Every case
     * shows a long toast and reports the throwable.
     */
    public static void onLoadingError(Context context, Throwable t) {
        String msg = null;

        if (t.getCause() instanceof MissingPackException) {
            MissingPackException mpe = (MissingPackException)t.getCause();
            StringBuilder sb = new StringBuilder("Missing packs:\n");
            for (String one : mpe.mMissedPacks) {
                sb.append(one).append("\n");
            }
            msg = sb.toString();
        } else if (t.getCause() instanceof MissingItemsException) {
            MissingItemsException mie = (MissingItemsException)t.getCause();
            StringBuilder sb = new StringBuilder("Missing items:\n");
            for (String one : mie.mMissedItems) {
                sb.append(one).append("\n");
            }
            msg = sb.toString();
        } else {
            msg = context.getResources().getString(R.string.error);
        }

        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

        Crash.report(t);
    }

    /**
     * Expects the file name with its extension, relative to SAVED_DIR. The list is reloaded
     * whether or not the delete succeeded.
     */
    public void deleteScene(String item) {
        File archivePath = new File(StickmanApp.SAVED_DIR + "/" + item);
        archivePath.delete();
        mAdapter.reload();
    }

    /**
     * Copies the archive into DIR_TO_SHARE under the same file name, exposes the copy through the
     * FileProvider authority, and sends it with a zip MIME type through a chooser. For "walk.ats",
     * the source is getSaveArchiveName("walk"). An IOException from creating or copying the file
     * ends in a short error toast.
     */
    public void share(String item) {
        try {
            String sharePath = extractArchiveName(item);
            File shared = new File(StickmanApp.DIR_TO_SHARE, item);
            shared.createNewFile();

            String originalPath = StickmanApp.getSaveArchiveName(sharePath);
            File original = new File(originalPath);
            FileUtils.copyFile(original, shared, true);

            Uri uri = FileProvider.getUriForFile(requireContext(),
                    "com.lansatro.animation.fileprovider", shared);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("application/zip");
            startActivity(Intent.createChooser(intent, getResources().getText(R.string.share)));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(requireActivity(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    private void doConvert(String item) {
        String sharePath = extractArchiveName(item);
        String originalPath = StickmanApp.getSaveArchiveName(sharePath);

        getChildFragmentManager().beginTransaction()
                .replace(R.id.share_headless, ShareFragment.newInstance(originalPath))
                .commit();
    }

    /**
     * This is not an override; the caller passes the adapter position as id, and that becomes the
     * group id of every item. In dialog mode no items are added, so no menu shows.
     */
    public void onCreateContextMenu(ContextMenu menu, int id) {
        if (getShowsDialog()) {
            return;
        }

        if (getContext() == null) {
            // может вызываться, когда фрагмент уже уничтожен
            return;
        }

        menu.add(id, OPEN, 0, getString(R.string.open));
        menu.add(id, DELETE, 0, getString(R.string.delete));
        menu.add(id, SHARE, 0, getString(R.string.share));
    }

    public String getFilenameByPosition(int pos) {
        // Appends ".ats" to the adapter item's name at that position, which yields the file name
        // that deleteScene and share expect.
        return mAdapter.getItem(pos).mName + ".ats";
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The group id carries the adapter position set in onCreateContextMenu. The method returns
        // true for any item, so the selection is always consumed.
        String file = getFilenameByPosition(item.getGroupId());

        if (item.getItemId() == OPEN) {
            openSceneByName(extractArchiveName(file));
        } else if (item.getItemId() == DELETE) {
            deleteScene(file);
        } else if (item.getItemId() == SHARE) {
            share(file);
        }
        return true;
    }

    private class ScenesAdapter extends RecyclerView.Adapter<ScenesAdapter.ViewHolder> {

        /**
         * Replaced in full on each reload, and read by position for binding and for the context
         * menu.
         */
        List<Scenes.Item> mScenes = new LinkedList<>();

        void reload() {
            // The collected list is copied in; scenes whose name starts with "demo_talk" are
            // dropped when speech is turned off in settings; then the grid is refreshed. On error
            // the failure is only logged and the previous list stays.
            Scenes.collect(list -> {
                mScenes.clear();
                FluentIterable.from(list).copyInto(mScenes);

                if (!StickmanApp.getSettings().useSpeech()) {
                    mScenes.removeIf((item) -> item.mName.startsWith("demo_talk"));
                }
                mAdapter.notifyDataSetChanged();
            }, (e) -> Log.e(TAG, "reload: ", e));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.saved_scenes_new, null);
            ViewHolder vh = new ViewHolder(view);
            vh.mThumb = view.findViewById(R.id.save_thumb);
            vh.mName = view.findViewById(R.id.saved_label);
            vh.mAutosaved = view.findViewById(R.id.saved_scene_autosaved);
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            final Scenes.Item item = getItem(position);
            // Holders are reused, so visibility is reset on each bind: the autosaved label is
            // hidden, and the name and thumbnail are shown.
            holder.mAutosaved.setVisibility(View.GONE);
            holder.mName.setVisibility(View.VISIBLE);

            // TODO move to model
            holder.mName.setText(item.mName);

            holder.mThumb.setVisibility(View.VISIBLE);

            long mt;
            // The archive's modification time becomes the Glide signature, so a cached thumbnail
            // is reloaded after the file changes. A missing file gives 0.
            File s = new File(StickmanApp.getSaveArchiveName(item.mName));
            mt = s.lastModified();

            Glide.with(SavedFragment.this)
                    .load("saved:" + item.mName) // don't we have a loader that will accept scene name?
                    .apply(new RequestOptions()
                            .signature(new TimestampSignature(mt))
                    )
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .into(holder.mThumb);

            // The position captured at bind time is stored as the view tag before the view is
            // registered for a context menu and the menu is opened.
            final int pos = position;
            holder.itemView.setOnLongClickListener(v -> {
                v.setTag(pos);
                requireActivity().registerForContextMenu(v);
                requireActivity().openContextMenu(v);
                return true;
            });

            holder.itemView.setOnClickListener(v -> {
                // In dialog mode the full archive path is posted and the dialog is dismissed;
                // embedded, the scene is opened directly.
                if (getShowsDialog()) {
                    // TODO poka poxoje na kostil
                    EventBus.getDefault().post(new OnSceneSelected(StickmanApp.getSaveArchiveName(item.mName)));
                    dismiss();
                } else {
                    openSceneByName(item.mName);
                }
            });
        }

        Scenes.Item getItem(int pos) {
            return mScenes.get(pos);
        }

        @Override
        public int getItemCount() {
            return mScenes.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mName;
            ImageView mThumb;
            TextView mAutosaved;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Event posted on the default EventBus with the full archive path of the chosen scene. Its
     * package-private constructor limits creation to this package.
     */
    public static class OnSceneSelected {
        public final String path;

        OnSceneSelected(String p) {
            this.path = p;
        }
    }
}

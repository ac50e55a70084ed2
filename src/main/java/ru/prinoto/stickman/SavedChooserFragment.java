/*
 * Lists saved scene archives from `SAVED_DIR` in a grid and opens the chosen one, either for
 * editing or, in best mode, for playback. The adapter scans the directory on a background thread
 * and swaps in the new list on the UI thread. Rescans happen on `reload`, after a delete, and
 * whenever an `ACTION_SAVED` local broadcast arrives. Loading is split in two. `loadSceneByPath`
 * shows a progress dialog and starts `SceneManager`'s asynchronous load. `onSceneLoaded` must be
 * called afterwards to close the dialog, check the future and start the next activity. In normal
 * mode an extra tile opens the autosave.
 */
package ru.prinoto.stickman;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lansatro.animation.R;
import com.lansatro.commons.utils.Analytics;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.Fonts;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.ScrProps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import ru.prinoto.stickman.editor2.images.TimestampSignature;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.utils.Crash;

public class SavedChooserFragment extends DialogFragment {

    private static final String TAG = "savedchooser";

    private GridLayoutManager mGridLayoutManager;

    /**
     * `mScenes` is only replaced on the UI thread, so binding never sees a list that is still
     * being built.
     */
    class ScenesAdapter extends RecyclerView.Adapter<ScenesAdapter.ViewHolder> {

        private List<String> mScenes = new LinkedList<String>();
        Typeface mTypeface = Fonts.getTypeface(2);

        private Drawable mStarDrawable;

        ScenesAdapter() {
            // The star bitmap is decoded once per adapter, and its bounds are set so
            // `setCompoundDrawables` can draw it next to names that start with `best_`.
            Bitmap b = BitmapFactory.decodeResource(StickmanApp.sInstance.getResources(),
                    R.drawable.one_star);
            mStarDrawable = new BitmapDrawable(StickmanApp.sInstance.getResources(), b);
            mStarDrawable.setBounds(0, 0, b.getWidth(), b.getHeight());
        }

        public void postUpdate() {
            new Thread(this::update).start();
        }

        /**
         * Synchronized so that two rescans started close together do not run at the same time.
         */
        private synchronized void update() {
            List<String> result = new LinkedList<String>();
            String[] scenes = new File(StickmanApp.SAVED_DIR).list((dir, filename) -> {
                // Keeps only `.ats` files, and leaves out names starting with `~` or
                // `aaa_autosaved`. Best mode then keeps only `best_` files, and normal mode keeps
                // only the others.
                boolean fileRecognized = (filename.endsWith(".ats")) &&
                        !filename.startsWith("~") && !filename.startsWith("aaa_autosaved");
                return fileRecognized && mModeBest == filename.startsWith("best_");
            });
            // `File.list` returns null when the directory is missing or cannot be read; this
            // becomes an empty list.
            if (scenes == null) {
                scenes = new String[]{};
            }

            // newest first
            Arrays.sort(scenes, (o2, o1) -> (int) ((new File(StickmanApp.getSaveArchiveName(o1)).lastModified() / 1000)
                    - (new File(StickmanApp.getSaveArchiveName(o2)).lastModified() / 1000)));

            result.addAll(Arrays.asList(scenes));
            // If the fragment has been detached by the time the scan finishes, the result is
            // dropped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    mScenes = result;
                    notifyDataSetChanged();
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.saved_scenes_new, null);
            ViewHolder holder = new ViewHolder(item);
            holder.mThumb = item.findViewById(R.id.save_thumb);
            holder.mName = item.findViewById(R.id.saved_label);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int pos) {

            String arcName = getItem(pos);

            String cutArc = extractArchiveName(arcName);
            holder.mName.setTypeface(mTypeface);
            holder.mName.setText(cutArc);

            boolean isBest = cutArc.startsWith("best_");
            // Only the left drawable is set, so the star sits before the name.
            holder.mName.setCompoundDrawables(isBest ? mStarDrawable : null, null, null, null);

            long lastmod = new File(StickmanApp.getSaveArchiveName(cutArc)).lastModified();
            // The timestamp signature changes whenever the archive is rewritten, so Glide fetches
            // a new thumbnail instead of serving a cached one.
            Glide.with(SavedChooserFragment.this)
                    .load("saved:" + cutArc)
                    .apply(new RequestOptions()
                            .signature(new TimestampSignature(lastmod)))
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .into(holder.mThumb);

            holder.itemView.setOnLongClickListener(v -> {
                // The adapter position is stored in the view's tag before the activity's context
                // menu opens, so the position travels with the view to the menu handling.
                v.setTag(pos);
                getActivity().registerForContextMenu(v);
                getActivity().openContextMenu(v);
                return true;
            });

            holder.itemView.setOnClickListener(view -> {
                // Tapping a best scene plays it; tapping any other scene opens it in the editor.
                if (isBest) {
                    playSceneByName(cutArc);
                } else {
                    openSceneByName(cutArc);
                }
            });

        }

        public String getItem(int position) {
            return mScenes.get(position);
        }

        @Override
        public int getItemCount() {
            return mScenes.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView mName;
            ImageView mThumb;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    static final int OPEN = 0;
    static final int DELETE = 1;
    static final int SHARE = 2;

    /**
     * Both sizes are read when the class is initialized, through `StickmanApp.sInstance`, so the
     * application instance must already exist by then.
     */
    private static final int THUMB_HEIGHT = (int) StickmanApp.sInstance.getResources()
            .getDimension(R.dimen.saved_scene_thumb_height);
    private static final int THUMB_WIDTH = (int) StickmanApp.sInstance.getResources()
            .getDimension(R.dimen.saved_scene_thumb_width);

    private ScenesAdapter mAdapter = new ScenesAdapter();
    private RecyclerView mList;
    private View mAutosavedWidget;
    private Future<Scene> mFutureScene;
    private ProgressDialog mPd;

    public boolean mModeBest = false;

    public static final String ACTION_SAVED = "action_saved";

    public void reload() {
        mAdapter.postUpdate();
    }

    /**
     * Only rescans the directory; the intent's contents are not read.
     */
    private BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAdapter != null) {
                mAdapter.postUpdate();
            }
        }
    };

    public void onCreate(Bundle b) {
        super.onCreate(b);

        // reload saved list on action_saved
        LocalBroadcastManager.getInstance(StickmanApp.sInstance).registerReceiver(mMsgReceiver,
                new IntentFilter(ACTION_SAVED));

    }

    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(StickmanApp.sInstance).unregisterReceiver(mMsgReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.saved_chooser2, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        mList = new RecyclerView(getActivity());
        ((FrameLayout) view.findViewById(R.id.rv_container)).addView(mList);
        mGridLayoutManager = new GridLayoutManager(getActivity(), 1);
        mList.setLayoutManager(mGridLayoutManager);
        mList.setAdapter(mAdapter);

        // have to listen for size change
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // For example, a width of 1000 with a thumbnail width of 300 gives 3 spans and a
                // side padding of (1000 − 900) / 2 = 50. A view narrower than one thumbnail still
                // gets 1 span.
                int spans = view.getWidth() / THUMB_WIDTH;
                spans = spans != 0 ? spans : 1;

                mGridLayoutManager.setSpanCount(spans);

                int padding = (view.getWidth() - THUMB_WIDTH * spans) / 2;
                mList.setPadding(padding, ScrProps.scale(mModeBest ? 0 : 100), padding, 0);

                mAdapter.notifyDataSetChanged();

                // Removed after the first pass, so the layout is computed once. Returning false
                // cancels this frame so the next one draws with the new spans and padding.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        if (!mModeBest) {
            // The autosave tile reuses the item layout at the fixed thumbnail size and always
            // opens `aaa_autosaved`. The directory scan leaves that file out.
            mAutosavedWidget = LayoutInflater.from(getActivity()).inflate(R.layout.saved_scenes_new, null);
            mAutosavedWidget.setBackgroundColor(getResources().getColor(com.lansatro.newvp.R.color.bright_green));
            ((FrameLayout) view.findViewById(R.id.autosaved_container)).addView(mAutosavedWidget);

            ImageView thumb = mAutosavedWidget.findViewById(R.id.save_thumb);
            TextView name = mAutosavedWidget.findViewById(R.id.saved_label);
            name.setText(R.string.autosaved);
            name.setTypeface(mAdapter.mTypeface);

            thumb.setScaleType(ImageView.ScaleType.FIT_XY);

            mAutosavedWidget.setLayoutParams(new FrameLayout.LayoutParams(THUMB_WIDTH, THUMB_HEIGHT));

            mAutosavedWidget.setOnClickListener(v -> openSceneByName("aaa_autosaved"));

        } else {
            if (getDialog() != null && EnvUtils.isTablet()) {
                getDialog().setTitle(R.string.some_best);
            }
        }

    }

    @Override
    public void onStart(){
        super.onStart();
        if (mAutosavedWidget != null) {
            // Checked on every start because the autosave file can appear or disappear while the
            // dialog is off screen. INVISIBLE keeps the tile's space in the layout.
            mAutosavedWidget.setVisibility(new File(StickmanApp.getSaveArchiveName("aaa_autosaved")).exists() ?
                    View.VISIBLE : View.INVISIBLE);
        }
    }

    @NonNull
    static String extractArchiveName(String saved) {
        // Removes every occurrence of ".ats", not only a trailing one; for example, "walk.ats"
        // becomes "walk".
        return saved.replace(".ats", "");
    }

    public String getNameByPosition(int position) {
        return mAdapter.getItem(position);
    }

    public void openSceneByName(String name) {
        Analytics.event("content", "load_saved", name);
        loadSceneByPath(StickmanApp.getSaveArchiveName(name), false);
    }

    public void playSceneByName(String name) {
        Analytics.event("content", "load_played", name);
        loadSceneByPath(StickmanApp.getSaveArchiveName(name), true);
    }

    private void loadSceneByPath(String path, boolean play) {
        // The dialog stays open until `onSceneLoaded` dismisses it.
        mPd = new ProgressDialog(getActivity());
        mPd.setMessage(getString(R.string.loading));
        mPd.show();
        try {
            mFutureScene = SceneManager.getInstance().loadSceneAsync(path, play);
        } catch (RejectedExecutionException e) {
            Log.d(TAG, "preparePreviewAsync: task rejected");
        }
    }

    public void onSceneLoaded(boolean play) {
        if (mPd != null) {
            mPd.dismiss();
            mPd = null;
        }

        try {
            // `get` rethrows any failure from the load. The error is then reported, a toast is
            // shown, and no activity is started.
            mFutureScene.get();
        } catch (Exception e) {
            e.printStackTrace();
            Crash.report(e);
            Toast.makeText(getActivity(), com.lansatro.newvp.R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (play) {
            // Playback opens the full preview with credits on and ads off; editing opens
            // `MainActivity2`.
            Intent i = new Intent(getActivity(), FullPreviewOld.class);
            i.putExtra("credits", true);
            i.putExtra("no_ads", true);
            startActivity(i);
        } else {
            Intent editIntent = new Intent(getActivity(), MainActivity2.class);
            requireActivity().startActivity(editIntent);
        }

    }

    public void deleteScene(String name) {
        // The name is expected to be the file name as listed, extension included, because it is
        // joined straight onto `SAVED_DIR`.
        new File(StickmanApp.SAVED_DIR + "/" + name).delete();

        mAdapter.postUpdate();
    }

    public void share(final String name) {
        // The archive is found by its name without the extension. The copy sent out keeps the
        // listed name, extension included, under `APP_DIR`.
        String n = extractArchiveName(name);
        String arcName = StickmanApp.getSaveArchiveName(n);
        String shareName = StickmanApp.APP_DIR + "/" + name;

        File shareFile = new File(shareName);
        try {
            shareFile.createNewFile();
            IOUtils.copy(new FileInputStream(new File(arcName)), new FileOutputStream(shareFile));
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/x-zip-compressed");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Animating Touch Saved");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "extra text");
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("file://" + shareName));

        startActivity(Intent.createChooser(shareIntent, "Send the file"));
    }

}

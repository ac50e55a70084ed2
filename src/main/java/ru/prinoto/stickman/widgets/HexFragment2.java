/*
 * Shows a horizontal strip of background thumbnails, lets the user pick one, then loads a scene
 * off the main thread and opens MainActivity2 with the choice. Thumbnails stay unbound until
 * reload() sets mAllowedToLoad and refreshes the adapter, so a caller has to call reload() once
 * the thumbnail cache is ready. The OK button runs doLoad(false). That clears the scene cache,
 * loads an empty scene, and passes the selection as a "common:"-prefixed extra. The selection
 * lives in mBgsAdapter.mActive, which the click handlers write and doLoad's completion step reads.
 */
package ru.prinoto.stickman.widgets;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.Analytics;
import com.lansatro.commons.utils.DevTools;
import com.lansatro.commons.utils.ScrProps;

import java.util.LinkedList;
import java.util.List;

import ru.prinoto.stickman.MainActivity2;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.background.BackgroundUtils;
import ru.prinoto.stickman.units.Manifest;

public class HexFragment2 extends DialogFragment {


    private BackgroundsAdapter mBgsAdapter;
    private RecyclerView mBgsList;
    private GridLayoutManager mGridLayoutManager;
    private LinearLayoutManager mLayoutManager;

    /**
     * Checked at the top of BackgroundsAdapter.onBindViewHolder. While it is false, binding does
     * nothing, so no thumbnail is read from the cache and items show no image.
     */
    public boolean mAllowedToLoad = false;

    /**
     * Side length in pixels of every background thumbnail. It is read once when the class loads,
     * so StickmanApp.sInstance must already exist before this class is first touched.
     */
    private static int THUMB_SIZE = (int) StickmanApp.sInstance.getResources().getDimension(R.dimen.bg_big_thumb_size);

    private PacksAdapter mPacksAdapter;

    private RecyclerView mPacksList;

    /**
     * Opens the load gate and rebinds every item. If called before onViewCreated, the adapter is
     * still null, so only the flag is set and the first bind loads thumbnails anyway.
     */
    public void reload() {
        mAllowedToLoad = true;
        if (mBgsAdapter != null) {
            mBgsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.initial_bgs_list_frag, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mBgsList = new RecyclerView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout cont = (FrameLayout) view.findViewById(R.id.fragment_cont);
        cont.addView(mBgsList, params);

        // The third argument reverses the layout, so position 0 (the blank entry) is placed at the
        // end edge of the strip rather than the start.
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
        mGridLayoutManager = new GridLayoutManager(getActivity(), 3);

        mBgsList.setLayoutManager(mLayoutManager);
        mBgsAdapter = new BackgroundsAdapter();
        mBgsList.setAdapter(mBgsAdapter);
        mBgsList.setHasFixedSize(true);


        Button ok = (Button) view.findViewById(R.id.landing_new_cartoon);
        ok.setOnClickListener(v -> {
            // false selects the empty-scene path in doLoad rather than the intro tutorial.
            doLoad(false);
        });
    }

    class PacksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<String> mPacks = new LinkedList<>();

        PacksAdapter() {
            mPacks.addAll(SceneManager.getAvailablePacks());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(HexFragment2.this.getActivity()).inflate(R.layout.pack_chooser_elem, null);
            PackPosterHolder vh = new PackPosterHolder(v);
            vh.mThumb = (ImageView) v.findViewById(R.id.pack_chooser_elem_thumb);
            vh.mText = (TextView) v.findViewById(R.id.pack_chooser_elem_text);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(ScrProps.scale(5), 0, ScrProps.scale(5), ScrProps.scale(5));
            vh.itemView.setLayoutParams(params);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String pack = mPacks.get(position);
            PackPosterHolder pvh = (PackPosterHolder) holder;
            // Each listed pack name is assumed to have a manifest entry, because the result is
            // dereferenced without a check.
            final Manifest.Pack info = Manifest.getInstance().getPack(pack);
            pvh.mText.setText(info.getTranslatedName());
            pvh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }

        @Override
        public int getItemCount() {
            return mPacks.size();
        }

        private class PackPosterHolder extends RecyclerView.ViewHolder {

            TextView mText;
            ImageView mThumb;

            public PackPosterHolder(View itemView) {
                super(itemView);
            }
        }
    }

    class BackgroundsAdapter extends RecyclerView.Adapter<BackgroundsAdapter.ViewHolder> {

        private List<String> mBgs = new LinkedList<>();

        /**
         * Key of the selected background. The empty string matches the first entry, so the blank
         * background starts out highlighted.
         */
        private String mActive = "";

        BackgroundsAdapter() {
            // The empty entry stands for "no background" and is drawn as a plain white square.
            mBgs.add("");

            mBgs.add("bigtree");
            mBgs.add("field");
            mBgs.add("green");
            mBgs.add("green2");
            mBgs.add("lava");
            mBgs.add("moonlight");
            mBgs.add("nightcity");
            mBgs.add("office");
            mBgs.add("snowfield");
        }

        @Override
        public BackgroundsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
            // create a new view
            ImageView v = new ImageView(HexFragment2.this.getActivity());
            ViewHolder vh = new ViewHolder(v);
            vh.mThumb = v;
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            if (!mAllowedToLoad) {
                return;
            }

            final String file = getItem(position);
            Bitmap b;

            if (!TextUtils.isEmpty(file)) {
                // Thumbnails are cached under the name with a leading colon, so "lava" is looked
                // up as ":lava".
                b = BackgroundUtils.sThumbsCache.get(":" + file);
            } else {
                // A new white square is allocated on each bind of the blank entry. RGB_565 is
                // enough because it needs no alpha.
                b = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.RGB_565);
                b.eraseColor(0xffffffff);
            }

            holder.mThumb.setImageBitmap(b);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(THUMB_SIZE, THUMB_SIZE);
            holder.mThumb.setLayoutParams(params);
            // Stores the key and rebinds all items, so the old highlight is cleared and the new
            // one drawn in a single pass.
            holder.mThumb.setOnClickListener(v -> {
                mActive = file;
                notifyDataSetChanged();
            });

            boolean selected = TextUtils.equals(file, mActive);
            // The selected thumbnail gets 5 scaled pixels of padding over a cyan background, which
            // shows as a cyan frame around the image. Other items have no padding and a
            // transparent background (0).
            int padding = selected ? ScrProps.scale(5) : 0;
            holder.mThumb.setPadding(padding, padding, padding, padding);
            holder.mThumb.setBackgroundColor(selected ? Color.parseColor("#00ffff") : 0 );
        }

        public String getItem(int position) {
            return mBgs.get(position);
        }

        @Override
        public int getItemCount() {
            return mBgs.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView mThumb;

            public ViewHolder(View itemView) {
                super(itemView);
            }


        }
    }

    private static boolean alwaysTrue(View me) {
        return true;
    }

    /**
     * Runs the scene load on a worker thread and then starts MainActivity2. firstLaunch chooses
     * the intro tutorial plus a progress dialog; otherwise an empty scene is loaded with no
     * dialog.
     */
    public void doLoad(final boolean firstLaunch) {
        new AsyncTask<Void, Void, Exception>() {
            ProgressDialog mPd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Any failure to show the dialog is swallowed, so the load still runs even if the
                // activity cannot host it.
                if (firstLaunch) {
                    try {
                        mPd = new ProgressDialog(HexFragment2.this.getActivity());
                        mPd.setMessage(getString(R.string.loading));
                        mPd.show();
                    } catch (Throwable t) {

                    }
                }
            }

            @Override
            protected Exception doInBackground(Void... voids) {
                // The exception is returned rather than thrown, so onPostExecute, which runs on
                // the main thread, can report it.
                try {
                    if (firstLaunch) {
                        SceneManager.getInstance().loadIntroTutorial();
                    } else {
                        // The cache is cleared before the empty scene is built, so no previously
                        // cached scene is reused.
                        SceneManager.getInstance().mSceneCache.clear();
                        SceneManager.getInstance().loadEmptyScene();
                    }
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                // The fragment may have been detached while loading; with no activity there is
                // nothing to start.
                if (getActivity() == null) {
                    return;
                }

                Intent i = new Intent(HexFragment2.this.getActivity(), MainActivity2.class);
                // On success the background and first_launch extras are attached. On failure the
                // stack trace is sent and MainActivity2 is still started, just without extras.
                if (e == null) {
                    if (!TextUtils.isEmpty(mBgsAdapter.mActive)) {
                        // For example, selecting "lava" sends "common:lava".
                        i.putExtra("load_bg", "common:" + mBgsAdapter.mActive);
                    }
                    i.putExtra("first_launch", firstLaunch);
                } else {
                    DevTools.sendStacktrace(HexFragment2.this.getActivity(), e);
                }
                HexFragment2.this.getActivity().startActivity(i);
                if (mPd != null) {
                    mPd.dismiss();
                }

                // The blank choice is recorded as "<blank>", since an empty label would be
                // ambiguous.
                Analytics.event("content2", "initial_bg", TextUtils.isEmpty(mBgsAdapter.mActive) ? "<blank>" : mBgsAdapter.mActive);
            }
        }.execute();
    }

}

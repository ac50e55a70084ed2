/*
 * Shows a grid of background thumbnails in a dialog and, when one is tapped, turns it into a
 * background sized for the current scene. A HandlerThread builds the sorted list and processes
 * each pick off the UI thread. Results reach the UI through a main-thread Handler and the local
 * broadcasts "bg_thumb_loaded" and "bg_changed". Buttons start drawing a vector background,
 * picking a gallery image, or choosing a solid colour, and the activity results add new
 * backgrounds and reload the list. Long-pressing user-made or pack backgrounds opens edit, delete,
 * share or author-info menus.
 */
package ru.prinoto.stickman.background;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lansatro.animation.R;
import com.lansatro.commons.utils.Analytics;
import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.images.TimestampSignature;
import ru.prinoto.stickman.units.BackgroundBitmapsHeap;
import ru.prinoto.stickman.units.BackgroundData;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneSize;
import ru.prinoto.stickman.utils.IntentConnections;

public class BgChooserFragment extends DialogFragment {
    

    private static final String TAG = "BgChooserFragment";

    /**
     * Request code for gallery picks, matched in onActivityResult.
     */
    public static int PICK_IMG = 1;
    /**
     * Request code shared by drawing a new vector background and editing an existing one, so both
     * results go through the same DRAW_IMG branch in onActivityResult.
     */
    public static int DRAW_IMG = 4;
	/**
	 * Side of each square thumbnail cell in pixels after ScrProps scaling; also the divisor used
	 * to compute the column count on first draw.
	 */
	private static int THUMB_SIZE = ScrProps.scale(90);
	
	/**
	 * Starting span count only; the pre-draw listener replaces it with the view width divided by
	 * THUMB_SIZE.
	 */
	private int mColumnNum = 3;
	
	private SceneManager mSceneManager = SceneManager.getInstance();
    private final BackgroundsAdapter mAdapter = new BackgroundsAdapter();
	private GridLayoutManager mGridLayoutManager;
    private ProgressBar mEmptyView;
    
    /**
     * Main-thread handler: any message it handles refreshes the grid and hides the spinner.
     * Runnables posted to it, such as the list swap in update(), run without reaching this
     * callback.
     */
    private Handler mUIHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.GONE);
			return true;
		}
    });

    /**
     * Does the same refresh as mUIHandler when a "bg_thumb_loaded" broadcast arrives, which
     * processBg and onActivityResult send; it is registered only between onResume and onPause.
     */
    private BroadcastReceiver mThumbLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           mAdapter.notifyDataSetChanged();
           mEmptyView.setVisibility(View.GONE);
        }
    };
    
    /**
     * Single worker thread, started in the constructor and quit in onDestroy.
     */
    private UpdatesThread mUpdatesThread = new UpdatesThread("updates");

    private ProgressDialog mProgressDialog;


    /**
     * The thread's Handler exists only after onLooperPrepared has run on it, so async requests
     * made before then are dropped because mHandler is still null.
     */
    public BgChooserFragment() {
        mUpdatesThread.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.bg_chooser_fragment, null);
	}
	
    @Override
	public void onStart() {
        super.onStart();
        // Reloads the list each time the fragment starts; if the worker looper is not ready yet,
        // this request is lost.
        mUpdatesThread.updateAdapterAsync();
	}

    /**
     * Shows or hides the "preparing" dialog from any thread by switching to the UI thread, and
     * does nothing once the fragment has no activity. A show while a dialog is visible is ignored,
     * and a hide with nothing showing does nothing.
     */
    private void postProgressDialog(final boolean show) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (show && (mProgressDialog == null || !mProgressDialog.isShowing())) {
                mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.preparing));
            } else if (!show && (mProgressDialog != null && mProgressDialog.isShowing())) {
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mEmptyView = (ProgressBar) view.findViewById(R.id.bg_chooser_progress);
        // The spinner is visible only while the shared thumbnail cache is empty; either refresh
        // path hides it.
        mEmptyView.setVisibility(BackgroundUtils.sAsyncThumbsCache.size() == 0 ? View.VISIBLE : View.GONE);

        // The RecyclerView is built in code and placed into the rv_cont frame, filling it.
        final RecyclerView rv = new RecyclerView(getActivity());
        mGridLayoutManager = new GridLayoutManager(getActivity(), mColumnNum);
        rv.setLayoutManager(mGridLayoutManager);
        rv.setAdapter(mAdapter);

        final FrameLayout cont = (FrameLayout) view.findViewById(R.id.rv_cont);
        cont.addView(rv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Example: a 1000 px wide view with THUMB_SIZE 270 gives 3 columns and a leftover
                // of 190, so 95 px of padding on each side centres the grid.
                mColumnNum = view.getWidth() / THUMB_SIZE;
                int leftover = view.getWidth() % THUMB_SIZE;
                int offset = leftover / 2;
                cont.setPadding(offset, 0, offset, 0);
                mGridLayoutManager.setSpanCount(mColumnNum);
                mAdapter.notifyDataSetChanged();
                // Runs only once: the listener removes itself, and returning false cancels this
                // frame so the next draw already uses the new span count.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        // The title is shown only on tablets, which matches onCreateDialog removing the title bar
        // on other devices.
        if (getDialog() != null && EnvUtils.isTablet()) {
            getDialog().setTitle(R.string.choose_bg);
        }

        view.findViewById(R.id.bg_draw).setOnClickListener((v) -> {
            startActivityForResult(IntentConnections.drawVectorBackground(getActivity()), DRAW_IMG);
        });

        view.findViewById(R.id.bg_pick).setOnClickListener((v) -> pickFromPhotos());
        view.findViewById(R.id.bg_solid).setOnClickListener((v) -> {
            ((BgAnimatorActivity2) getActivity()).pickSolidColor();
            dismiss();
        });

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (!EnvUtils.isTablet()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void pickFromPhotos() {
        Analytics.event("bg", "make_own", "");
        final Intent gallersyIntent = new Intent(Intent.ACTION_PICK);
        gallersyIntent.setType("image/*");
        // The picked image comes back as PICK_IMG in onActivityResult.
        EnvUtils.startActivityForResultSafely(this, gallersyIntent, PICK_IMG);
    }

	@Override
	public void onResume() {
		super.onResume();
        // The registration here is paired with the unregistration in onPause, so broadcasts are
        // received only while the fragment is resumed.
        LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(mThumbLoadedReceiver, new IntentFilter("bg_thumb_loaded"));
	}
	
	@Override
	public void onPause() {
		super.onPause();
        LocalBroadcastManager.getInstance(requireActivity())
                .unregisterReceiver(mThumbLoadedReceiver);
	}

	/**
	 * Adapter over background id strings. update() builds the list on the worker thread, and the
	 * list field is replaced only on the UI thread through mUIHandler.
	 */
	class BackgroundsAdapter extends RecyclerView.Adapter<BackgroundsAdapter.ViewHolder> {

        /**
         * Starts empty and is swapped as a whole, never changed in place.
         */
        private List<String> mBgs = new LinkedList<>();

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mThumb;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

		@Override
        public BackgroundsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        	// The holder's item view is the ImageView itself; size and margins are applied at bind
        	// time.
        	final ImageView iv = new ImageView(getActivity());
        	iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	final ViewHolder vh = new ViewHolder(iv);
        	vh.mThumb = iv;
        	
            return vh;
		}
        
        @Override
        public void onBindViewHolder(BackgroundsAdapter.ViewHolder holder, int position) {

            final String bg = getItem(position);

            // Thumbnails load through Glide with a "bg:" model prefix. The signature built from
            // the background's timestamp makes Glide treat a changed background as a new image
            // instead of serving the old cached one.
            Glide.with(BgChooserFragment.this)
                    .load("bg:" + bg)
                    .apply(new RequestOptions().signature(new TimestampSignature(BackgroundData.getTimestamp(bg))))
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .into(holder.mThumb);

        	// Layout params are set again on every bind, with fixed 5 px margins that are not
        	// scaled.
        	final ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(THUMB_SIZE, THUMB_SIZE);
        	lp.setMargins(5, 5, 5, 5);
        	holder.mThumb.setLayoutParams(lp);
        	// A tap queues processing of this background on the worker thread and logs the pick.
        	holder.mThumb.setOnClickListener((view2) -> {
                mUpdatesThread.processBgAsync(bg);
                Analytics.event("bg", "pick", bg);
            });
        	
        	// Holders are reused, so the else branch must clear the menu listener and long-click
        	// state left by an earlier user-made or pack binding.
        	if (BackgroundData.getBgType(bg) == BackgroundData.BG_TYPE.BG_USER_MADE || 
        			BackgroundData.getBgType(bg) == BackgroundData.BG_TYPE.BG_PACK) {
        		holder.mThumb.setOnCreateContextMenuListener(new ContextMenuListener(bg));
        	} else {
        		holder.mThumb.setOnCreateContextMenuListener(null);
        		holder.mThumb.setLongClickable(false);
        	}

        }

        /**
         * Runs on the worker thread: it fetches and sorts all backgrounds, then hands the list to
         * the UI thread.
         */
        public void update() {
            final List<String> bgs = SceneManager.getAllBackgrounds();
            // Collections.sort is stable, so each rank keeps the order from getAllBackgrounds.
            // User-made comes first, then embedded, then pack, then anything else; for example,
            // user-made rank 0 minus pack rank 2 gives -2, so it sorts earlier.
            Collections.sort(bgs, new Comparator<String>() {

                private int typeRank(String type) {
                    switch (BackgroundData.getBgType(type)) {
                        case BG_USER_MADE: return 0;
                        case BG_EMBEDDED: return 1;
                        case BG_PACK: return 2;
                    }
                    return 3;
                }

                @Override
                public int compare(String arg0, String arg1) {
                    return typeRank(arg0) - typeRank(arg1);
                }
            });
            // post and sendEmptyMessage go to the same queue, so the list swap runs before the
            // refresh message redraws the grid.
            mUIHandler.post(() -> mBgs = bgs);
            mUIHandler.sendEmptyMessage(0);
        }

        public String getItem(int position) {
            return mBgs.get(position);
        }

		@Override
		public int getItemCount() {
			return mBgs.size();
		}

		

	}

    /**
     * Builds the long-press menu for one background string and runs the chosen action against that
     * string.
     */
    private class ContextMenuListener implements android.view.View.OnCreateContextMenuListener {

        String mBgString;
        /**
         * These ids are used both when adding menu items and when dispatching clicks.
         */
        private final int EDIT = 0;
        private final int DELETE = 1;
        private final int SHARE = 2;
        private final int INFO = 3;

        ContextMenuListener(String bgString) {
			this.mBgString = bgString;
        }
        
		@Override
        public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
    		boolean isUsermade = BackgroundData.getBgType(mBgString) ==  BackgroundData.BG_TYPE.BG_USER_MADE; 
    		boolean isPack = BackgroundData.getBgType(mBgString) ==  BackgroundData.BG_TYPE.BG_PACK;

        	if (isUsermade || isPack) {
                // Edit is offered only for user-made archives that contain no .jpg entry; an
                // IOException while scanning leaves it false and hides Edit. Pack backgrounds
                // never get Edit.
                boolean needToCreateThumb = false;
                if (isUsermade) {
                    try {
                        needToCreateThumb = ZipUtils.findWithExtension(BackgroundData.makePathToUsermade(mBgString), ".jpg").isEmpty();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (needToCreateThumb) {
        			menu.add(0, EDIT, 0, R.string.edit);
                }

        		if (isUsermade) { // can not delete package background
        			menu.add(0, DELETE, 0, R.string.delete);
        			menu.add(0, SHARE, 0, R.string.share);
        		} else {
                    menu.add(0, INFO, 0, R.string.info);
                }
        		
        		MenuItem.OnMenuItemClickListener menuListener = new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                        case EDIT:
                            edit();
                            break;
                        case DELETE:
                            delete();
                            break;
                        case SHARE:
                            share();
                            break;
                        case INFO:
                            info();
                            break;
                        }

                        return true;
                    }
                };
                
                // Every added item gets the same listener, which dispatches on item id and always
                // reports the click as handled.
                int n = menu.size();
                for (int i = 0; i < n; i++) {
                    menu.getItem(i).setOnMenuItemClickListener(menuListener);
                }
        	}
        }
		
		private void info() {
		    BackgroundUtils.BgMeta meta = BackgroundUtils.getMeta(mBgString);
		    StringBuilder sb = new StringBuilder();
		    // With no metadata the toast reads "No data"; otherwise it shows the localized author
		    // label and the author.
		    if (meta == null) {
		        sb.append("No data");
            } else {
                sb.append(getActivity().getString(R.string.author));
                sb.append(" ");
                sb.append(meta.author);
            }
            Toast.makeText(getActivity(), sb.toString(), Toast.LENGTH_LONG).show();
        }

        private void edit() {
		    // The edited result comes back as DRAW_IMG, the same path as a new drawing.
		    Intent intent = IntentConnections.editVectorBackground(getActivity(),
                    Scene.extractOwnName(mBgString),
                    BackgroundData.makePathToUsermade(mBgString));
			startActivityForResult(intent, DRAW_IMG);
		}

		private void delete() {
			new File(BackgroundData.makePathToUsermade(mBgString)).delete();
            // The list is reloaded on the worker thread after the archive file is removed.
            mUpdatesThread.updateAdapterAsync();
            Log.d(TAG, "Deleted "+mBgString);
		}

        private void share() {
			File zip = new File(BackgroundData.makePathToUsermade(mBgString));
			String resName = Scene.extractOwnName(mBgString);
			// Copies the archive into the external util directory under the background's own name
			// with an .atb extension, then shares that copy as a file URI typed application/zip.
			File renamedZip = new File(StickmanApp.EXTERNAL_UTIL, resName+".atb");
			try {
				FileUtils.copyFile(zip, renamedZip, true);
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(renamedZip));
				shareIntent.setType("application/zip");
				startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share)));
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), com.lansatro.newvp.R.string.error, Toast.LENGTH_SHORT).show();
			}
		}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == PICK_IMG) {
            // The picked image is saved as a new archive, and the list is reloaded only when a
            // name comes back.
            String zip = savePickedImageAsBg(data.getData());
            if (zip != null) {
                mUpdatesThread.updateAdapterAsync();
            }
        } else if (requestCode == DRAW_IMG) {
            // The drawing result must carry "path" and "name" extras; a missing file or an empty
            // name shows an error and stops.
            File zip = new File(data.getStringExtra("path"));
            String name = data.getStringExtra("name");
			if (!zip.exists() || TextUtils.isEmpty(name)) {
				Toast.makeText(getActivity(), getString(com.lansatro.newvp.R.string.error), Toast.LENGTH_LONG).show();
				return;
			}
            // Drops the stale cached thumbnail for this background and clears all heap bitmaps, so
            // the redrawn background is not shown from old data. It then refreshes the grid at
            // once, reloads the list, and processes the new background as if it had been tapped.
            String bgString = "usermade:" + name;
            BackgroundUtils.sAsyncThumbsCache.remove(bgString);
            BackgroundBitmapsHeap.getInstance().evictAll();

            mUIHandler.sendEmptyMessage(0);
            LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent("bg_thumb_loaded"));

            mUpdatesThread.updateAdapterAsync();
            mUpdatesThread.processBgAsync(bgString);
        }
    }

    /**
     * Decodes the picked image at a size suited to the current scene, wraps it as a JPEG archive
     * named after the current time in milliseconds, and returns that archive name. If decoding
     * fails, it shows an error toast and returns null.
     */
    private String savePickedImageAsBg(Uri uri) {

		Bitmap mPreview = BitmapUtils.getReasonableBitmap(uri,
                mSceneManager.getCurrentScene().mSize.w,
                mSceneManager.getCurrentScene().mSize.h,
                Bitmap.Config.ARGB_8888);
		
		if (mPreview == null) {
			Toast.makeText(getActivity(), com.lansatro.newvp.R.string.error, Toast.LENGTH_SHORT).show();
			return null;
		}
		String res = BackgroundUtils.wrapBitmapIntoArchive(mPreview, null,
                System.currentTimeMillis()+"",
				false, Bitmap.CompressFormat.JPEG);
		return res;
    }


    /**
     * Orders list reloads and background processing on one thread: message 1 carries a background
     * string to process, and message 2 reloads the adapter list.
     */
    private class UpdatesThread extends HandlerThread {

        private Handler mHandler;

        UpdatesThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            // The handler is bound to this thread's looper, so handleMessage, and with it
            // processBg and update, run off the UI thread.
            mHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        processBg(msg.obj.toString());
                    } else if (msg.what == 2) {
                        mAdapter.update();
                    }
                }
            };
        }

        /**
         * Drops the request while the looper is not yet prepared.
         */
        void processBgAsync(String bg) {
            if (mHandler == null) {
                return;
            }
            Message m = mHandler.obtainMessage(1);
            m.obj = bg;
            m.sendToTarget();
        }

        void updateAdapterAsync() {
            if (mHandler == null) {
                return;
            }
            mHandler.sendEmptyMessage(2);
        }

    }

    /**
     * Custom background for a particular scene is generated
     */
    void processBg(String bg) {

        // Runs on the worker thread. The progress dialog is shown before processing and hidden
        // after it, both through the UI thread.
        postProgressDialog(true);

        SceneSize size = mSceneManager.getCurrentScene().mSize;
        // A type not matched below keeps the original string as the name.
        String name = bg;
        switch (BackgroundData.getBgType(bg)) {
            case BG_USER_MADE:
                name = processUsermade(bg, size.w, size.h);
                break;
            case BG_PACK:
                name = processPackBg(bg, size.w, size.h);
                break;
            case BG_EMBEDDED:
                name = processEmbeddedBg(bg, size.w, size.h);
        }

        // An empty or null name from a processing step means failure, and only a toast is shown.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(StickmanApp.sInstance, "Cannot process the background " + bg, Toast.LENGTH_LONG).show();
        } else {
            // On success, broadcasts the chosen background and asks the grid to refresh its
            // thumbnails.
            selectedBgBroadcast(name);
            LocalBroadcastManager.getInstance(StickmanApp.sInstance).sendBroadcast(new Intent("bg_thumb_loaded"));
        }

        postProgressDialog(false);
    }

    /**
     * Rasterises the archive's bg.svg at scene size on white and stores it as a PNG archive named
     * "<resName>_<w>x<h>", for example "sky_800x600". Archives without bg.svg are used as they
     * are, and any exception returns null.
     */
    private static String processUsermade(String bg, int w, int h) {
        try {
            final String resName = Scene.extractOwnName(bg);
            final String usermadePath = BackgroundData.makePathToUsermade(resName);
            if (!ZipUtils.hasFile(usermadePath, "bg.svg")) {
                // no vector source, the archive is used as is
                return bg;
            }

            final String cacheName = resName + "_" + w + "x" + h;
            final ByteArrayOutputStream baos = ZipUtils.fetchFileAsByteArray(usermadePath, "bg.svg");
            final Bitmap bmp = BitmapUtils.rasterizeSvgFromString(baos.toString("UTF-8"), w, h, Color.WHITE);

            String name = BackgroundUtils.wrapBitmapIntoArchive(bmp, null, cacheName, true, Bitmap.CompressFormat.PNG);
            // The archive was just rewritten, so old thumbnail and bitmap entries under its name
            // are removed.
            BackgroundUtils.sAsyncThumbsCache.remove(name);
            BackgroundBitmapsHeap.getInstance().remove(name);
            return name;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the pack archive into the customs directory under a size-specific cache name, unless
     * it is already cached. For example, scene "city", background "park" and 800x600 give
     * "usermade:city_park_800x600".
     */
    private static String processPackBg(String bg, int w, int h) {
        final String sceneName = Scene.extractSceneName(bg);
        final String bgName = Scene.extractOwnName(bg);
        final String cacheName = sceneName + "_" + bgName + "_" + w + "x" + h;
        final String bgString = "usermade:" + cacheName;
        if (!BackgroundUtils.isCached(cacheName)) {
            BackgroundUtils.copyArchiveToCustomsDir(
                    BackgroundData.pathToExternalPackZip(bg), cacheName, true);
        }
        return bgString;
    }

    /**
     * Uses the same cache naming as pack backgrounds. Scene "common" is rasterised from an SVG
     * asset on white, and other scenes decode a PNG asset. An existing cache entry skips all
     * decoding, and a decoding failure returns null.
     */
    public static String processEmbeddedBg(String bg, int w, int h) {
        final String sceneName = Scene.extractSceneName(bg);
        final String bgName = Scene.extractOwnName(bg);

        final String cacheName = sceneName + "_" + bgName + "_" + w + "x" + h;
        final String name = "usermade:" + cacheName;
        if (!BackgroundUtils.isCached(cacheName)) {
            final Bitmap bmp;
            final Bitmap thumb;
            try {
                if ("common".equals(Scene.extractSceneName(bg))) {
                    bmp = BitmapUtils.rasterizeSvgFromAssets(BackgroundData.makePathToOwn(sceneName,bgName) + "/bg.svg", w, h, Color.WHITE);
                } else {
                    bmp = BitmapUtils.getReasonableBitmapFromAssets(BackgroundData.makePathToOwn(sceneName,bgName) + "/bg.png", w, h, Bitmap.Config.ARGB_8888);
                }
                thumb = BackgroundData.getThumb(bg, null);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Stores the full bitmap with its own thumbnail so later loads find it cached under
            // cacheName.
            BackgroundUtils.wrapBitmapIntoArchive(bmp, thumb, cacheName, true, Bitmap.CompressFormat.PNG);
        }
        return name;
    }
    
    /**
     * Announces the chosen background through a local "bg_changed" broadcast whose bundle holds
     * "bg_string". It goes through the application instance, so it needs no fragment context.
     */
    private static void selectedBgBroadcast(String bg) {
        final Intent intent = new Intent("bg_changed");
        final Bundle segData = new Bundle();
        segData.putString("bg_string", bg);
        intent.putExtra("bg_changed_bundle", segData);
        LocalBroadcastManager.getInstance(StickmanApp.sInstance).sendBroadcast(intent);
    }
    
    /**
     * Empty and without a call to super, so nothing is written to the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {
        // Stops the worker looper; pending reload or processing messages are discarded.
        mUpdatesThread.quit();
        super.onDestroy();
    }

}

/*
 * Shows the available backgrounds as a grid of thumbnails in a dialog and offers ways to add one:
 * draw a new one, pick an image, or choose a solid color. The fragment is the view half of
 * BgPresenter. The adapter reads its items and count from the presenter, and clicks and picker
 * results are passed to it. The presenter answers through the Contract.View methods, which show
 * toasts or progress, refresh the grid or report a selection. Selections are posted on EventBus as
 * BgSelectedEvent. A local "bg_thumb_loaded" broadcast refreshes the grid only while the fragment
 * sits between onResume and onPause, the same span in which the presenter is attached.
 */
package ru.prinoto.stickman.features.background.chooser;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lansatro.animation.R;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.images.TimestampSignature;
import ru.prinoto.stickman.features.background.BgAnimatorActivity2;
import ru.prinoto.stickman.units.BackgroundData;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.utils.IntentConnections;

public class BgChooserFragment extends DialogFragment implements Contract.View {

	private static final String TAG = "BgChooserFragment";

	/**
	 * Side of every square thumbnail as a pixel size, and also the width unit used to work out the
	 * column count.
	 */
	private static final int THUMB_SIZE = ScrProps.scale(90);

	/**
	 * A tap on the pick button uses PICK_IMG_SAFE and a long press uses PICK_IMG_UNSAFE;
	 * onActivityResult turns these codes back into the presenter's safe flag.
	 */
	private static final int PICK_IMG_SAFE = 1;
	private static final int PICK_IMG_UNSAFE = 2;
	private static final int DRAW_IMG = 4;

	public BgPresenter mPresenter = new BgPresenter();
	private final BackgroundsAdapter mAdapter = new BackgroundsAdapter();
	private ProgressBar mEmptyView;
	private GridLayoutManager mGridLayoutManager;
	/**
	 * Starts at 3 and is replaced once, in the first pre-draw pass, when the real width is known.
	 */
	private int mColumnNum = 3;
	private ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bg_chooser_fragment, null);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		mEmptyView = view.findViewById(R.id.bg_chooser_progress);
		mEmptyView.setVisibility(View.GONE);

		// The RecyclerView is built in code and placed inside the rv_cont frame, whose padding
		// later centres the grid.
		RecyclerView rv = new RecyclerView(requireActivity());
		rv.setLayoutManager(mGridLayoutManager = new GridLayoutManager(getActivity(), mColumnNum));
		rv.setAdapter(mAdapter);
		FrameLayout cont = view.findViewById(R.id.rv_cont);
		cont.addView(rv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Worked example: a width of 1000 with THUMB_SIZE 270 gives 3 columns, a remainder
				// of 190 and a margin of 95 on each side. A view narrower than one thumbnail gives
				// 0 columns, which the Math.max below raises to 1.
				mColumnNum = view.getWidth() / THUMB_SIZE;
				// now calculate margin
				int margin = (view.getWidth() % THUMB_SIZE) / 2;

				cont.setPadding(margin, 0, margin, 0);
				mGridLayoutManager.setSpanCount(Math.max(mColumnNum, 1));
				mAdapter.notifyDataSetChanged();
				// The listener removes itself so the layout is computed only once, and returning
				// false skips this frame so the next draw uses the new span count and padding.
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});

		// Only tablets get a title; on other devices onCreateDialog has already removed the title
		// feature.
		if (getDialog() != null && EnvUtils.isTablet()) {
			getDialog().setTitle(R.string.choose_bg);
		}

		view.findViewById(R.id.bg_draw).setOnClickListener(view1 -> {
			Intent intent = IntentConnections.drawNewBackground(requireActivity());
			startActivityForResult(intent, DRAW_IMG);
		});

		Button buttonPickFromPhotos = (Button) view.findViewById(R.id.bg_pick);
		buttonPickFromPhotos.setOnClickListener(view12 -> pickFromPhotos(true));
		buttonPickFromPhotos.setOnLongClickListener(view1 -> {
			pickFromPhotos(false);
			return true;
		});

		// Requires the host activity to be BgAnimatorActivity2, otherwise the cast throws; the
		// dialog closes after handing over to the color picker.
		view.findViewById(R.id.bg_solid).setOnClickListener(view13 -> {
			((BgAnimatorActivity2) requireActivity()).pickSolidColor();
			dismiss();
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		if (!EnvUtils.isTablet()) {
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// A touch outside the dialog does not close it, so it closes only through its own actions
		// or the back key.
		d.setCanceledOnTouchOutside(false);
		return d;
	}

	private void pickFromPhotos(boolean safe) {
		int requestCode = safe ? PICK_IMG_SAFE : PICK_IMG_UNSAFE;
		// When the preference is unset, the document picker is used; the ACTION_PICK path below
		// runs only when it is turned off.
		if (isRobustImagePickerEnabled()) {
			launchModernPicker(requestCode);
			return;
		}

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		EnvUtils.startActivityForResultSafely(this, intent, requestCode);
	}

	@SuppressWarnings("SameParameterValue")
	private boolean launchModernPicker(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		// If no app handles ACTION_OPEN_DOCUMENT, ACTION_GET_CONTENT is tried with the same
		// request code, but without the persistable flag. The returned boolean is ignored by
		// pickFromPhotos.
		boolean started = EnvUtils.startActivityForResultSafely(this, intent, requestCode);
		if (!started) {
			Intent fallbackIntent = new Intent(Intent.ACTION_GET_CONTENT);
			fallbackIntent.addCategory(Intent.CATEGORY_OPENABLE);
			fallbackIntent.setType("image/*");
			fallbackIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			started = EnvUtils.startActivityForResultSafely(this, fallbackIntent, requestCode);
		}
		return started;
	}

	private boolean isRobustImagePickerEnabled() {
		return PrefUtils.getBoolean("robust_image_picker_enabled", true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The presenter gets this fragment as its view here and lets go of it in onPause, so its
		// callbacks arrive only while the fragment is resumed.
		mPresenter.onResume(this);
		// receiver register
		IntentFilter filter = new IntentFilter("bg_thumb_loaded");
		// Registration is paired with the unregister call in onPause, so thumbnail refresh
		// broadcasts sent while paused are not received.
		LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(mThumbLoadedReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		mPresenter.onPause();
		// receiver unregister
		LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mThumbLoadedReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A drawing comes back in extras; a picked picture comes as a data Uri, and a pick result
		// without one is dropped.
		if (requestCode == DRAW_IMG && resultCode == Activity.RESULT_OK && data != null) {
			mPresenter.onUserDrawn(data);
			return;
		}
		// A draw result was handled above. Everything else needs RESULT_OK and a data Uri: a
		// cancelled pick or a draw result without data stops here.
		boolean ok = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
		if (ok == false) {
			return;
		}
		Uri imageUri = data.getData();
		if (imageUri == null) {
			return;
		}
		// The grant is persisted before the presenter reads the Uri, so later access need not
		// depend on the one-time grant from the picker.
		persistReadPermissionIfPossible(data, imageUri);
		if (requestCode == PICK_IMG_SAFE) {
			mPresenter.onImagePicked(imageUri, true);
		} else if (requestCode == PICK_IMG_UNSAFE) {
			mPresenter.onImagePicked(imageUri, false);
		}
	}

	private void persistReadPermissionIfPossible(Intent data, Uri imageUri) {
		// Keeps only the read and write grant bits the picker returned. If none were set, read
		// access is asked for. Uris that cannot be persisted, as from ACTION_PICK, throw, and this
		// is only logged.
		int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		if (flags == 0) {
			flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
		}
		try {
			requireContext().getContentResolver().takePersistableUriPermission(imageUri, flags);
		} catch (SecurityException | IllegalArgumentException ignored) {
			Log.w(TAG, "Persistable URI permission is not available for " + imageUri.getAuthority());
		}
	}

	private final BroadcastReceiver mThumbLoadedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "bg_thumb_loaded" broadcast rebinds the whole grid and hides the loading
			// spinner.
			mAdapter.notifyDataSetChanged();
			mEmptyView.setVisibility(View.GONE);
		}
	};

	class BackgroundsAdapter extends RecyclerView.Adapter<BackgroundsAdapter.ViewHolder> {

		public class ViewHolder extends RecyclerView.ViewHolder {

			ImageView mThumb;

			public ViewHolder(View itemView) {
				super(itemView);
			}

		}

		@Override
		public BackgroundsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Each cell is a bare ImageView; its size and margins are set on every bind, not here.
			ImageView thumb = new ImageView(getActivity());
			thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ViewHolder vh = new ViewHolder(thumb);
			vh.mThumb = thumb;
			return vh;
		}

		@Override
		public void onBindViewHolder(BackgroundsAdapter.ViewHolder holder, final int position) {
			final String bgString = getItem(position);
			// Loads through the "bg:" model prefix. The signature built from the background's
			// timestamp changes the cache key whenever the timestamp changes, so an edited
			// background is reloaded instead of served from Glide's cache.
			Glide.with(requireContext())
				 .load("bg:" + bgString)
				 .apply(new RequestOptions()
					 .signature(new TimestampSignature(BackgroundData.getTimestamp(bgString))))
				 .transition(DrawableTransitionOptions.withCrossFade(100))
				 .into((ImageView) holder.mThumb);

			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(THUMB_SIZE, THUMB_SIZE);
			lp.setMargins(5, 5, 5, 5);
			holder.mThumb.setLayoutParams(lp);
			// A tap passes the background string to the presenter, which decides what selecting it
			// means.
			holder.mThumb.setOnClickListener(v -> mPresenter.onBgClicked(bgString));

			// The context menu is attached only for user-made and pack backgrounds. For other
			// backgrounds the listener left on a recycled view by an earlier binding is cleared.
			if (BackgroundData.getBgType(bgString) == BackgroundData.BG_TYPE.BG_USER_MADE || BackgroundData
				.getBgType(bgString) == BackgroundData.BG_TYPE.BG_PACK)
				holder.mThumb.setOnCreateContextMenuListener(new ContextMenuListener(bgString));
			else {
				holder.mThumb.setOnCreateContextMenuListener(null);
				holder.mThumb.setLongClickable(false);
			}
		}

		/**
		 * Called from the presenter through updateUI; it does the same as the broadcast receiver.
		 */
		void update() {
			mAdapter.notifyDataSetChanged();
			mEmptyView.setVisibility(View.GONE);
		}

		public String getItem(int position) {
			return mPresenter.getItem(position);
		}

		/**
		 * The count comes straight from the presenter, so the grid is empty until the presenter
		 * holds items.
		 */
		@Override public int getItemCount() {
			return mPresenter.size();
		}
	}

	@Override public void onError(String msg) {
		Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override public void onSuccess(String msg) {
		Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void toggleProgress(boolean on) {
		// Ignored when the fragment is detached. A new dialog is shown only if none is showing, so
		// repeated calls with true do not stack dialogs.
		if (getActivity() == null) {
			return;
		}
		if (on && (mProgressDialog == null || !mProgressDialog.isShowing())) {
			mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.preparing));
		}
		if (!on && mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void showBgInfo(String author) {
		String authorFormat = requireContext().getString(R.string.author);
		Toast.makeText(getActivity(), authorFormat + " " + author, Toast.LENGTH_LONG).show();
	}

	/**
	 * Sends the refresh broadcast first and then posts the selection. onBgSelected does the same
	 * in the other order, using the application instance as the broadcast context.
	 */
	@Override
	public void onBgCreated(String atb) {
		LocalBroadcastManager.getInstance(requireActivity())
				  .sendBroadcast(new Intent("bg_thumb_loaded"));
		selectedBgBroadcast(atb);
	}

	@Override
	public void updateUI() {
		mAdapter.update();
	}

	@Override
	public void onBgSelected(String atb) {
		selectedBgBroadcast(atb);
		LocalBroadcastManager.getInstance(StickmanApp.sInstance)
                                  .sendBroadcast(new Intent("bg_thumb_loaded"));
	}

	/**
	 * Static, and posts to the default EventBus, so whoever subscribes to BgSelectedEvent receives
	 * the choice whether or not this dialog stays open.
	 */
	private static void selectedBgBroadcast(String bg) {
		EventBus.getDefault().post(new BgAnimatorActivity2.BgSelectedEvent(bg));
	}

	private class ContextMenuListener implements View.OnCreateContextMenuListener {

		String mBgString;
		/**
		 * These IDs are both the menu item IDs and the cases of the click switch below.
		 */
		private final int EDIT = 0;
		private final int DELETE = 1;
		private final int SHARE = 2;
		private final int INFO = 3;

		ContextMenuListener(String bgString) {
			mBgString = bgString;
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// The type is checked again here, so the menu stays empty for any other type of
			// background.
			boolean isUserBg = BackgroundData.getBgType(mBgString) == BackgroundData.BG_TYPE.BG_USER_MADE;
			boolean isPackBg = BackgroundData.getBgType(mBgString) == BackgroundData.BG_TYPE.BG_PACK;
			if (!(isUserBg || isPackBg)) {
				return;
			}

			// only user-made backgrounds without embedded jpg images can be edited
			boolean editable = isUserBg;
			if (isUserBg) {
				try {
					String bgPath = BackgroundData.makePathToUsermade(mBgString);
					Set<String> jpgs = ZipUtils.findWithExtension(bgPath, ".jpg");
					if (!jpgs.isEmpty()) {
						editable = false;
					}
				} catch (IOException e) {
					editable = false;
					e.printStackTrace();
				}
			}

			if (editable) {
				menu.add(Menu.NONE, EDIT, Menu.NONE, R.string.edit);
			}
			// User-made backgrounds get Delete and Share, while pack backgrounds get only Info.
			if (isUserBg) {
				menu.add(Menu.NONE, DELETE, Menu.NONE, R.string.delete);
				menu.add(Menu.NONE, SHARE, Menu.NONE, R.string.share);
			} else {
				menu.add(Menu.NONE, INFO, Menu.NONE, R.string.info);
			}
			// Every item shares one dispatch on item ID, and each click returns true, so no
			// further click handling runs.
			for (int i = 0, n = menu.size(); i < n; i++)
				menu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case EDIT:
							edit(mBgString);
							return true;
						case DELETE:
							mPresenter.delete(mBgString);
							return true;
						case SHARE:
							share(mBgString);
							return true;
						case INFO:
							mPresenter.info(mBgString);
							return true;
						default:
						}
						return true;
					}
				});

		}

		/**
		 * Opens the editor with the DRAW_IMG request code, so the edited result comes back through
		 * the same onActivityResult branch as a new drawing.
		 */
		private void edit(@Nonnull String bgPath) {
			String bgName = Scene.extractOwnName(bgPath);
			String atbPath = BackgroundData.makePathToUsermade(bgPath);
			Intent intent = IntentConnections.editBackground(requireActivity(), bgName, atbPath);
			startActivityForResult(intent, DRAW_IMG);
		}

		private void share(@Nonnull String bgPath) {
			try {
				doShare(bgPath);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
			}
		}

		private void doShare(@Nonnull String bgPath) throws IOException {
			File file = new File(BackgroundData.makePathToUsermade(bgPath));

			// prepare
			String bgName = Scene.extractOwnName(bgPath);
			// The archive is copied into the share directory as the background's own name plus
			// ".atb" before being exposed.
			File msFile = new File(StickmanApp.DIR_TO_SHARE, bgName + ".atb");
			FileUtils.copyFile(file, msFile, true);

			// The FileProvider authority must match the provider declared by the app, otherwise
			// getUriForFile throws and share shows the error toast.
			Uri uri = FileProvider.getUriForFile(
				requireContext(),
				"com.lansatro.animation.fileprovider",
				msFile);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			// The copy is offered as application/zip through a chooser, so the user picks the
			// receiving app.
			intent.setType("application/zip");
	        startActivity(Intent.createChooser(intent, getResources().getText(R.string.share)));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// empty
	}
}

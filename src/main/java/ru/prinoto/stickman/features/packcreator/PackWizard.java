/*
 * Builds a content pack from the user's custom items, fonts and backgrounds in five side-navigated
 * steps, then shares or installs it. onCreate binds each step's views, empties a temporary items
 * directory and fills it, either with the user's custom items copied on an io thread or, in edit
 * mode, with an existing pack's items, metadata, thumbnail and directory assignments; only after
 * that is the slots fragment attached to the directory. Every edit, pick, toggle or deletion calls
 * updateStepColors, which recomputes validity from the current fields and recolors the labels. A
 * build snapshots the form into a PackBuilder on the main thread, runs the build on the io
 * scheduler, and back on the main thread shows a generated password, installs or shares the
 * result. mSelectedFonts, mSelectedBackgrounds and mItemDirMap are shared by the adapters, the
 * dialogs, the fragment and the builder.
 */
package ru.prinoto.stickman.features.packcreator;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.util.Xml;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lansatro.animation.R;
import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.Fonts;
import com.lansatro.commons.utils.UIUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;

import ru.prinoto.stickman.EntryActivity;
import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.editor2.images.TimestampSignature;
import ru.prinoto.stickman.editor2.skeleton.SlotsFragment;
import ru.prinoto.stickman.units.BackgroundData;
import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.pack.PackMeta;
import ru.prinoto.stickman.units.manifest.pack.UserDefinedPack;

public class PackWizard extends BaseActivity {
	private static final String TAG = "PackWizard";
	public static final String EXTRA_EDIT_MODE = "edit_mode";
	/**
	 * Intent extra holding an installed pack's system name; when present, onCreate loads that pack
	 * for editing and locks the name field.
	 */
	public static final String EXTRA_PACK_NAME = "pack_name";

	/**
	 * Request code matched in onActivityResult to recognise the logo pick.
	 */
	private static final int REQUEST_PHOTO = 43;
	/**
	 * Preferences file holding the last author name, written by saveAuthorName and read back in
	 * initCreateStep.
	 */
	private static final String PREFS_NAME = "pack_wizard";
	private static final String PREF_AUTHOR_NAME = "author_name";
	private static final int COLOR_VALID = Color.parseColor("#4CAF50");
	private static final int COLOR_INVALID = Color.parseColor("#FFD600");
	private static final int COLOR_SELECTED_BG = Color.parseColor("#FF333333");
	/**
	 * Also marks selected cells in the background grid, not only font rows.
	 */
	private static final int COLOR_FONT_SELECTED = Color.parseColor("#448AFF"); // blue-ish

	/**
	 * Each index is a value of mCurrentStep; showStep and updateStepColors compare against it, so
	 * each label and content view pair belongs to exactly one index.
	 */
	private static final int STEP_BASIC = 0;
	private static final int STEP_ITEMS = 1;
	private static final int STEP_FONTS = 2;
	private static final int STEP_BACKGROUNDS = 3;
	private static final int STEP_CREATE = 4;

	private EditText mName;
	private EditText mVersion;
	private ImageView mPickLogo;
	/**
	 * Working directory whose item files the slots fragment shows and the builder reads; emptied
	 * on every onCreate.
	 */
	private File mSrcItemsDir;
	/**
	 * Output directory handed to PackBuilder with the source directory.
	 */
	private File mDstPackDir;

	private Button mShareBtn;
	private Button mInstallBtn;

	/**
	 * Set by the picked image or the existing pack's thumbnail; while null the basic step stays
	 * invalid and validate throws "Poster is missing".
	 */
	private Bitmap mLogoBitmap;

	private SlotsFragment mSlotsFragment;
	private EditText mAuthor;

	// side navigation
	private TextView mStepBasicLabel, mStepItemsLabel, mStepFontsLabel, mStepBackgroundsLabel, mStepCreateLabel;
	private View mStepBasicContent, mStepItemsContent, mStepFontsContent, mStepBackgroundsContent, mStepCreateContent;
	private View mItemsListContainer;
	private TextView mItemsEmptyMessage;
	private int mCurrentStep = STEP_BASIC;

	// fonts and backgrounds pickers
	private RecyclerView mFontList;
	private FontPickAdapter mFontAdapter;
	private RecyclerView mBackgroundList;
	private BackgroundPickAdapter mBackgroundAdapter;
	private TextView mFontsCountLabel;
	private TextView mBackgroundsCountLabel;
	private final Set<String> mSelectedFonts = new HashSet<>();
	private final Set<String> mSelectedBackgrounds = new HashSet<>();

	/**
	 * Null when creating; in edit mode it holds the pack name, which skips the name checks and
	 * becomes the system name in the metadata.
	 */
	private String mEditPackName = null;
	/**
	 * Two lowercase ASCII words joined by a single dot, for example "lala.test"; "Lala.test",
	 * "lala" and "la.la.la" all fail. The 20-character cap is checked beside this pattern wherever
	 * it is used.
	 */
	private Pattern mNamePattern = Pattern.compile("^[a-z]+\\.[a-z]+$");
	/**
	 * Maps an item file name such as "hero.ati" to the directory it is grouped under. Filled from
	 * the manifest in edit mode and from the directory dialog; the fragment holds this same
	 * instance, while each build gets a copy.
	 */
	private Map<String, String> mItemDirMap = new HashMap<>();
	private Disposable mCopyDisposable;
	/**
	 * onBuildPack returns this instead of starting a second build while it is not disposed.
	 */
	private Disposable mBuildDisposable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before showStep, because showStep and updateStepColors dereference
		// every label and content view.
		setContentView(R.layout.pack_wizard);

		initStepLabels();
		initStepContents();
		initBasicStep();
		initFontsStep();
		initBackgroundsStep();
		initCreateStep();

		showStep(STEP_BASIC);

		mEditPackName = getIntent().getStringExtra(EXTRA_PACK_NAME);
		boolean editMode = mEditPackName != null;

		// Any failure here closes the activity: an IOException shows the generic error string, any
		// other exception shows its own message, for example a failure to read the metadata in
		// edit mode.
		try {
			mSrcItemsDir = new File(getFilesDir(), "temp_create_pack");
			mSrcItemsDir.mkdirs();
			// Emptying the directory drops files left from an earlier session, so only the items
			// copied below appear in the fragment.
			FileUtils.cleanDirectory(mSrcItemsDir);

			mDstPackDir = new File(getFilesDir(), "create_pack");
			mDstPackDir.mkdirs();

			// Both branches add the slots fragment only after the directory is filled; editing
			// does this synchronously on the main thread, the copy calls back on the main thread
			// once its io work completes.
			if (editMode) {
				loadPackForEditing(mEditPackName, this::initSlotsFragment);
			} else {
				mCopyDisposable = copyUserDefinedPack(this::initSlotsFragment);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Error loading pack: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Labels let the user jump to any step in any order; no step blocks navigation, validity only
	 * shows as label color.
	 */
	private void initStepLabels() {
		mStepBasicLabel = findViewById(R.id.step_basic);
		mStepItemsLabel = findViewById(R.id.step_items);
		mStepFontsLabel = findViewById(R.id.step_fonts);
		mStepBackgroundsLabel = findViewById(R.id.step_backgrounds);
		mStepCreateLabel = findViewById(R.id.step_create);
		mStepBasicLabel.setOnClickListener(v -> showStep(STEP_BASIC));
		mStepItemsLabel.setOnClickListener(v -> showStep(STEP_ITEMS));
		mStepFontsLabel.setOnClickListener(v -> showStep(STEP_FONTS));
		mStepBackgroundsLabel.setOnClickListener(v -> showStep(STEP_BACKGROUNDS));
		mStepCreateLabel.setOnClickListener(v -> showStep(STEP_CREATE));
	}

	private void initStepContents() {
		mStepBasicContent = findViewById(R.id.step_basic_content);
		mStepItemsContent = findViewById(R.id.step_items_content);
		mItemsListContainer = findViewById(R.id.pack_wizard_list_cont);
		mItemsEmptyMessage = findViewById(R.id.pack_wizard_items_empty);
		mStepFontsContent = findViewById(R.id.step_fonts_content);
		mStepBackgroundsContent = findViewById(R.id.step_backgrounds_content);
		mStepCreateContent = findViewById(R.id.step_create_content);
	}

	/**
	 * The name field gets its own watcher so it can color its text; the version field shares the
	 * plain watcher that only refreshes the labels.
	 */
	private void initBasicStep() {
		mName = findViewById(R.id.pack_wizard_name);
		mVersion = findViewById(R.id.pack_wizard_version);
		mPickLogo = findViewById(R.id.pack_wizard_logo);

		mPickLogo.setOnClickListener(v -> pickFromAlbums());

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateStepColors();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		mName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same rule as isBasicValid and validate: "abc.def" turns white, "abc.def1" or a
				// 21-character name turns red.
				boolean matches = mNamePattern.matcher(s).matches() && s.length() <= 20;
				mName.setTextColor(matches ? Color.WHITE : Color.RED);
				updateStepColors();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mVersion.addTextChangedListener(textWatcher);
	}

	private void initFontsStep() {
		mFontsCountLabel = findViewById(R.id.pack_wizard_fonts_count);
		mFontList = findViewById(R.id.pack_wizard_font_list);
		mFontList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mFontAdapter = new FontPickAdapter();
		mFontList.setAdapter(mFontAdapter);
	}

	private void initBackgroundsStep() {
		mBackgroundsCountLabel = findViewById(R.id.pack_wizard_backgrounds_count);
		mBackgroundList = findViewById(R.id.pack_wizard_background_list);
		mBackgroundList.setLayoutManager(new GridLayoutManager(this, 4));
		mBackgroundAdapter = new BackgroundPickAdapter();
		mBackgroundList.setAdapter(mBackgroundAdapter);
	}

	private void initCreateStep() {
		mAuthor = findViewById(R.id.pack_wizard_author);
		mShareBtn = findViewById(R.id.pack_wizard_share_btn);
		mInstallBtn = findViewById(R.id.pack_wizard_install_btn);

		// Restores the author stored by the last build attempt so it need not be retyped.
		String savedAuthor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(PREF_AUTHOR_NAME, "");
		if (!TextUtils.isEmpty(savedAuthor)) {
			mAuthor.setText(savedAuthor);
		}

		// A short press builds an unprotected pack, a long press first asks for a key. The install
		// button mirrors this but installs instead of sharing on success.
		mShareBtn.setOnClickListener(v -> onBuildPack(false, null));
		mShareBtn.setOnLongClickListener(v -> {
			onCreateProtectedPackRequested(false);
			return true;
		});

		mInstallBtn.setOnClickListener(v -> onBuildPack(true, null));
		mInstallBtn.setOnLongClickListener(v -> {
			onCreateProtectedPackRequested(true);
			return true;
		});
	}

	/**
	 * Must run only after the temp directory holds the items: the fragment is pointed at
	 * mSrcItemsDir and reloaded at once, and it receives mItemDirMap itself, so later dialog edits
	 * reach it without copying.
	 */
	private void initSlotsFragment() {
		mSlotsFragment = new SlotsFragment();
		mSlotsFragment.setup(mSrcItemsDir, null, null, true);
		mSlotsFragment.setDirectoryMap(mItemDirMap);
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.pack_wizard_list_cont, mSlotsFragment).commit();
		mSlotsFragment.reloadAllSlots();
		// Refreshes the items label and the empty-message switch now that the fragment can report
		// files.
		updateStepColors();
	}

	/**
	 * Shows only the content for the given step and stores it, so updateStepColors highlights the
	 * matching label.
	 */
	private void showStep(int step) {
		mCurrentStep = step;
		mStepBasicContent.setVisibility(step == STEP_BASIC ? View.VISIBLE : View.GONE);
		mStepItemsContent.setVisibility(step == STEP_ITEMS ? View.VISIBLE : View.GONE);
		mStepFontsContent.setVisibility(step == STEP_FONTS ? View.VISIBLE : View.GONE);
		mStepBackgroundsContent.setVisibility(step == STEP_BACKGROUNDS ? View.VISIBLE : View.GONE);
		mStepCreateContent.setVisibility(step == STEP_CREATE ? View.VISIBLE : View.GONE);
		updateStepColors();
	}

	/**
	 * Mirrors validate without throwing: the name rule unless in edit mode, a version of at least
	 * 1, and a logo. A version of "0", "1.5" or empty is invalid, "2" is valid.
	 */
	private boolean isBasicValid() {
		String name = mName.getText().toString();
		boolean nameValid = mEditPackName != null
				|| (mNamePattern.matcher(name).matches() && name.length() <= 20);
		boolean versionValid = false;
		try {
			int v = Integer.parseInt(mVersion.getText().toString());
			versionValid = v >= 1;
		} catch (NumberFormatException e) {
			// ignore
		}
		boolean logoValid = mLogoBitmap != null;
		return nameValid && versionValid && logoValid;
	}

	private boolean isItemsValid() {
		// A null fragment means the items are still being copied, so the step reads as invalid.
		if (mSlotsFragment == null) return false;
		java.util.List<File> files = mSlotsFragment.getAllFiles();
		return files != null && !files.isEmpty();
	}

	/**
	 * Called after every change that can affect validity; it also drives the empty-items message
	 * and the selection counters.
	 */
	private void updateStepColors() {
		boolean basicValid = isBasicValid();
		boolean itemsValid = isItemsValid();
		// Fonts and backgrounds are always "valid" (optional)
		boolean fontsValid = true;
		boolean backgroundsValid = true;

		mStepBasicLabel.setTextColor(basicValid ? COLOR_VALID : COLOR_INVALID);
		mStepItemsLabel.setTextColor(itemsValid ? COLOR_VALID : COLOR_INVALID);
		mStepFontsLabel.setTextColor(fontsValid ? COLOR_VALID : COLOR_INVALID);
		mStepBackgroundsLabel.setTextColor(backgroundsValid ? COLOR_VALID : COLOR_INVALID);
		// The create step has no check of its own; a build enforces the rules through validate.
		mStepCreateLabel.setTextColor(COLOR_VALID);

		// Highlight current step with background
		mStepBasicLabel.setBackgroundColor(mCurrentStep == STEP_BASIC ? COLOR_SELECTED_BG : 0);
		mStepItemsLabel.setBackgroundColor(mCurrentStep == STEP_ITEMS ? COLOR_SELECTED_BG : 0);
		mStepFontsLabel.setBackgroundColor(mCurrentStep == STEP_FONTS ? COLOR_SELECTED_BG : 0);
		mStepBackgroundsLabel.setBackgroundColor(mCurrentStep == STEP_BACKGROUNDS ? COLOR_SELECTED_BG : 0);
		mStepCreateLabel.setBackgroundColor(mCurrentStep == STEP_CREATE ? COLOR_SELECTED_BG : 0);

		updateItemsStepContent(itemsValid);
		updateSelectionCounts();
	}

	/**
	 * Shows the sizes of the shared selection sets; each toggle in the adapters calls this
	 * directly, since it does not go through updateStepColors.
	 */
	private void updateSelectionCounts() {
		if (mFontsCountLabel != null) {
			mFontsCountLabel.setText(String.format(Locale.getDefault(), "Fonts added: %d", mSelectedFonts.size()));
		}
		if (mBackgroundsCountLabel != null) {
			mBackgroundsCountLabel.setText(String.format(Locale.getDefault(), "Backgrounds added: %d", mSelectedBackgrounds.size()));
		}
	}

	/**
	 * Shows the fragment container when at least one item exists and the empty message otherwise;
	 * the null check covers calls before initStepContents.
	 */
	private void updateItemsStepContent(boolean hasItems) {
		if (mItemsListContainer == null || mItemsEmptyMessage == null) return;
		mItemsListContainer.setVisibility(hasItems ? View.VISIBLE : View.GONE);
		mItemsEmptyMessage.setVisibility(hasItems ? View.GONE : View.VISIBLE);
	}

	/**
	 * The chosen image comes back to onActivityResult under REQUEST_PHOTO.
	 */
	private void pickFromAlbums() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		EnvUtils.startActivityForResultSafely(this, intent, REQUEST_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with a data URI is handled; a cancel keeps the current logo.
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Decoding runs on the computation scheduler with the 400 by 400 arguments, and the
			// bitmap is applied on the main thread, where the basic step may turn valid; a decode
			// error goes to the generic error handler.
			Observable.just(data.getData())
					.subscribeOn(Schedulers.computation())
					.map((uri) -> BitmapUtils.getReasonableBitmap(data.getData(), 400, 400, null))
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe((bm) -> {
						mPickLogo.setImageBitmap(bm);
						mLogoBitmap = bm;
						updateStepColors();
					}, (e) -> UIUtils.unknownError(e));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reapplies the kept bitmap to the view each time the activity becomes visible again.
		if (mLogoBitmap != null) {
			mPickLogo.setImageBitmap(mLogoBitmap);
		}
	}

	@Override
	protected void onDestroy() {
		// Disposing the copy stops its callback, so no fragment is added to an activity that is
		// already being destroyed.
		if (mCopyDisposable != null) {
			mCopyDisposable.dispose();
		}
		super.onDestroy();
	}

	private void onCreateProtectedPackRequested(boolean installAfterBuild) {
		// The trimmed key is passed to the builder; an empty field leaves the dialog open and
		// starts no build.
		final EditText editText = new EditText(this);
		editText.setHint("Paste the key here, it looks like aee5bcdc15f1c065");
		MaterialDialog dialog = new MaterialDialog.Builder(this)
				.customView(editText, false)
				.title("Creating password-protected pack")
				.iconRes(android.R.drawable.ic_dialog_alert)
				.onPositive((d, d1) -> {
					String key = editText.getText().toString();
					if (!TextUtils.isEmpty(key)) {
						onBuildPack(installAfterBuild, key.trim());
						d.dismiss();
					}
				})
				.positiveText(android.R.string.ok)
				.build();
		dialog.show();
	}

	private Disposable onBuildPack(boolean installOnSuccess, @Nullable String password) {
		// A second tap while a build is running returns the running one instead of starting
		// another.
		if (mBuildDisposable != null && !mBuildDisposable.isDisposed()) {
			return mBuildDisposable;
		}
		// The author is stored before validation, so it is kept even when the build then fails.
		saveAuthorName();
		// fromCallable has no subscribeOn, so validation and the snapshot run on the calling main
		// thread; only build moves to the io scheduler. A thrown message such as "Add at least one
		// item" reaches showError.
		mBuildDisposable = Observable.fromCallable(() -> prepareBuilder(mSrcItemsDir, mDstPackDir, password))
				.observeOn(Schedulers.io())
				.map(PackBuilder::build)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((result) -> onPackBuilt(result, installOnSuccess),
						PackWizard.this::showError);
		return mBuildDisposable;
	}

	/**
	 * Blank input is not written, so a name saved earlier survives.
	 */
	private void saveAuthorName() {
		String author = mAuthor.getText().toString().trim();
		if (!TextUtils.isEmpty(author)) {
			getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
					.putString(PREF_AUTHOR_NAME, author).apply();
		}
	}

	/**
	 * Throws a user-readable IllegalStateException at the first failed check, in the order
	 * version, name, poster, items; a version of "abc" fails before the name is examined.
	 */
	private void validate() {
		try {
			int version = Integer.parseInt(mVersion.getText().toString());
			if (version < 1) {
				throw new IllegalStateException("Illegal version code");
			}
		} catch (NumberFormatException e) {
			throw new IllegalStateException("Illegal version code");
		}

		if (mEditPackName == null) {
			String packname = mName.getText().toString();
			if (!mNamePattern.matcher(packname).matches()) {
				throw new IllegalStateException("Illegal pack name. Should be in format \"lala.test\"");
			}
			if (packname.length() > 20) {
				throw new IllegalStateException("Pack name must be 20 characters or less");
			}
		}

		if (mLogoBitmap == null) {
			throw new IllegalStateException("Poster is missing");
		}

		if (mSlotsFragment == null || mSlotsFragment.getAllFiles().isEmpty()) {
			throw new IllegalStateException("Add at least one item");
		}
	}

	/**
	 * Any IllegalStateException from validate() reaches showError, and its message is shown to
	 * the user as written.
	 */
	private Pair<File, String> doCreatePack(File srcItemsDir, File packDstDir, @Nullable String password) throws Exception {
		// Runs validation, preparation and build all on the calling thread.
		return prepareBuilder(srcItemsDir, packDstDir, password).build();
	}

	/**
	 * Runs on the main thread and copies the EditTexts and the selections into the builder, so
	 * later changes do not reach a running build.
	 */
	private PackBuilder prepareBuilder(File srcItemsDir, File packDstDir, @Nullable String password) throws Exception {
		// Validation comes first so no builder is made from invalid input.
		validate();

		PackMeta packMeta = new PackMeta();
		String author = mAuthor.getText().toString().trim();
		// An empty author is stored as an empty string, never null.
		packMeta.mAuthor = TextUtils.isEmpty(author) ? "" : author;
		// In edit mode the stored system name is used rather than the field text; the human name
		// is the same string.
		packMeta.mSysName = mEditPackName == null ? mName.getText().toString() : mEditPackName;
		packMeta.mHumanName = packMeta.mSysName;
		// Cannot throw here, since validate just parsed the same text on the same thread.
		packMeta.version = Integer.parseInt(mVersion.getText().toString());

		PackBuilder builder = new PackBuilder(srcItemsDir, packDstDir);
		builder.addItems(mSlotsFragment.getAllFiles());
		builder.setDirectoryMap(new HashMap<>(mItemDirMap));
		builder.setMeta(packMeta);
		builder.setLogo(mLogoBitmap);
		builder.setKey(password);
		// Only selections whose file still exists are passed; see the resolve helpers below.
		builder.setFontFiles(resolveSelectedFontFiles());
		builder.setBackgroundFiles(resolveSelectedBackgroundFiles());

		return builder;
	}

	/**
	 * A non-empty second value means a key was set: the password is shown and the pack is neither
	 * installed nor shared. Otherwise the file in first is installed or shared.
	 */
	private void onPackBuilt(Pair<File, String> val, boolean install) {
		if (!TextUtils.isEmpty(val.second)) {
			showPassword(val.second);
		} else if (install) {
			installPack(val.first);
		} else {
			sharePack(val.first);
		}
	}

	/**
	 * Copies the built file into the share directory and sends a FileProvider content URI with
	 * read permission granted, which receivers of ACTION_SEND need instead of a raw file path; a
	 * copy failure opens the error dialog.
	 */
	private void sharePack(File pack) {
		try {
			File out = new File(StickmanApp.DIR_TO_SHARE, pack.getName());
			FileUtils.copyFile(pack, out, true);

			Uri contentUri = FileProvider.getUriForFile(this, "com.lansatro.animation.fileprovider", out);
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("application/octet-stream");
			share.putExtra(Intent.EXTRA_STREAM, contentUri);
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(share, "Share pack"));
		} catch (IOException io) {
			showError(io);
		}
	}

	/**
	 * Also shows validation errors, so a null or empty message falls back to "Unknown error".
	 */
	private void showError(Throwable e) {
		Log.e(TAG, "packbuild", e);
		String message = TextUtils.isEmpty(e.getMessage()) ? "Unknown error" : e.getMessage();
		MaterialDialog dialog = new MaterialDialog.Builder(PackWizard.this)
				.title(R.string.error)
				.content(message)
				.build();
		dialog.show();
	}

	/**
	 * The password sits in an EditText so the user can select and copy it.
	 */
	private void showPassword(String password) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(PackWizard.this);
		EditText ed = new EditText(this);
		ed.setText(password);
		builder.setView(ed);
		builder.setTitle(R.string.pack_password_long);
		builder.setIcon(android.R.drawable.star_on);
		builder.setPositiveButton(android.R.string.ok, (d, val) -> {
			d.dismiss();
		});
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * Hands the pack file to the entry activity as intent data and closes the wizard.
	 */
	private void installPack(File pack) {
		final Intent intent = new Intent(this, EntryActivity.class);
		intent.setData(Uri.fromFile(pack));
		startActivity(intent);
		finish();
	}

	/**
	 * Copies each custom-type item of the user pack on an io thread, then on the main thread
	 * toasts the count and runs completion. The count includes items whose file could not be
	 * copied, because doCopyFile logs and returns for them. On error the dialog is shown and
	 * completion does not run.
	 */
	private Disposable copyUserDefinedPack(Runnable completion) {
		return UserDefinedPack.make()
				.itemsObservable()
				.filter((item) -> item.mType == Item.TYPE.CUSTOM)
				.subscribeOn(Schedulers.io())
				.doOnNext((item) -> doCopyFile(item))
				.count()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((count) -> {
					Toast.makeText(PackWizard.this, String.format(Locale.getDefault(), "Copied %d items", count), Toast.LENGTH_SHORT).show();
					if (completion != null) completion.run();
				}, PackWizard.this::showError);
	}

	/**
	 * A missing repository entry or an absent file is logged and skipped rather than failing the
	 * whole copy; copied files keep their own name inside mSrcItemsDir.
	 */
	private void doCopyFile(@Nonnull Item item) throws IOException {
		Manifest manifest = Manifest.getInstance();
		File file;
		try {
			file = manifest.itemsRepository().getCustomItemFile(item);
		} catch (IllegalStateException e) {
			Log.e(TAG, "can't copy item " + item.makeFullName());
			return;
		}
		File to = new File(mSrcItemsDir, file.getName());
		if (file.exists()) {
			FileUtils.copyFile(file, to, true);
			Log.d(TAG, "copied " + file.getName());
		} else {
			Log.e(TAG, "can't copy item " + item.makeFullName());
		}
	}

	// ---- Load existing pack for editing ----

	private void loadPackForEditing(String packName, Runnable completion) throws Exception {
		// Runs synchronously on the main thread. Reads the metadata, locks the name and proposes
		// the next version: a stored version 3 becomes 4.
		File packPath = new File(ExternalPack.getPath(packName, ExternalPack.ASSET.META));
		PackMeta meta = PackMeta.getFromFile(packPath.getAbsolutePath());

		mName.setText(meta.mSysName);
		mName.setEnabled(false);
		mVersion.setText(String.valueOf(meta.version + 1));

		File thumbFile = new File(ExternalPack.getPath(packName, ExternalPack.ASSET.THUMB));
		// A missing or undecodable thumbnail leaves mLogoBitmap null, so a poster must be picked
		// before building.
		if (thumbFile.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
			mLogoBitmap = bmp;
			if (bmp != null) {
				mPickLogo.setImageBitmap(bmp);
			}
		}

		File manifestFile = new File(ExternalPack.getPath(packName, ExternalPack.ASSET.MANIFEST));
		// The manifest is parsed before the items are copied, so mItemDirMap is complete before
		// the fragment is given it.
		parseManifestForEditing(manifestFile);

		File itemsDir = new File(ExternalPack.getPath(packName, ExternalPack.ASSET.ITEMS));
		if (itemsDir.exists() && itemsDir.isDirectory()) {
			// Only .ati files are copied; other files in the items folder are ignored.
			File[] itemFiles = itemsDir.listFiles((dir, name) -> name.endsWith(".ati"));
			if (itemFiles != null) {
				for (File f : itemFiles) {
					FileUtils.copyFile(f, new File(mSrcItemsDir, f.getName()), true);
					Log.d(TAG, "copied item for editing: " + f.getName());
				}
			}
		}

		// Pre-select fonts and backgrounds based on what's in the pack
		preselectFontsForEditing(packName);
		preselectBackgroundsForEditing(packName);
		// Reloads both adapters so the preselected sets are drawn.
		refreshPickers();
		updateStepColors();

		if (completion != null) completion.run();
	}

	/**
	 * Keeps a pack font only when a custom font with the same base name exists: "Comic.otf" in the
	 * pack selects "Comic" if Comic.ttf or Comic.otf is in the custom fonts directory.
	 */
	private void preselectFontsForEditing(String packName) {
		mSelectedFonts.clear();
		File fontsDir = new File(ExternalPack.getPath(packName, ExternalPack.ASSET.FONTS));
		if (fontsDir.exists() && fontsDir.isDirectory()) {
			File[] files = fontsDir.listFiles((dir, name) -> name.endsWith(".ttf") || name.endsWith(".otf"));
			if (files != null) {
				for (File f : files) {
					String fontName = f.getName();
					int dot = fontName.lastIndexOf('.');
					// dot > 0 leaves a name such as ".ttf" whole instead of reducing it to an
					// empty string.
					if (dot > 0) fontName = fontName.substring(0, dot);
					// Check if this font exists in custom fonts
					File customFile = new File(StickmanApp.CUSTOM_FONTS_DIR, fontName + ".ttf");
					File customFileOtf = new File(StickmanApp.CUSTOM_FONTS_DIR, fontName + ".otf");
					if (customFile.exists() || customFileOtf.exists()) {
						mSelectedFonts.add(fontName);
					}
				}
			}
		}
	}

	/**
	 * Same rule for backgrounds: a pack zip is selected only when the custom backgrounds directory
	 * has a zip with the same name.
	 */
	private void preselectBackgroundsForEditing(String packName) {
		mSelectedBackgrounds.clear();
		File bgsDir = new File(ExternalPack.getPath(packName, ExternalPack.ASSET.BGS));
		if (bgsDir.exists() && bgsDir.isDirectory()) {
			File[] files = bgsDir.listFiles((dir, name) -> name.endsWith(".zip"));
			if (files != null) {
				for (File f : files) {
					// replace drops every ".zip" occurrence, so "sky.zip" becomes "sky".
					String bgName = f.getName().replace(".zip", "");
					File customBg = new File(StickmanApp.CUSTOM_BG_DIR, bgName + ".zip");
					if (customBg.exists()) {
						mSelectedBackgrounds.add(bgName);
					}
				}
			}
		}
	}

	private void refreshPickers() {
		if (mFontAdapter != null) {
			mFontAdapter.reloadFonts();
		}
		if (mBackgroundAdapter != null) {
			mBackgroundAdapter.reloadBackgrounds();
		}
	}

	/**
	 * For every item tag, compared case-insensitively, with non-empty sname and set attributes,
	 * records sname plus ".ati" against the set: sname "hero" with set "Heroes" stores "hero.ati"
	 * to "Heroes". Items without a set stay unmapped; a missing file is only logged.
	 */
	private void parseManifestForEditing(File manifestFile) throws Exception {
		if (!manifestFile.exists()) {
			Log.w(TAG, "Manifest file not found: " + manifestFile.getAbsolutePath());
			return;
		}

		try (InputStream is = new FileInputStream(manifestFile)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);

			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// getName is null for events other than tags; it is only used under START_TAG.
				String name = parser.getName();

				switch (event) {
					case XmlPullParser.START_TAG:
						if ("item".equalsIgnoreCase(name)) {
							String sname = parser.getAttributeValue(XmlPullParser.NO_NAMESPACE, "sname");
							String setName = parser.getAttributeValue(XmlPullParser.NO_NAMESPACE, "set");
							if (!TextUtils.isEmpty(sname)) {
								String filename = sname + ".ati";
								if (!TextUtils.isEmpty(setName)) {
									mItemDirMap.put(filename, setName);
								}
							}
						}
						break;
				}

				event = parser.next();
			}
		}
	}

	// ---- Context menu ----

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		// The view's tag carries the item file name; both entries share one intent that hands it
		// back in onContextItemSelected.
		Intent intent = new Intent();
		intent.putExtra("name", v.getTag().toString());

		MenuItem mi = menu.add(Menu.NONE, 0, 0, this.getString(R.string.delete));
		mi.setIntent(intent);
		mi = menu.add(Menu.NONE, 5, 0, this.getString(R.string.to_dir));
		mi.setIntent(intent);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent = item.getIntent();
		String name = intent.getStringExtra("name");
		// Id 0 deletes on the io scheduler, then reloads the slots and the step colors on the main
		// thread; id 5 opens the directory dialog.
		switch (item.getItemId()) {
			case 0:
				mSlotsFragment.doDeleteByName(name)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(() -> {
							mSlotsFragment.reloadAllSlots();
							updateStepColors();
						}, (e) -> UIUtils.unknownError(e));
				break;

			case 5:
				showDirectoryDialog(name);
				break;
		}
		return true;
	}

	/**
	 * Prefills the current directory. OK with a trimmed non-empty name sets it, an empty one
	 * removes the mapping, and the fragment reloads to show it, since it holds the same map.
	 */
	private void showDirectoryDialog(String filename) {
		final EditText editText = new EditText(this);
		String currentDir = mItemDirMap.get(filename);
		if (currentDir != null) {
			editText.setText(currentDir);
		}
		editText.setHint("Enter directory name");

		MaterialDialog dialog = new MaterialDialog.Builder(this)
				.customView(editText, false)
				.title("Assign to Directory")
				.positiveText(android.R.string.ok)
				.negativeText(android.R.string.cancel)
				.onPositive((d, d1) -> {
					String dirName = editText.getText().toString().trim();
					if (!TextUtils.isEmpty(dirName)) {
						mItemDirMap.put(filename, dirName);
					} else {
						mItemDirMap.remove(filename);
					}
					mSlotsFragment.reloadAllSlots();
					d.dismiss();
				})
				.onNegative((d, d1) -> d.dismiss())
				.build();
		dialog.show();
	}

	// ---- Fonts adapter ----

	private class FontPickAdapter extends RecyclerView.Adapter<FontPickAdapter.ViewHolder> {

		/**
		 * Custom font names in sorted order, one per row.
		 */
		private final List<String> mFonts = new ArrayList<>();

		FontPickAdapter() {
			reloadFonts();
		}

		/**
		 * Rebuilds from the keys of Fonts.sCustomFonts; selection lives in mSelectedFonts, so it
		 * survives a reload.
		 */
		void reloadFonts() {
			mFonts.clear();
			List<String> customNames = new ArrayList<>(Fonts.sCustomFonts.keySet());
			Collections.sort(customNames);
			mFonts.addAll(customNames);
			notifyDataSetChanged();
		}

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			TextView tv = (TextView) LayoutInflater.from(PackWizard.this)
					.inflate(R.layout.pack_wizard_font_item, parent, false);
			return new ViewHolder(tv);
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
			String fontName = mFonts.get(position);
			holder.mLabel.setText(fontName);
			holder.mLabel.setTypeface(Fonts.getByName(fontName));
			// Row color reflects membership in the shared set; a click toggles it and rebinds only
			// this row.
			holder.itemView.setBackgroundColor(mSelectedFonts.contains(fontName) ? COLOR_FONT_SELECTED : 0);
			holder.itemView.setOnClickListener(v -> {
				if (mSelectedFonts.contains(fontName)) {
					mSelectedFonts.remove(fontName);
				} else {
					mSelectedFonts.add(fontName);
				}
				notifyItemChanged(position);
				updateSelectionCounts();
			});
		}

		@Override
		public int getItemCount() {
			return mFonts.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			TextView mLabel;

			ViewHolder(View itemView) {
				super(itemView);
				mLabel = (TextView) itemView;
			}
		}
	}

	// ---- Backgrounds adapter ----

	private class BackgroundPickAdapter extends RecyclerView.Adapter<BackgroundPickAdapter.ViewHolder> {

		/**
		 * Background names without the .zip extension, sorted, one per grid cell.
		 */
		private final List<String> mBackgrounds = new ArrayList<>();

		BackgroundPickAdapter() {
			reloadBackgrounds();
		}

		/**
		 * A missing or unreadable directory makes list return null, which leaves the list empty.
		 */
		void reloadBackgrounds() {
			mBackgrounds.clear();
			File bgDir = new File(StickmanApp.CUSTOM_BG_DIR);
			String[] files = bgDir.list((dir, name) -> name.endsWith(".zip"));
			if (files != null) {
				List<String> names = new ArrayList<>();
				for (String f : files) {
					names.add(f.replace(".zip", ""));
				}
				Collections.sort(names);
				mBackgrounds.addAll(names);
			}
			notifyDataSetChanged();
		}

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(PackWizard.this)
					.inflate(R.layout.pack_wizard_background_item, parent, false);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
			String bgName = mBackgrounds.get(position);
			// Thumbnails load through a "bg:usermade:" id; the timestamp signature ties the cache
			// entry to the background's timestamp, so a new timestamp yields a new cache key.
			String bgId = "usermade:" + bgName;
			holder.itemView.setBackgroundColor(mSelectedBackgrounds.contains(bgName) ? COLOR_FONT_SELECTED : 0);

			Glide.with(PackWizard.this)
					.load("bg:" + bgId)
					.apply(new RequestOptions().signature(
							new TimestampSignature(BackgroundData.getTimestamp(bgId))))
					.transition(DrawableTransitionOptions.withCrossFade(100))
					.into(holder.mThumb);

			holder.itemView.setOnClickListener(v -> {
				if (mSelectedBackgrounds.contains(bgName)) {
					mSelectedBackgrounds.remove(bgName);
				} else {
					mSelectedBackgrounds.add(bgName);
				}
				notifyItemChanged(position);
				updateSelectionCounts();
			});
		}

		@Override
		public int getItemCount() {
			return mBackgrounds.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			ImageView mThumb;

			ViewHolder(View itemView) {
				super(itemView);
				// Each cell layout must contain this ImageView for the thumbnail.
				mThumb = itemView.findViewById(R.id.pack_wizard_bg_thumb);
			}
		}
	}

	// ---- File resolution helpers ----

	private List<File> resolveSelectedFontFiles() {
		// Prefers .ttf over .otf for the same name; a selected name with neither file is dropped
		// without notice.
		List<File> result = new ArrayList<>();
		for (String fontName : mSelectedFonts) {
			File customFile = new File(StickmanApp.CUSTOM_FONTS_DIR, fontName + ".ttf");
			File customFileOtf = new File(StickmanApp.CUSTOM_FONTS_DIR, fontName + ".otf");
			File f = customFile.exists() ? customFile : (customFileOtf.exists() ? customFileOtf : null);
			if (f != null) result.add(f);
		}
		return result;
	}

	private List<File> resolveSelectedBackgroundFiles() {
		// Selected backgrounds whose zip no longer exists are skipped.
		List<File> result = new ArrayList<>();
		for (String bgName : mSelectedBackgrounds) {
			File f = new File(StickmanApp.CUSTOM_BG_DIR, bgName + ".zip");
			if (f.exists()) result.add(f);
		}
		return result;
	}
}

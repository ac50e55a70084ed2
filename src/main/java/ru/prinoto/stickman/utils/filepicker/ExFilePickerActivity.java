/*
 * An activity that lists one directory, filtered by the extensions passed in the launching intent.
 * Depending on the pick-mode extra, it either returns a picked audio or image path to the caller
 * or opens the picked item, pack, saved scene, obb or backup itself. init builds the grid, reads
 * the start directory and attaches a BackupProgressFragment. Tapping a directory moves into it,
 * while tapping a file stores its name in mSelected and calls complete. Between onStart and onStop
 * the activity is registered on EventBus: it relists the directory when a backup is created and
 * shows a toast on pack errors.
 */
package ru.prinoto.stickman.utils.filepicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lansatro.animation2.R;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.commons.utils.Zip4JTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.EntryActivity;
import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.utils.ShareUtils;
import ru.prinoto.stickman.features.backup.BackupProgressFragment;
import ru.prinoto.stickman.features.backup.OnBackupCreatedEvent;
import ru.prinoto.stickman.features.packcreator.PackBuilder;

/**
 * File browser for picking and opening files by extension
 */
@Deprecated
public class ExFilePickerActivity extends FragmentActivity {

    public static final String EXTRA_EXTENSIONS = "extensions";
    public static final String EXTRA_RESULT_FILE_PATH = "file_path";
    public static final String EXTRA_RESULT_FILE_NAME = "file_name";
    public static final String EXTRA_SET_START_DIRECTORY = "start_dir";
    /**
     * This key holds the pick mode. complete, setupList and the adapter compare its value with
     * AUDIO, IMAGE, ITEM, BACKUP, RESTORE and NOTHING.
     */
    public static final String EXTRA_PICK_MODE = "pick_item_action";
    public static final String AUDIO = "audio";
    public static final String ITEM = "item";
    public static final String PACK = "pack";
    public static final String DIR = "dir";
    public static final String IMAGE = "image";
    public static final String NOTHING = "nothing";
    /**
     * The BACKUP pick mode uses the string "zip", not "backup".
     */
    public static final String BACKUP = "zip";
    /**
     * RESTORE has the same string as EXTRA_RESTORE_BACKUP. RESTORE is compared as a pick-mode
     * value, while EXTRA_RESTORE_BACKUP is checked only for its presence as an extra key.
     */
    public static final String RESTORE = "restore_backup";
    public static final String EXTRA_MAKE_BACKUP = "make_backup";
    public static final String EXTRA_RESTORE_BACKUP = "restore_backup";
    private static final int PERM_REQUEST = 888;

    /**
     * Entries must carry the leading dot and be lower case, for example ".ati", because the filter
     * compares them with the output of getFileExtension.
     */
    private List<String> mFormatsList = new LinkedList<>();
    /**
     * Holds the current directory's accepted, sorted entries. The adapter indexes this list
     * directly, so every change must be followed by notifyDataSetChanged.
     */
    private ArrayList<File> mFilesList = new ArrayList<>();
    private File mCurrentDir;
    private AbsListView mListView;
    private FilesListAdapter mAdapter;
    private TextView mHeaderTitle;

    private View mEmptyView;
    /**
     * Holds only the file name, which complete resolves against mCurrentDir.
     */
    private String mSelected;
    private static final String TAG = "filepicker";

    private BackupProgressFragment mBackupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.basicWindowSetup(this);
        init();
    }

    private void init() {
        // When the extra is absent, getStringArrayExtra returns null and Arrays.asList throws.
        // Callers must therefore always supply EXTRA_EXTENSIONS.
        mFormatsList.addAll(Arrays.asList(getIntent().getStringArrayExtra(EXTRA_EXTENSIONS)));
        setContentView(R.layout.ex_file_picker);
        LayoutInflater inflater = getLayoutInflater();

        // The empty-state view is laid over the whole content. setupList registers it as the
        // grid's empty view, so the grid shows or hides it as the list changes.
        mEmptyView = inflater.inflate(R.layout.efp_empty, null);
        addContentView(mEmptyView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // This must run before readDirectory, because updateCurrentDir notifies mAdapter, which
        // setupList creates.
        setupList();

        File startDir = null;
        if (getIntent().hasExtra(EXTRA_SET_START_DIRECTORY)) {
            String startDirPath =
                    getIntent().getStringExtra(EXTRA_SET_START_DIRECTORY);
            if (startDirPath != null && startDirPath.length() > 0) {
                File sd = new File(startDirPath);
                // A path that is missing, or that is not a directory, falls back without notice to
                // external storage.
                if (sd != null && (sd.exists()) && sd.isDirectory()) {
                    startDir = sd;
                }
            }
        }

        if (startDir == null) {
            startDir = Environment.getExternalStorageDirectory();
        }
        readDirectory(startDir);

        mHeaderTitle = (TextView) findViewById(androidx.media.R.id.title);
        // This runs after readDirectory because the title is built from mCurrentDir.
        updateTitle();

        // The fragment sits in backup_cont, and restoreBackup hands it the confirmation step.
        mBackupFragment = new BackupProgressFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.backup_cont, mBackupFragment)
                .commit();
    }

    private void updateTitle() {
        // Shows only the last path segment, formatted into current_dir_is.
        String title = String.format(Locale.getDefault(), getString(R.string.current_dir_is), mCurrentDir.getName());
        mHeaderTitle.setText(title);
    }

    private void complete() {
        // With no selection the result is set to cancelled, but the activity stays open.
        if (mSelected == null) {
            setResult(RESULT_CANCELED);
            return;
        }
        // In NOTHING mode no result is set. setupList also installs no click listener in that
        // mode.
        if (NOTHING.equals(getIntent().getStringExtra(EXTRA_PICK_MODE))) {
            return;
        }

        File sel = new File(mCurrentDir, mSelected);
        String filePath = sel.getAbsolutePath();
        // The possessive regex strips leading dots at the start, so "..song.mp3" becomes
        // "song.mp3". Every suffix check below uses this copy.
        String selCopy = mSelected.replaceFirst("\\.*+", "");
        // Audio mode returns both the absolute path and the cleaned name. Image mode returns only
        // the path.
        if (AUDIO.equals(getIntent().getStringExtra(EXTRA_PICK_MODE))) {
            // simple audio picker
            Intent i = new Intent();
            i.putExtra(EXTRA_RESULT_FILE_PATH, filePath);
            i.putExtra(EXTRA_RESULT_FILE_NAME, selCopy);
            setResult(RESULT_OK, i);
            finish();
        } else if (IMAGE.equals(getIntent().getStringExtra(EXTRA_PICK_MODE))) {
            // simple image picker
            Intent i = new Intent();
            i.putExtra(EXTRA_RESULT_FILE_PATH, filePath);
            setResult(RESULT_OK, i);
            finish();
        } else {
            // open the picked file according to its extension
            try {
                // These suffix checks are case-sensitive, while the listing filter lower-cases the
                // extension. A listed "A.ATI" therefore matches no branch, and the picker stays
                // open.
                if (selCopy.endsWith(".ati")) {

                    EntryActivity.processItem(this, sel);

                } else if (selCopy.endsWith(".atp")) {

                    // Encrypted packs are opened with a password that PackBuilder.makePassword
                    // builds from StickmanApp.sAndroidId.
                    if (Zip4JTools.isEncrypted(filePath)) {
                        Log.e(TAG, "processing enc pack - " + filePath);
                        EntryActivity.processEncryptedPack(this, new File(filePath), PackBuilder.makePassword(StickmanApp.sAndroidId));
                    } else {
                        EntryActivity.processPack(this, new File(filePath));
                    }

                } else if (selCopy.endsWith(".obb")) {
                    // The pattern accepts only names of the form main.<digits>.<this package>.obb.
                    // \Q...\E makes the dots in the package name match literally.
                    Pattern pattern = Pattern.compile("main\\.(\\d+)\\.\\Q" + getPackageName() + ".obb\\E");
                    String name = new File(filePath).getName();
                    Matcher matcher2 = pattern.matcher(name);
                    if (matcher2.matches()) {
                        // Digits too large for an int throw NumberFormatException here. The catch
                        // below turns that into the cannot-open toast.
                        Integer.parseInt(matcher2.group(1));
                        Toast.makeText(this, "Unpacked: " + name, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Invalid file name: " + name, Toast.LENGTH_LONG).show();
                    }
                } else if (selCopy.endsWith(".zip") || selCopy.endsWith(".backup")) {
                    // .zip and .backup files go through the fragment's restore confirmation
                    // instead of being restored at once.
                    restoreBackup(new File(filePath));
                } else if (selCopy.endsWith(".ats")) {
                    EntryActivity.processSaved(this, sel);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A message containing "Password" is reported as a wrong password. Any other
                // failure, including one with no message, is reported as cannot open.
                if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Password")) {
                    Toast.makeText(this, getString(R.string.wrong_password) + selCopy, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.cannot_open_file) + selCopy, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void restoreBackup(File backup) {
        mBackupFragment.askForRestoreConfirmation(this, backup);
    }

    private void readDirectory(File directory) {
        mCurrentDir = directory;
        updateCurrentDir();
    }

    private void updateCurrentDir() {
        // If the restore extra is present, whatever its value, directories are hidden and the user
        // cannot leave the start folder.
        final boolean isRestore = getIntent().hasExtra(EXTRA_RESTORE_BACKUP);

        // The list is cleared first, so an unreadable directory leaves an empty grid.
        mFilesList.clear();

        File[] dir = mCurrentDir.listFiles(file -> {
            boolean accepted;
            if (file.isDirectory()) {
                // directories are hidden when restoring a backup
                accepted = !isRestore;
            } else {
                // A name with no dot gives "", which passes only if "" is among the formats.
                String ext = getFileExtension(file.getName());
                accepted = mFilesList == null || mFormatsList.contains(ext);
            }
            return accepted;
        });
        // listFiles returns null when the directory cannot be read. The grid is then refreshed
        // empty and an error toast is shown.
        if (dir == null) {
            UIUtils.niceToast("Can't access storage", UIUtils.TOAST_KIND.ERROR);
            mAdapter.notifyDataSetChanged();
            return;
        }
        mFilesList.addAll(Arrays.asList(dir));

        sort();
        mAdapter.notifyDataSetChanged();
    }

    private void sort() {
        // Directories come first, then names compared in lower case in the default locale. For
        // example, a folder "b" comes before a file "a.ati", and "B.ats" comes before "c.ats".
        Collections.sort(mFilesList, (o1, o2) -> {
            boolean d1 = o1.isDirectory();
            boolean d2 = o2.isDirectory();

            if (d1 && !d2) {
                return -1;
            } else if (!d1 && d2) {
                return 1;
            }

            String s1 = o1.getName().toLowerCase(Locale.getDefault());
            String s2 = o2.getName().toLowerCase(Locale.getDefault());
            return s1.compareTo(s2);
        });

        ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    /** Setup the grid view. */
    private void setupList() {

        boolean isNothing = NOTHING.equals(getIntent().getStringExtra(EXTRA_PICK_MODE));

        mListView = (AbsListView) findViewById(R.id.gridview);
        mAdapter = new FilesListAdapter(this, R.layout.filepicker_grid_item);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyView);

        // In NOTHING mode no click listener is set, so the grid is browse-only. Backup rows still
        // offer their share menu.
        if (!isNothing) {
            mListView.setOnItemClickListener((adapterView, view, i, l) -> {
                // Ignores a position that lies past the end of the current list.
                if (i >= mFilesList.size()) return;
                File file = mFilesList.get(i);
                if (file.isDirectory()) {
                    readDirectory(file);
                    updateTitle();
                    // Scrolls back to the top of the new directory.
                    mListView.setSelection(0);
                } else {
                    mSelected = file.getName();
                    complete();
                }
            });
        }

        mListView.setVisibility(View.VISIBLE);
    }

    private String getFileExtension(String fileName) {
        // Takes the extension from the last dot, dot included and lower-cased. For example,
        // "Scene.ATS" gives ".ats", "a.b.zip" gives ".zip", and "readme" gives "".
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex == -1) {
            return "";
        } else {
            return fileName.substring(dotIndex).toLowerCase(Locale.getDefault());
        }
    }

    /**
     * Positions map straight onto mFilesList indices, which also serve as item ids.
     */
    class FilesListAdapter extends BaseAdapter {

        private final Context mContext;
        private final int mResource;

        public FilesListAdapter(Context context, int textViewResourceId) {
            mContext = context;
            mResource = textViewResourceId;
        }

        @Override
        public int getCount() {
            return mFilesList.size();
        }

        @Override
        public Object getItem(int flatPos) {
            return mFilesList.get(flatPos);
        }

        @Override
        public long getItemId(int flatPos) {
            return flatPos;
        }

        @Override
        public View getView(int flatPos, View convertView, ViewGroup parent) {

            final File data = mFilesList.get(flatPos);

            // A row is inflated only when no recycled view is supplied.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
            }

            ImageView thumb = convertView.findViewById(R.id.thumbnail);

            if (data.isDirectory()) {
                thumb.setImageResource(R.drawable.dir2);
            } else {
                // Audio mode gives every file the audio icon. Item, backup and restore modes
                // choose an icon by suffix. Image mode marks png, jpg and jpeg files.
                String action = getIntent().getStringExtra(EXTRA_PICK_MODE);
                if (AUDIO.equals(action)) {
                    thumb.setImageResource(R.drawable.browse_audio_icon);
                } else if (ITEM.equals(action) || BACKUP.equals(action) || RESTORE.equals(action)) {
                    String nm = data.getName();

                    if (nm.endsWith(".ati")) {
                        thumb.setImageResource(R.drawable.browse_item_icon);
                    } else if (nm.endsWith(".atp")) {
                        thumb.setImageResource(R.drawable.browse_pack_icon);
                    } else if (nm.endsWith(".obb") || (nm.endsWith(".backup")) || nm.endsWith(".zip") || nm.endsWith(".ats")) {
                        thumb.setImageResource(R.drawable.cog);
                    }
                } else if (IMAGE.equals(action)) {
                    String nm = data.getName();
                    if (nm.endsWith(".png") || nm.endsWith(".jpg") || nm.endsWith(".jpeg")) {
                        thumb.setImageResource(R.drawable.cog);
                    }
                }
            }

            TextView fileName = convertView.findViewById(R.id.filename);
            fileName.setText(data.getName());

            // Only ".backup" files get the share context menu; other rows clear any listener left
            // on a recycled view.
            if (data.getName().endsWith(".backup")) {
                convertView.setOnCreateContextMenuListener(new ItemsContextMenuListener(data));
            } else {
                convertView.setOnCreateContextMenuListener(null);
            }

            return convertView;
        }

        /**
         * Attaches a single Share entry with id 1 to the long-press menu of a .backup row, bound
         * to that row's file.
         */
        private class ItemsContextMenuListener implements View.OnCreateContextMenuListener {

            File mFile;

            public ItemsContextMenuListener(File file) {
                mFile = file;
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(0, 1, 0, R.string.share);
                MenuItem.OnMenuItemClickListener openMenuItem = item -> {
                    switch (item.getItemId()) {
                        case 1:
                            shareBackup(mFile);
                            break;
                    }
                    return true;
                };
                // apply the listener to the options of the overall context menu
                final int size = menu.size();
                for (int i = 0; i < size; i++) {
                    MenuItem item = menu.getItem(i);
                    item.setOnMenuItemClickListener(openMenuItem);
                }
            }

            private void shareBackup(File file) {
                try {
                    // Any failure while sharing is printed and shown as a generic error toast.
                    ShareUtils.shareZip(ExFilePickerActivity.this, file);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ExFilePickerActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because of this pairing, events posted while the activity is stopped do not reach these
        // handlers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnBackupCreatedEvent event) {
        // Relists the current directory on the main thread so that a newly written backup appears
        // in the grid.
        updateCurrentDir();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ExternalPack.PackError packError) {
        // Formats the pack's mFaultyPack field into the faulty_pack string and shows it as an
        // error toast.
        UIUtils.niceToast(String.format(Locale.getDefault(), getString(R.string.faulty_pack), packError.mFaultyPack), UIUtils.TOAST_KIND.ERROR);
    }
}

/*
 * Shows a grid of saved item files (".ati") from one folder. Users pick, copy, share, export or
 * delete them, and locked grids push towards a purchase. setup() supplies the folder, the listener
 * and the mode, then loads the slots. SlotsAdapter rebuilds its slot list from the folder on every
 * reload, sorts it by file modification time in the order saved in SharedPreferences, and binds
 * either an empty-slot button or a full card. The purchase flag mUnlocked, updated from
 * SceneConnection's purchaseSubject, decides whether a spare slot is added, which cards are locked
 * and whether the make-slot button shows. Clicks on cards and empty slots go back to the caller
 * through OnSlotClickListener.
 */
package ru.prinoto.stickman.editor2.skeleton;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.lansatro.commons.utils.BuildType;
import com.lansatro.commons.utils.CommonDialog;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.fingerpaint.R;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.AppStatic;
import ru.prinoto.stickman.editor2.connections.SceneConnection;
import ru.prinoto.stickman.editor2.images.TimestampSignature;
import ru.prinoto.stickman.editor2.skeleton.data.CustomUnitIO;
import ru.prinoto.stickman.editor2.skeleton.landing.EditorLandingActivity;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;
import ru.prinoto.stickman.editor2.skeleton.model.UnitMeta;
import ru.prinoto.stickman.editor2.skeleton.slots.Slot;

/**
 * Dialog fragment that can also be embedded. mReadMode controls slot widths, the disabled empty
 * buttons, the per-card "more" menu and when the sort preference is reset.
 */
public class SlotsFragment extends DialogFragment {

    public static final int ACTION_DELETE = 0;
    public static final int ACTION_COPY = 1;
    public static final int ACTION_SHARE = 2;
    public static final int ACTION_RENAME = 3;

    private final static String TAG = "SlotsFragment2";

    /**
     * Created with the fragment, before it attaches. Because of this, the adapter reads
     * preferences through StaticContextHolder rather than through the fragment's context.
     */
    SlotsAdapter mAdapter = new SlotsAdapter();

    // в этой папке лежат живые юниты
    public File mInitDir;

    // в этой - read-only, юниты, использованные в заэкспорченном скечте.
    // При попытке удалить такой юнит он будет скопирован сюда.
    @Nullable
    private File mInitRODir;

    // the pack wizard's set (directory) of each item file, shown before its label
    @Nullable
    private Map<String, String> mDirectoryMap;

    /**
     * The sort toggle appears only when the adapter holds more than this many slots, counting
     * empty ones.
     */
    private static final int SORT_BTN_THRESHOLD = 4;
    /**
     * Minimum number of slots built on each load. It is also the count of adapter positions that
     * stay usable while the purchase is locked.
     */
    private static final int FREE_SLOTS_NUMBER = 4;
    private static final int STORAGE_REQUEST = 1;
    private boolean mReadMode;

    public interface OnSlotClickListener {
        void onSlotClick(int index);
        void onItemClick(int index, String name);
        void onSlotLongClick(int index);
        void onItemLongClick(int index, String name, String author);
    }
    private OnSlotClickListener mCallback;

    private Button mSortToggle;
    private RecyclerView mGrid;

    /**
     * SharedPreferences key for the sort direction. True means descending by modification time.
     */
    public String PREF_SLOTS_CONFIG_SORT_ORDER = "slots_config_sort_order";
    /**
     * Default sort direction, descending. Empty slots compare as Long.MAX_VALUE, so they come
     * first, then the newest files.
     */
    private boolean DEFAULT_ORDER = true;
    /**
     * Starts as unlocked. It changes only when purchaseSubject emits a purchase.
     */
    private boolean mUnlocked = true;

    /**
     * Read mode travels in the arguments bundle under "mode", so it survives re-creation. setup()
     * can still override it later.
     */
    public static SlotsFragment instance(boolean readMode) {
        SlotsFragment ret = new SlotsFragment();
        Bundle args = new Bundle();
        args.putBoolean("mode", readMode);
        ret.setArguments(args);
        return ret;
    }

    public SlotsFragment() {
        super();
        // Subscribes before any view exists, so mUnlocked can already be set when the first reload
        // runs.
        updatePurchasesState();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updatePurchasesState();
        Bundle bundle = getArguments();
        // With no arguments the fragment falls back to read mode. A missing "mode" key also gives
        // true.
        mReadMode = bundle == null || bundle.getBoolean("mode", true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The grid itself is built in code and added to rv_container in
        // onViewCreated.
        return LayoutInflater.from(getActivity()).inflate(R.layout.slots_save_dialog, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mGrid = new RecyclerView(requireActivity());
        mGrid.setAdapter(mAdapter);
        // A grid with one span, so it behaves as a vertical list.
        GridLayoutManager llm = new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false);
        mGrid.setLayoutManager(llm);
        FrameLayout frameLayout = view.findViewById(R.id.rv_container);
        frameLayout.addView(mGrid, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));

        mSortToggle = view.findViewById(R.id.slots_sort);
        Button makeSlotBtn = view.findViewById(R.id.slots_make_slot);
        // The make-slot button is shown only for a locked purchase outside read mode. There it
        // opens the purchase flow.
        if (mReadMode || mUnlocked) {
            makeSlotBtn.setVisibility(View.GONE);
        } else {
            makeSlotBtn.setOnClickListener(v -> purchase());
        }

        // reset to the default sort order
        if (mReadMode) {
            // In read mode the saved direction goes back to DEFAULT_ORDER whenever the view is
            // created. setup() resets it for the other mode.
            mAdapter.writeSortOrder(DEFAULT_ORDER);
        }
    }

    private void purchase() {
        EditorLandingActivity.purchase(requireActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.setTitle(R.string.choose_slot);
        return d;
    }

    public void setDirectoryMap(@Nullable Map<String, String> itemFileNameToDirectory) {
        mDirectoryMap = itemFileNameToDirectory;
    }

    /**
     * Must be called before the slots are used. readSlotsFromInitDir and the bind code both rely
     * on mInitDir.
     */
    public void setup(@NonNull File initDir, @Nullable File initRODir, OnSlotClickListener listener, boolean readMode) {
        mCallback = listener;
        mInitDir = initDir;
        mInitRODir = initRODir;
        mReadMode = readMode;

        // reset to the default sort order
        if (!readMode) {
            // The preference is written before reloadAllSlots, so the reload sorts in the default
            // direction.
            mAdapter.writeSortOrder(DEFAULT_ORDER);
        }

        reloadAllSlots();
    }

    public void reloadAllSlots() {
        if (mAdapter != null) {
            mAdapter.reloadAll();
        }
    }

    /**
     * First rebuilds the grid from disk. Then it asks the scene manifest, on the io scheduler, to
     * reload the item under its name without ".ati". Errors from that reload are only printed.
     */
    public void onSlotChanged(String itemFileName) {
        reloadAllSlots();
        SceneConnection.instance().manifest.reloadCustomItem(filenameToName(itemFileName))
                .subscribeOn(Schedulers.io()).subscribe(() -> { }, Throwable::printStackTrace);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the toggle on start, because slots may have been loaded by setup() before the
        // view existed.
        onSlotsNumberChanged(mAdapter.size());
        updateSortToggleButton();
    }

    private void updateSortToggleButton() {
        if (mSortToggle != null) {
            if (mAdapter != null) {
                if (mAdapter.size() > SORT_BTN_THRESHOLD) {
                    mSortToggle.setVisibility(View.VISIBLE);
                    // Flipping re-sorts in place and saves the new direction. Scrolling to
                    // position 0 keeps the user at the new head of the list.
                    mSortToggle.setOnClickListener(v -> {
                        mAdapter.flipSortOrder();
                        mGrid.scrollToPosition(0);
                    });
                } else {
                    mSortToggle.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * The count argument is not read. The toggle re-reads the adapter size itself.
     */
    void onSlotsNumberChanged(int newSlotsNumber) {
        updateSortToggleButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        updatePurchasesState();
    }

    /**
     * Each call adds a new subscription. Every emitted purchase overwrites mUnlocked, but already
     * bound cards and buttons change only on the next bind or view creation.
     */
    public void updatePurchasesState() {
        Log.e(TAG, "updatePurchasesState:!!!!  " + (SceneConnection.instance().purchase == null));
        SceneConnection.instance().purchaseSubject.subscribe(purchase -> {
            mUnlocked = purchase.isUnlocked();
            Log.e(TAG, "updatePurchasesState: ???? " + mUnlocked);
        });
    }

    /**
     * Holds the slots as a list whose order is the display order. Each Slot keeps the index it was
     * created with, so after sorting a slot's index and its adapter position can differ.
     */
    private class SlotsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Slot> mSlots = new LinkedList<>();
        private final static int TYPE_FULL = 0;
        private final static int TYPE_EMPTY = 1;

        private SharedPreferences mPrefs;

        public SlotsAdapter() {
            mPrefs = PreferenceManager.getDefaultSharedPreferences(StaticContextHolder.mCtx);
        }

        public void reloadAll() {
            // The vacancy check runs on the list from the previous load, before
            // readSlotsFromInitDir clears it. An extra empty slot is appended only outside read
            // mode, with the purchase unlocked, and when that earlier list had no empty slot.
            readSlotsFromInitDir(!mReadMode && mUnlocked && mAdapter.findVacantSlot() == null);
            sortByTimestamp(getSortOrder());
            notifyDataSetChanged();
        }

        /**
         * Returns the first slot in display order for which isEmpty() holds, or null.
         */
        private Slot findVacantSlot() {
            for (Slot slot : mSlots) {
                if (slot.isEmpty()) {
                    return slot;
                }
            }
            return null;
        }

        /**
         * Compares file names exactly, including the ".ati" extension. Returns the slot's own
         * index, not its position, or -1 when no slot matches.
         */
        int findByName(String name) {
            for (Slot slot : mSlots) {
                if (slot.mName.equals(name)) {
                    return slot.mIndex;
                }
            }
            return -1;
        }

        boolean flipSortOrder() {
            // Reads the stored direction, inverts it, sorts, and only then persists it. The next
            // getSortOrder() therefore matches what is on screen.
            boolean flipped = !getSortOrder();
            sortByTimestamp(flipped);
            writeSortOrder(flipped);
            notifyDataSetChanged();
            return flipped;
        }

        private boolean getSortOrder() {
            return mPrefs.getBoolean(PREF_SLOTS_CONFIG_SORT_ORDER, DEFAULT_ORDER);
        }

        private void writeSortOrder(boolean order) {
            mPrefs.edit().putBoolean(PREF_SLOTS_CONFIG_SORT_ORDER, order).apply();
        }

        public int size() {
            return mSlots.size();
        }

        Optional<String> getFileNameFromSlot(int slotNum) {
            // Empty slots keep the "-" name from addEmptySlot, so they are filtered out. An index
            // with no filled slot gives Optional.absent().
            Optional<Slot> slotOpt = Iterables.tryFind(mSlots, s -> s.mIndex == slotNum && !"-".equals(s.mName));
            return slotOpt.transform(s -> s.mName);
        }

        private void sortByTimestamp(boolean descending) {
            Comparator<Slot> comp = new TimestampComparator();
            // Collections.sort is stable, so slots with equal times keep their relative order.
            // Example: A modified at 100, B at 200, plus one empty slot. Descending gives empty,
            // B, A; ascending gives A, B, empty.
            Collections.sort(mSlots, descending ? Collections.reverseOrder(comp) : comp);
        }

        private void readSlotsFromInitDir(boolean addAvailableSlot) {
            // A missing or non-directory folder leaves the current list untouched rather than
            // clearing it.
            if (!mInitDir.exists() || !mInitDir.isDirectory()) {
                return;
            }

            clearSlots();
            List<String> slotNames = readFiles();
            // At least FREE_SLOTS_NUMBER slots are always built. Example: 2 files give 4 slots,
            // indices 0 and 1 filled and 2 and 3 empty. 6 files give 6 filled slots and no empty
            // one.
            int slotsNum = Math.max(FREE_SLOTS_NUMBER, slotNames.size());
            for (int i=0; i<slotsNum; ++i) {
                Slot slot = addEmptySlot(i);
                if (i < slotNames.size()) {
                    populateSlot(slot.mIndex, slotNames.get(i));
                }
            }
            if (addAvailableSlot) {
                addSlot();
            }
        }

        List<String> readFiles() {
            List<String> ret = new LinkedList<>();
            // File.list returns null on an I/O error or when the path is not a folder, hence the
            // null check. The order of names depends on the file system until sortByTimestamp
            // runs.
            String[] filesArray = mInitDir.list(new ItemsFilenameFilter());
            if (filesArray != null) {
                ret.addAll(Arrays.asList(filesArray));
            }
            return ret;
        }

        /**
         * Throws IllegalStateException through findSlot when no slot has that index.
         * readSlotsFromInitDir calls it only for indices it has just created.
         */
        void populateSlot(int index, String item) {
            Slot slot = findSlot(index);
            slot.mName = item;
        }

        void clearSlots() {
            mSlots.clear();
        }

        Slot addEmptySlot(int index) {
            // "-" is the placeholder name every empty slot starts with.
            Slot slot = new Slot(index, "-");
            mSlots.add(slot);
            return slot;
        }

        Slot findSlot(int index) {
            for (Slot slot : mSlots) {
                if (slot.mIndex == index) {
                    return slot;
                }
            }
            throw new IllegalStateException("No slot with index " + index);
        }

        private Slot addSlot() {
            // Example: slots 0 to 3 give a new slot 4. maxIndex starts at 0, so an empty list
            // gives index 1.
            return addEmptySlot(maxIndex() + 1);
        }

        private int maxIndex() {
            int max = 0;
            for (Slot slot : mSlots) {
                if (max < slot.mIndex) {
                    max = slot.mIndex;
                }
            }
            return max;
        }

        private List<Slot> getFilledSlots() {
            List<Slot> ret = new LinkedList<>();
            for (Slot slot : mSlots) {
                if (!slot.isEmpty()) {
                    ret.add(slot);
                }
            }
            return ret;
        }

        class FullViewHolder extends RecyclerView.ViewHolder {

            TextView mLabel;
            TextView mModified;
            ImageView mThumb;
            ImageButton mMore;

            FullViewHolder(View rootView) {
                super(rootView);
            }
        }

        class EmptyViewHolder extends RecyclerView.ViewHolder {

            Button mBtn;

            EmptyViewHolder(View rootView) {
                super(rootView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // In read mode cards fill the width. Otherwise they take the fixed slots_width
            // dimension. Views are inflated without a parent, so these params are set by hand.
            ViewGroup.MarginLayoutParams layoutParams =
                    new ViewGroup.MarginLayoutParams(
                        mReadMode ? ViewGroup.LayoutParams.MATCH_PARENT : (int) getResources().getDimension(R.dimen.slots_width),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    );


            LayoutInflater inflater = LayoutInflater.from(getActivity());
            if (viewType == TYPE_FULL) {
                View view = inflater.inflate(R.layout.saved_slot_items, null);
                view.setLayoutParams(layoutParams);
                FullViewHolder fullModel = new FullViewHolder(view);
                fullModel.mLabel = view.findViewById(R.id.saved_label);
                fullModel.mModified = view.findViewById(R.id.modified);
                fullModel.mThumb = view.findViewById(R.id.save_thumb);
                fullModel.mMore = view.findViewById(R.id.item_more);
                return fullModel;
            } else {

                View view2 =  inflater.inflate(R.layout.empty_slot, null);
                view2.setLayoutParams(layoutParams);
                Button btn = view2.findViewById(R.id.empty_slot_btn);
                // In read mode empty slots are dimmed to 40% alpha and disabled, so they cannot be
                // picked as save targets.
                if (mReadMode) {
                    btn.setAlpha(0.4f);
                    btn.setEnabled(false);
                }
                EmptyViewHolder emptyModel = new EmptyViewHolder(view2);
                emptyModel.mBtn = btn;
                return emptyModel;
            }

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final Slot slot = mSlots.get(position);
            if (holder instanceof EmptyViewHolder) {
                EmptyViewHolder emptyModel = (EmptyViewHolder) holder;

                // Shown numbers are 1-based. Slot index 2 displays "-- 3 --".
                emptyModel.mBtn.setText(String.format(Locale.getDefault(), "-- %d --", slot.mIndex + 1));
                emptyModel.mBtn.setOnClickListener(v -> {
                    if (mCallback != null) {
                        mCallback.onSlotClick(slot.mIndex);
                    }
                });
                emptyModel.mBtn.setOnLongClickListener(v -> {
                    if (mCallback != null) {
                        mCallback.onSlotLongClick(slot.mIndex);
                    }
                    return true;
                });

            } else if (holder instanceof FullViewHolder) {

                final String name = slot.mName;
                final FullViewHolder fullModel = (FullViewHolder) holder;
                File file = new File(mInitDir, slot.mName);

                // The thumbnail loads through Glide with a "fitem:" model string. The request
                // signature is a TimestampSignature built from the file, and the image fades in
                // over 100 ms.
                Glide.with(requireContext())
                        .load("fitem:" + file.getAbsolutePath())
                        .apply(new RequestOptions().signature(new TimestampSignature(file)))
                        .transition(DrawableTransitionOptions.withCrossFade(100))
                        .into(fullModel.mThumb);

                Date d = new Date(file.lastModified());

                // Uses the device's short date format. If the archive's metadata has an author,
                // the author replaces this text further down.
                String dateFormat = DateFormat.getDateFormat(StaticContextHolder.mCtx).format(d);
                fullModel.mModified.setText(getString(R.string.saved_date) + " " + dateFormat);

                // Archives without readable metadata fall back to an empty UnitMeta. The label
                // then comes from the file name.
                Optional<UnitMeta> metaIO = CustomUnitIO.loadMetaFromArchive(file.getAbsolutePath());
                UnitMeta meta;
                if (metaIO.isPresent()) {
                    meta = metaIO.get();
                } else {
                    meta = new UnitMeta();
                }
                String label;
                int color;
                // Example: file "item_5.ati", meta name "Hat", pack "bonus", directory map entry
                // "set1". The label is "set1/bonus:Hat", shown in green. With no name, no pack and
                // no map entry it is just "item_5" in white.
                if (TextUtils.isEmpty(meta.name)) {
                    label = name.replace(".ati", "");
                } else {
                    label = meta.name;
                }
                // A pack of "@" counts as no pack, so there is no prefix and the text stays white.
                if (!TextUtils.isEmpty(meta.pack) && !"@".equals(meta.pack)) {
                    label = meta.pack + ":" + label;
                    color = Color.GREEN;
                } else {
                    color = Color.WHITE;
                }
                if (mDirectoryMap != null && mDirectoryMap.containsKey(name)) {
                    label = mDirectoryMap.get(name) + "/" + label;
                }
                fullModel.mLabel.setTextColor(color);
                fullModel.mLabel.setText(label);
                if (!TextUtils.isEmpty(meta.author)) {
                    // The empty second argument leaves a trailing space, for example "Author: Bob
                    // ".
                    String authorStr = String.format(getString(R.string.author) + ": %s %s", meta.author, "");
                    fullModel.mModified.setText(authorStr);
                }

                // The lock uses the adapter position, not the slot index. After sorting, it is the
                // cards shown beyond the first FREE_SLOTS_NUMBER positions that are tinted and
                // send clicks to purchase().
                boolean locked = !mUnlocked && position >= FREE_SLOTS_NUMBER;
                if (locked) {
                    int color1 = getResources().getColor(R.color.pale_red);
                    int color2 = ColorUtils.setAlphaComponent(color1, 50);
                    fullModel.itemView.setBackgroundColor(color2);
                    fullModel.mMore.setVisibility(View.GONE);
                    fullModel.itemView.setOnClickListener(view -> purchase());
                } else {
                    // The background and listeners are reset here because recycled holders may
                    // have been bound to a locked card before.
                    fullModel.itemView.setBackgroundColor(0x0);
                    // Copied into a local variable so the long-click lambda passes the author read
                    // during this bind.
                    String author = meta.author;
                    fullModel.itemView.setOnClickListener(v -> {
                        if (mCallback != null) {
                            mCallback.onItemClick(slot.mIndex, slot.mName);
                        }
                    });
                    fullModel.itemView.setOnLongClickListener(v -> {
                        if (mCallback != null) {
                            mCallback.onItemLongClick(slot.mIndex, slot.mName, author);
                        }
                        return true;
                    });
                    fullModel.mMore.setVisibility(View.VISIBLE);
                    // The "more" button is used only in read mode. In the other mode it is hidden
                    // again just after being made visible.
                    if (mReadMode) {
                        fullModel.mMore.setOnClickListener(v -> {
                            showMoreContextMenu(fullModel.mMore, name, slot.mIndex);
                        });
                    } else {
                        fullModel.mMore.setVisibility(View.GONE);
                    }
                }
            }
        }

        private void showMoreContextMenu(View v, String name, int i) {
            // The file name is stored as the view's tag before the activity registers and opens
            // the context menu for it.
            v.setTag(name);
            requireActivity().registerForContextMenu(v);
            requireActivity().openContextMenu(v);
        }

        @Override
        public int getItemCount() {
            return mSlots.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type follows Slot.isEmpty(), so a slot's holder changes whenever it is
            // filled or emptied between binds.
            if (mSlots.get(position).isEmpty()) {
                return TYPE_EMPTY;
            }
            return TYPE_FULL;
        }

        class TimestampComparator implements Comparator<Slot> {

            @Override
            public int compare(Slot o1, Slot o2) {
                // Empty slots get Long.MAX_VALUE and so sort after every real file. lastModified
                // returns 0 for a file that has gone, which puts it before all others.
                long t1 = !o1.isEmpty() ? new File(mInitDir, o1.mName).lastModified() : Long.MAX_VALUE;
                long t2 = !o2.isEmpty() ? new File(mInitDir, o2.mName).lastModified() : Long.MAX_VALUE;
                return Long.compare(t1, t2);
            }
        }

        private class ItemsFilenameFilter implements FilenameFilter {

            @Override
            public boolean accept(File dir, String filename) {
                // Only ".ati" files are listed. Names starting with "~" are skipped.
                return filename.endsWith(".ati") && !filename.startsWith("~");
            }
        }

    }

    /**
     * Copies the item into AppStatic.DIR_TO_SHARE, overwriting any copy there. The toast reports
     * the folder as "parent/name".
     */
    public void share(final String fname) {
        try {
            File orig = new File(mInitDir, fname);
            File toShare = new File(AppStatic.DIR_TO_SHARE, fname);
            FileUtils.copyFile(orig, toShare, true);

            File dirToShare = new File(AppStatic.DIR_TO_SHARE);
            String reportName = (dirToShare.getParentFile().getName() + "/") + dirToShare.getName();
            UIUtils.niceToast(String.format(getString(R.string.item_copied_to), reportName), UIUtils.TOAST_KIND.INFO);

            // The authority must match a FileProvider declared for the installed build; otherwise
            // getUriForFile throws. That, and any copy failure, end in the error toast.
            String provider = BuildType.isGPlayPaid() ? "com.lansatro.animation.fileprovider" : "com.lansatro.animation2.fileprovider";
            Uri uri = FileProvider.getUriForFile(requireContext(), provider, toShare);
            Intent send = new Intent();
            send.setAction(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_STREAM, uri);
            // Items are sent with a zip MIME type through a system chooser.
            send.setType("application/zip");
            startActivity(Intent.createChooser(send, getResources().getText(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves a copy of the item file into the device's Downloads folder.
     */
    public void exportToExternal(final String fname) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The result of mkdirs is not checked. A folder that cannot be created shows up as a
            // copy failure and the error toast.
            dir.mkdirs();
            FileUtils.copyFile(new File(mInitDir, fname), new File(dir, fname), true);
            UIUtils.niceToast(String.format(getString(R.string.item_copied_to), dir.getName()), UIUtils.TOAST_KIND.INFO);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A missing file completes at once. Otherwise the work is deferred: Completable.fromCallable
     * runs nothing until subscribed, and then runs on whatever scheduler the subscriber picks.
     */
    public Completable doDeleteByName(@Nonnull String fname) {
        File previewFile = new File(mInitDir, fname);
        if (!previewFile.exists()) {
            Log.w(TAG, "no such file: " + fname);
            return Completable.complete();
        }
        Callable<Void> deleteCallable = () -> {
            UnitMeta meta = CustomUnitIO.loadMetaFromArchive(previewFile.getAbsolutePath()).or(new UnitMeta());
            // Example: "item_7.ati" with no name in its metadata gives "@:item_7". This full name
            // is checked against the items in use by the current scene.
            String sysName = makeFullName("@", TextUtils.isEmpty(meta.name) ? filenameToName(fname) : meta.name);
            Log.w(TAG, "Deleting " + sysName);
            // An item still in use is first copied into the read-only folder, overwriting any
            // earlier copy, before the live file is removed. Without a read-only folder it is
            // simply deleted.
            if (SceneConnection.instance().currentScene.isItemInUse(sysName) && mInitRODir != null) {
                // preserve in use
                Log.w(TAG, "Item " + sysName + " is in use. Making it read only..");
                File newFile = new File(mInitRODir, fname);
                FileUtils.copyFile(previewFile, newFile, true);
            }
            // delete as usually
            previewFile.delete();
            return null;
        };

        return Completable.fromCallable(deleteCallable);
    }

    /**
     * Removes every ".ati" occurrence, not only a trailing one. "a.ati" becomes "a".
     */
    public static String filenameToName(@Nonnull String filename) {
        return filename.replace(".ati", "");
    }

    public void copy(String fname) {
        // A locked purchase with no empty slot starts the purchase flow instead of copying. An
        // unlocked one appends a new empty slot first.
        Slot slot = mAdapter.findVacantSlot();
        if (slot == null) {
            // no slots left
            if (!mUnlocked) {
                purchase();
                return;
            } else {
                slot = mAdapter.addSlot();
            }
        }

        final int index = slot.mIndex;

        final String sysName = fname.replace(".ati", "");
        File previewFile = new File(AppStatic.CUSTOM_ITEMS_DIR, fname);
        Optional<UnitMeta> metaIO = CustomUnitIO.loadMetaFromArchive(previewFile.getAbsolutePath());
        UnitMeta meta;
        if (metaIO.isPresent()) {
            meta = metaIO.get();
        } else {
            meta = new UnitMeta();
        }

        // The suggested name is the metadata name, or the file name without ".ati", plus "_copy".
        // For example, "Hat" becomes "Hat_copy".
        String unitName = String.format("%s_copy", TextUtils.isEmpty(meta.name) ? sysName : meta.name);

        CommonDialog.askForInput2(getActivity(), getString(R.string.copy), unitName, text -> {
            // Returns the illegal-symbols message when FileUtils.isGoodFileName rejects the text,
            // and null when it accepts it.
            if (!FileUtils.isGoodFileName(text)) {
                return getString(R.string.illegal_symbols);
            }
            return null;
        }, text -> {
            File origin = new File(mInitDir, fname);
            // The copy's file name comes from the current time in milliseconds, for example
            // "item_1700000000000.ati". The typed text is passed to copyItem separately.
            String systemName = "item_" + System.currentTimeMillis();
            File file = new File(mInitDir, systemName + ".ati");

            try {
                UnitDrawingScene.copyItem(origin, file, true, text);
                // Reloads the grid so the new file appears, and refreshes the manifest entry for
                // it. A failed copy is only printed, with no message to the user.
                onSlotChanged(file.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    Optional<String> getFileNameFromSlot(int slotNumber) {
        return mAdapter.getFileNameFromSlot(slotNumber);
    }

    /**
     * Returns files for the filled slots in the current display order.
     */
    public List<File> getAllFiles() {
        List<File> ret = new LinkedList<>();
        List<Slot> slots = mAdapter.getFilledSlots();
        for (Slot slot : slots) {
            ret.add(new File(mInitDir, slot.mName));
        }
        return ret;
    }

    private static String makeFullName(@Nonnull String pack, @Nonnull String name) {
        // Builds "pack:name". Pack "@" and name "Hat" give "@:Hat", the form checked by
        // isItemInUse.
        return String.format(Locale.getDefault(), "%s:%s", pack, name);
    }

    public void debugLoadFrom() {
        // Points the fragment at the external storage root and rebuilds the slots without an extra
        // empty one. It neither re-sorts nor refreshes the grid.
        mInitDir = Environment.getExternalStorageDirectory();
        mAdapter.readSlotsFromInitDir(false);
    }
}

/*
 * Lets the user browse content packs and place their items into the editor's current scene. A
 * single RecyclerView switches between two adapters. The packs adapter lists installed packs in a
 * fixed weighted order. The items adapter rebuilds its list from the Manifest singleton's current
 * pack config, a directory, a delayed search or the user's custom pack. Tapping an item places it
 * at the insert point on the current frame, or on a chosen frame range through the context menu,
 * then records an undo step and redraws the editor view. The scene is fetched once in onCreate,
 * and the list rebuilds also change the overlay view, so they need the view to exist first.
 */
package ru.prinoto.stickman;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lansatro.animation.R;
import com.lansatro.commons.utils.Analytics;
import com.lansatro.commons.utils.BuildType;
import com.lansatro.commons.utils.CountryPolicy;
import com.lansatro.commons.utils.DevTools;
import com.lansatro.commons.utils.Fonts;
import com.lansatro.commons.utils.ScrProps;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.prinoto.stickman.editor2.images.TimestampSignature;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Manifest;
import ru.prinoto.stickman.units.Manifest.AuthorAdItem;
import ru.prinoto.stickman.units.Manifest.ConfigItem;
import ru.prinoto.stickman.units.Manifest.Dir;
import ru.prinoto.stickman.units.Manifest.EditorAdItem;
import ru.prinoto.stickman.units.Manifest.IItem;
import ru.prinoto.stickman.units.Manifest.Item;
import ru.prinoto.stickman.units.Manifest.Navigate;
import ru.prinoto.stickman.units.Manifest.Pack;
import ru.prinoto.stickman.units.Manifest.RewardAdItem;
import ru.prinoto.stickman.units.Manifest.SearchItem;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.utils.DialogUtils;
import ru.prinoto.stickman.utils.IntentConnections;
import ru.prinoto.stickman.widgets.rangeops.VisualRangeOpsFragment;

public class ItemChooserFragment extends Fragment{

    /**
     * Taken once from the singleton, so this fragment keeps the scene that was current when the
     * manager was first read.
     */
    private SceneManager mSceneManager = SceneManager.getInstance();
    /**
     * Set in onCreate; setAll finishes the activity when it is still null, because items cannot be
     * placed without a scene.
     */
    private Scene mCurrentScene;
    /**
     * Hint shown over an empty custom pack; every list switch hides it again, and only
     * setUserDefined shows it.
     */
    private TextView mOverlay;
    /**
     * Both adapters are created with the fragment. PacksAdapter's constructor calls update, so the
     * pack list is read before any view exists.
     */
    private ItemsAdapter mItemsAdapter = new ItemsAdapter();
    private PacksAdapter mPacksAdapter = new PacksAdapter();
    private RecyclerView mList;
    /**
     * Name of a pseudo-entry in the pack list that opens a pack download prompt instead of a pack.
     */
    private static final String PACK_AD_SUBST = "~download";

    /**
     * Scene position where new items are placed. It defaults to the origin until init supplies
     * another point.
     */
    private UPoint mInsertPoint = new UPoint(0, 0);

    /**
     * Filled in place by Manifest.search and then copied by setSearchResult. The list object
     * itself is never replaced.
     */
    private List<Item> mSearchResult = new LinkedList<Item>();

    /**
     * Refreshes the pack list when the unpack service broadcasts that unpacking is done, so newly
     * unpacked packs appear without reopening the chooser.
     */
    private BroadcastReceiver mPacksUpdateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPacksAdapter.update();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no current scene, the host activity is closed, since nothing could receive the
        // chosen items.
        mCurrentScene = mSceneManager.getCurrentScene();
        if (mCurrentScene == null)
            getActivity().finish();

        // Uses a local broadcast on the application context. The matching unregister is in
        // onDestroy, so the receiver lives for the whole fragment lifetime and not just while the
        // view exists.
        LocalBroadcastManager.getInstance(StickmanApp.sInstance).registerReceiver(mPacksUpdateListener,
                new IntentFilter("UnpackService.action_unpacking_ready"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(StickmanApp.sInstance).unregisterReceiver(mPacksUpdateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned layout only holds a container and the overlay. The list itself is built in
        // code in onViewCreated.
        View res = inflater.inflate(R.layout.frag_lay_item_chooser2, null);
        return res;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The RecyclerView is made programmatically and stretched to fill the items container.
        // Both show methods later only swap its adapter and layout manager.
        mList = new RecyclerView(getActivity());
        FrameLayout contItems = (FrameLayout) view.findViewById(R.id.item_chooser_cont_items);
        contItems.addView(mList, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mOverlay = (TextView) view.findViewById(R.id.item_chooser_overlay);
        // The hint string is HTML, so it is parsed to keep its formatting in the TextView.
        mOverlay.setText(Html.fromHtml(getString(R.string.custom_pack_hint)));
    }

    /**
     * Switches the shared list to the pack grid with one column and hides the overlay. The items
     * adapter's data is left as it was.
     */
    public void showPacksList() {
        GridLayoutManager lman = new GridLayoutManager(getActivity(), 1);
        mList.setLayoutManager(lman);
        mList.setAdapter(mPacksAdapter);
        mPacksAdapter.notifyDataSetChanged();
        mOverlay.setVisibility(View.GONE);
    }

    /**
     * Switches the shared list to items and rebuilds them through onConfigChanged, which currently
     * means setAll on the active pack config.
     */
    public void showItemsList() {
        GridLayoutManager itemLm = new GridLayoutManager(getActivity(), 1);
        mList.setLayoutManager(itemLm);
        mList.setAdapter(mItemsAdapter);
        mItemsAdapter.onConfigChanged();
        mOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * An empty pack config means no pack has been chosen yet, so the pack list is shown. Otherwise
     * the items of the saved config come back, and showItemsList has already rebuilt them once
     * before setAll runs again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Manifest.getInstance().mCurrentConfig.isEmpty()) {
            showPacksList();
        } else {
            showItemsList();
            mItemsAdapter.setAll();
        }
    }

    /**
     * Sets where the next placed items go and rebuilds the full list. setAll changes mOverlay, so
     * this must run after onViewCreated.
     */
    public void init(UPoint insertPoint) {
        mInsertPoint = insertPoint;
        mItemsAdapter.setAll();
    }

    

    /**
     * Places only items that pass isAvailable. It instantiates the item on each frame of the range
     * and then writes undo, so the undo step includes the new item. Finally it rebinds rows and
     * redraws the stickman view. An unavailable item opens the purchase screen instead. Exceptions
     * from the scene pass to the caller, which reports them.
     */
    private void addItemOnScene(final Item item, List<Frame> framesRange) throws Exception {
        if (mItemsAdapter.isAvailable(item)) {
            mCurrentScene.instantiateItemOnFrames(item, mInsertPoint, framesRange);
            mCurrentScene.writeUndo();
            Analytics.event("chars", "added", item.mSystemName);
            mItemsAdapter.notifyDataSetChanged();
            ((MainActivity2) getActivity()).mStickmanView.invalidate();
        } else {
            Analytics.event("purchase", "purchase_screen_opened", "from_items");
            startActivity(IntentConnections.purchase(getActivity()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mItemsAdapter.notifyDataSetChanged();
    }


    private void launchPackDownloader() {
    }

    private void showConfigDialog() {
        // Lists every known pack except "@" and "common", which are not offered in the dialog. The
        // two community pack names are also dropped when the country policy hides them.
        Set<String> selection = new HashSet<>(Manifest.getInstance().getPacksNames());
        selection.remove("@");
        selection.remove("common");

        if (CountryPolicy.hideCommunityPack()) {
            selection.remove("vk.gr1");
            selection.remove("vk.gr2");
        }

        // The display order comes from HashSet iteration. The arrays below are filled by index
        // from this same list, so a dialog position, visArray, prevSelected and visible all refer
        // to the same pack.
        List<CharSequence> visible = new ArrayList<>();
        for (String elem : selection) {
            visible.add(elem);
        }

        // Each label is the translated pack name at the same index as its system name in visible.
        CharSequence[] visArray = new CharSequence[visible.size()];
        for (int i=0; i<visible.toArray().length; i++) {
            CharSequence clss = visible.get(i);
            Pack pack = Manifest.getInstance().getPack(clss.toString());
            visArray[i] = pack.getTranslatedName();
        }

        // Pre-checks the packs already in the current config. Config entries that are not offered
        // in the dialog, such as "common", are simply not found and stay unchecked.
        boolean[] prevSelected = new boolean[visible.size()];

        final Manifest.Config config = Manifest.getInstance().mCurrentConfig;
        for (String packName : config) {
            int index = visible.indexOf(packName);
            if (index != -1) {
                prevSelected[index] = true;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_pack)
                .setMultiChoiceItems(visArray, prevSelected,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int m) {
                        AlertDialog dial = (AlertDialog) dialog;
                        // Checked positions are keyed by dialog index. Entries may be present with
                        // a false value, so only true values are mapped back through visible to
                        // pack names.
                        SparseBooleanArray flags = dial.getListView().getCheckedItemPositions();
                        config.clear(true);
                        // The community ad flag is reset here. After this dialog, the ad row only
                        // comes back when a community pack is opened from the pack list.
                        config.mShowVkAd = false;

                        for (int i=0; i< flags.size(); i++) {
                            if (flags.valueAt(i)) {
                                config.add(visible.get(flags.keyAt(i)).toString());
                            }
                        }

                        // Unchecking every pack leaves nothing to list, so the user goes back to
                        // the pack list. Otherwise the items are rebuilt from the new config.
                        if (config.isEmpty()) {
                            showPacksList();
                        } else {
                            mItemsAdapter.onConfigChanged();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int m) {

                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns false while the pack list is showing so the caller can handle back itself. In the
     * items list it looks for an entry equal to Navigate(true) by Navigate's equals. If none is
     * found, or that entry leads back to packs, the pack list is shown. Otherwise the full item
     * list is rebuilt. Either way the press is consumed.
     */
    public boolean onBackPressed() {
        if (mList.getAdapter() == mPacksAdapter) {
            return false;
        } else {
            int navigatePos = mItemsAdapter.mGoods.indexOf(new Navigate(true));
            if (navigatePos == -1 || ((Navigate) mItemsAdapter.getItem(navigatePos)).mBackToPacks) {
                showPacksList();
            } else {
                mItemsAdapter.setAll();
            }
            return true;
        }
    }

    /**
     * The dialog has no buttons. Results are applied live by the text watcher while the user
     * types.
     */
    private void search() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        EditText editText = new EditText(getActivity());
        editText.addTextChangedListener(mOnSearchTextChangedListener);
        editText.setHint(R.string.search_hint);

        builder.setView(editText);
        builder.setTitle(R.string.search);

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Delays searching until typing pauses. Each edit cancels the pending message and posts a new
     * one 500 ms later. For example, typing "c", "ca" and "cat" within half a second runs a single
     * search for "cat".
     */
    private TextWatcher mOnSearchTextChangedListener = new TextWatcher() {

        // Handler(Callback) binds to the looper of the thread that builds the fragment, so the
        // search and the list update run on that thread.
        private Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String s = msg.obj.toString();

                // Text that is blank after trimming restores the full pack list instead of running
                // a search.
                if (TextUtils.isEmpty(s.trim())) {
                    mItemsAdapter.setAll();
                } else {
                    Manifest.getInstance().search(s, mSearchResult);
                    mItemsAdapter.setSearchResult();
                }
                return true;
            }
        });
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mHandler.removeMessages(0);
            Message m = mHandler.obtainMessage(0);
            m.obj = s.toString();
            mHandler.sendMessageDelayed(m, 500);
        }
    };

    /**
     * Holds the mixed list of items, directories, navigation and action rows. Each setter clears
     * mGoods and refills it, and mAll and mIsSearch record which kind of list is showing.
     */
    class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LinkedList<IItem> mGoods = new LinkedList<>();
        /**
         * True only while setAll's full list is shown. toggleRewardOption uses it to decide
         * whether to rebuild.
         */
        boolean mAll = false;
        boolean mIsSearch = false;
        boolean mRewardOption = false;

        /**
         * A shared font from the Fonts helper, applied to row labels as their holders are created.
         */
        private Typeface mMediumTF = Fonts.getTypeface(2);

        void onConfigChanged() {
            setAll();
        }

        /**
         * Builds the full list for the current config. It starts with a Navigate back to packs.
         * For any config that is not the custom pack, it adds the editor, optional community ad,
         * config and search rows. Then it appends every item of each known pack, skipping null
         * packs. Hidden and read-only custom items are then removed, and the list is sorted by
         * IItem's own ordering, so the order of adding does not decide the final order. It also
         * clears the config's user-defined flag.
         */
        private void setAll() {

            if (mCurrentScene == null) {
                getActivity().finish();
                return;
            }

            mGoods.clear();
            mOverlay.setVisibility(View.GONE);

            Set<String> pnames = new HashSet<>();
            // Pack names are copied into a set so getPacks receives each name once.
            pnames.addAll(Manifest.getInstance().mCurrentConfig);

            //add system item packs
            Manifest.Pack[] packs = Manifest.getInstance().getPacks(pnames);

            mGoods.add(new Navigate(true));
            
             /* no special items for the user-defined pack */
            if (!Manifest.getInstance().mCurrentConfig.isUserDefinedPack()) {
                mGoods.add(new EditorAdItem());
        		/* community ad */
                if (Manifest.getInstance().mCurrentConfig.mShowVkAd) {
                    mGoods.add(new AuthorAdItem());
                }
                mGoods.add(new ConfigItem());
                mGoods.add(new SearchItem());
            }
            
             /* add items from packs to the list */
            for (Pack pack : packs) {
                if (pack != null){
                    mGoods.addAll(pack);
                }
            }

            Manifest.removeHiddenItems(mGoods);
            Manifest.removeReadOnlyCustomItems(mGoods);
            Collections.sort(mGoods);

            mAll = true;
            mIsSearch = false;
            Manifest.getInstance().mCurrentConfig.mUserDefinedPack = false;
            notifyDataSetChanged();
        }
        
        /**
         * Builds the search list from mSearchResult plus the editor and search rows. It has no
         * Navigate entry, so onBackPressed finds none here and shows the pack list.
         */
        private void setSearchResult() {
            mGoods.clear();
            mGoods.addAll(mSearchResult);

            mGoods.add(new EditorAdItem());
            mGoods.add(new SearchItem());

            Manifest.removeHiddenItems(mGoods);
            Manifest.removeReadOnlyCustomItems(mGoods);

            Collections.sort(mGoods);

            mAll = false;
            mIsSearch = true;
            notifyDataSetChanged();
        }

        /**
         * Shows the user's custom pack. It sets the config flag that makes removing an item
         * refresh this view. The list is not sorted here, and an empty pack shows the overlay hint
         * with only the Navigate row.
         */
        private void setUserDefined() {
            mGoods.clear();

            mGoods.add(new Navigate(true));

            Manifest.getInstance().mCurrentConfig.mUserDefinedPack = true;
            Set<Item> definedPack = Manifest.getInstance().getUserDefinedPack();

            if (definedPack.isEmpty()) {
                showOverlay();
            } else {
                mGoods.addAll(definedPack);
            }

            mAll = false;

            Manifest.removeHiddenItems(mGoods);
            Manifest.removeReadOnlyCustomItems(mGoods);

            notifyDataSetChanged();
        }

        private void showOverlay() {
            mOverlay.setVisibility(View.VISIBLE);
        }

        /**
         * Opens a directory, which can only be found among the entries now listed. An unknown name
         * leaves the list unchanged. The new list starts with Navigate(false), so tapping it
         * returns to setAll and not to the packs.
         */
        private void setDir(String name) {
            Dir dir = findDirIn(mGoods, name);
            if (dir == null) {
                return;
            }

            mGoods.clear();
            mGoods.add(new Navigate(false));
            mGoods.addAll(dir.mItems);

            Manifest.removeHiddenItems(mGoods);
            Manifest.removeReadOnlyCustomItems(mGoods);

            Collections.sort(mGoods);

            mAll = false;
            mIsSearch = false;
            notifyDataSetChanged();
        }

        private Dir findDirIn(LinkedList<IItem> goods, String name) {
            for (IItem item : goods) {
                if (item instanceof Dir) {
                    Dir dir = (Dir) item;
                    if (dir.mDirName.equals(name)) {
                        return dir;
                    }
                }
            }
            return null;
        }

        /**
         * Stores the flag and rebuilds only when the full list is showing. Other views keep their
         * contents until the next setAll.
         */
        public void toggleRewardOption(boolean show) {
            mRewardOption = show;
            if (mAll) {
                setAll();
            }
        }

        public Object getItem(int index) {
            return mGoods.get(index);
        }

        /**
         * An item is available when it has a full name
         */
        public boolean isAvailable(Item item) {
            return item.getFullName() != null;
        }

        /**
         * Maps each entry class to a fixed view type. Type 0 covers plain items and any unmatched
         * class, and onBindViewHolder and onCreateViewHolder depend on these same numbers.
         */
        public int getItemViewType(int position) {
            Object o = getItem(position);
            if (o instanceof Dir)
                return 1;
            else if (o instanceof EditorAdItem)
                return 2;
            else if (o instanceof ConfigItem)
                return 3;
            else if (o instanceof Navigate)
                return 4;
            else if (o instanceof AuthorAdItem)
                return 5;
            else if (o instanceof SearchItem)
                return 6;
            else if (o instanceof RewardAdItem)
                return 7;
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Views are inflated without a parent, so full-width layout params are set on every
            // holder at the end. Holders for types 5 and 7 reuse the Navigate and Search holder
            // classes only to wrap the view.
            RecyclerView.ViewHolder res = null;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            if (viewType == 1) {
                final DirHolder holo = new DirHolder(inflater.inflate(R.layout.item_chooser_dir, null));
                holo.mText = (TextView) holo.itemView.findViewById(R.id.item_name);
                holo.mText.setTypeface(mMediumTF);
                res = holo;
            } else if (viewType == 2) {
                final EditorAdHolder holo = new EditorAdHolder(inflater.inflate(R.layout.in_list_offer, null));
                TextView t = (TextView) holo.itemView.findViewById(R.id.ad_items);
                t.setTypeface(mMediumTF);
                res = holo;
            } else if (viewType == 3) {
                final ConfigHolder holo = new ConfigHolder(inflater.inflate(R.layout.in_list_offer_config, null));
                TextView t = (TextView) holo.itemView.findViewById(R.id.text1);
                t.setTypeface(mMediumTF);
                res = holo;
            } else if (viewType == 4) {
                final NavigateHolder holo = new NavigateHolder(inflater.inflate(R.layout.in_list_navigate, null));
                TextView t = (TextView) holo.itemView.findViewById(R.id.navigate_up);
                t.setTypeface(mMediumTF);
                res = holo;
            } else if (viewType == 5) {
                final NavigateHolder holo = new NavigateHolder(inflater.inflate(R.layout.in_list_ad, null));
                TextView t = (TextView) holo.itemView.findViewById(R.id.text1);
                t.setTypeface(mMediumTF);
                res = holo;
            } else if (viewType == 6) {
                final SearchHolder holo = new SearchHolder(inflater.inflate(R.layout.in_list_search, null));
                TextView t = (TextView) holo.itemView.findViewById(R.id.text1);
                t.setTypeface(mMediumTF);
                res = holo;
            } else if (viewType == 7) {
                final SearchHolder holo = new SearchHolder(inflater.inflate(R.layout.in_list_reward, null));
                res = holo;
            } else {
                final ItemHolder holo = new ItemHolder(inflater.inflate(R.layout.item_chooser_elem, null));
                holo.mText = (TextView) holo.itemView.findViewById(R.id.item_name);
                holo.mText.setTypeface(mMediumTF);
                holo.mAuthor = (TextView) holo.itemView.findViewById(R.id.item_author);
                holo.mAuthor.setTypeface(mMediumTF);
                holo.mThumb = (ImageView) holo.itemView.findViewById(R.id.item_thumb);
                holo.mBlock = (ImageView) holo.itemView.findViewById(R.id.item_thumb_block);
                holo.mMultiframed = (ImageView) holo.itemView.findViewById(R.id.item_multiframed_badge);
                res = holo;
            }
            res.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return res;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only types 0 and 1 need data bound. Every row, including action rows, gets a click
            // listener that holds its own entry.
            IItem i = (IItem) getItem(position);
            switch (getItemViewType(position)) {
                case 0:
                    Item item = (Item) i;
                    boolean isAvail = isAvailable(item);
                    ItemHolder ih = (ItemHolder) holder;
                    ih.mText.setText(item.mHumanName);
                    // An unavailable item gets its name text and block background in this pink
                    // instead of white.
                    int color = Color.parseColor("#ffafaf");
                    ih.mText.setTextColor(isAvail ? Color.WHITE : color);

                    String fname = item.makeFullName();
                    // The file's modification time is used as the Glide cache signature, so an
                    // edited item file produces a new thumbnail and not a cached one.
                    // File.lastModified returns 0 for a missing file.
                    long time = new File(item.getFullPath()).lastModified();
                    Glide.with(ItemChooserFragment.this)
                            .load("item:" + fname)
                            .apply(new RequestOptions().signature(new TimestampSignature(time)))
                            .transition(DrawableTransitionOptions.withCrossFade(200))
                            .into(ih.mThumb);

                    // The author line is hidden by INVISIBLE, not GONE, so rows keep the same
                    // height with or without an author. A build-type check also hides it.
                    if (!TextUtils.isEmpty(item.mAuthor) && !BuildType.isAmazon()) {
                        ih.mAuthor.setText(item.mAuthor);
                        ih.mAuthor.setVisibility(View.VISIBLE);
                    } else {
                        ih.mAuthor.setVisibility(View.INVISIBLE);
                    }

                    ih.mBlock.setBackgroundColor(isAvail ? Color.WHITE : color);

                    if (!item.mMultiframed) {
                        ih.mMultiframed.setVisibility(View.GONE);
                    } else {
                        ih.mMultiframed.setVisibility(View.VISIBLE);
                    }

                    // A fresh menu listener is set on each bind, so a recycled row never offers
                    // actions for the item it showed before.
                    ih.itemView.setOnCreateContextMenuListener(new ItemsContextMenuListener(item));
                    break;
                case 1:
                    Dir dir = (Dir) i;
                    DirHolder dh = (DirHolder) holder;
                    dh.mText.setText(dir.mDirName);
                    break;
                default:
                    break;
            }
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new OnItemClickListener(i));
        }

        @Override
        public int getItemCount() {
            return mGoods.size();
        }

        /**
         * For all items
         */
        private class OnItemClickListener implements View.OnClickListener {
            public OnItemClickListener(IItem item) {
                this.item = item;
            }
            IItem item;
            @Override
            public void onClick(View v) {
                // Clicks that arrive after the fragment has detached are ignored.
                if (getActivity() == null || item == null)
                    return;

                if (item instanceof Item) {
                    Item item_ = (Item) item;
                    try {
                        // A normal tap places the item on the current frame only. Placement errors
                        // are reported through DevTools instead of crashing.
                        addItemOnScene(item_, Collections.singletonList(mCurrentScene.currentFrame()));
                    } catch (Exception e) {
                        DevTools.sendStacktrace(getActivity(), e);
                        e.printStackTrace();
                    }
                } else if (item instanceof Dir) {
                    setDir(((Dir) item).mDirName);
                } else if (item instanceof EditorAdItem) {
                    getActivity().startActivity(IntentConnections.itemsEditor(getActivity()));
                } else if (item instanceof ConfigItem) {
                    showConfigDialog();
                } else if (item instanceof Navigate) {
                    // A Navigate made for the top level goes back to packs, while one made inside
                    // a directory rebuilds the full list.
                    if (((Navigate) item).mBackToPacks) {
                        showPacksList();
                    } else {
                        setAll();
                    }
                } else if (item instanceof SearchItem) {
                    search();
                } else if (item instanceof AuthorAdItem) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/app_community"));
                    startActivity(browserIntent);
                } else if (item instanceof RewardAdItem) {
                    // Tapping the reward row turns the reward option off, which rebuilds the list
                    // if the full list is showing.
                    ItemsAdapter.this.toggleRewardOption(false);
                }
            }

        }

        /**
         * For Items in ItemsAdapter
         */
        private class ItemsContextMenuListener implements View.OnCreateContextMenuListener {

            //@TODO make enum
            final int DELETE = 1;
            /**
             * Menu ids shared by the menu entries and the click listener below. The listener tells
             * actions apart only by these ids.
             */
            final int ADD_TO_DEFINED = 2;
            final int REMOVE_FROM_DEFINED = 3;
            final int ADD_ON_RANGE = 4;

            Item mItem;
            public ItemsContextMenuListener(Item item) {
                mItem = item;
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                // Deleting is offered only for custom items. Adding to or removing from the custom
                // pack needs a full name. Adding on a range is always offered.
                if (mItem.mType == Item.TYPE.CUSTOM) {
                    menu.add(0, DELETE, 0, R.string.delete);
                }
				if (mItem.getFullName() != null) {
					boolean alreadyAdded = Manifest.getInstance().isItemInUDF(mItem.makeFullName());
					menu.add(0, alreadyAdded ? REMOVE_FROM_DEFINED : ADD_TO_DEFINED, 0, alreadyAdded ? R.string.delete_from_custompack : R.string.add_to_custompack);
				}

                menu.add(0, ADD_ON_RANGE, 0, getString(R.string.range_add_on));

                // One listener serves every entry and returns true, so the click counts as
                // handled.
                MenuItem.OnMenuItemClickListener listener = item -> {
                    if (item.getItemId() == DELETE) {
                        Manifest.getInstance().deleteCustomItem(mItem);
                        Manifest.getInstance().updateCustomPack();
                        // After deleting, the full list is rebuilt and then the custom directory
                        // is reopened. That directory is looked up by the "@" pack's translated
                        // name, so the user stays where the deleted item was.
                        setAll();
                        Pack customPack = Manifest.getInstance().getPack("@");
                        if (customPack != null) {
                            setDir(customPack.translate("custom"));
                        }
                    } else if (item.getItemId() == ADD_TO_DEFINED) {
                        Manifest.getInstance().addItemToUDF(mItem.makeFullName());
                        Toast.makeText(getActivity(), "Added", Toast.LENGTH_SHORT).show();
                    } else if (item.getItemId() == REMOVE_FROM_DEFINED) {
                        Manifest.getInstance().removeItemFromUDF(mItem.makeFullName());
                        Toast.makeText(getActivity(), "Removed", Toast.LENGTH_SHORT).show();
                        // The list is refreshed only when it is showing the custom pack. Elsewhere
                        // the removed item simply stays listed.
                        if (Manifest.getInstance().mCurrentConfig.mUserDefinedPack) {
                            setUserDefined();
                        }
                    } else if (item.getItemId() == ADD_ON_RANGE) {

                        // A range needs at least two frames. With fewer, the menu click is
                        // consumed and nothing happens.
                        if (mCurrentScene.getFramesNumber() < 2) {
                            return true;
                        }
                        VisualRangeOpsFragment dlg = VisualRangeOpsFragment.create(mCurrentScene, getString(R.string.range_add_on), "items");
                        // The suggested range starts at the current frame and ends five later,
                        // with the frame count as limit. For example, current frame 3 of 10 gives
                        // 3..8, and the range fragment receives the count to keep its end inside
                        // the scene.
                        dlg.setInitialRange(mCurrentScene.getCurrentIndex(), mCurrentScene.getCurrentIndex() + 5, mCurrentScene.getFramesNumber());
                        dlg.setCallback((start, end) -> {
                            try {
                                // The callback places the item on every frame from start to end,
                                // through the same availability check as a normal tap.
                                addItemOnScene(mItem, mCurrentScene.getFramesRange(start, end));
                            } catch (Exception e) {
                                e.printStackTrace();
                                DevTools.sendStacktrace(getActivity(), e);
                            }
                        });
                        dlg.show(getChildFragmentManager(), "add");
                    }
                    return true;
                };

                // Every entry added above gets the shared listener, whichever entries this item's
                // conditions allowed.
                for (int i = 0, n = menu.size(); i < n; i++) {
                    menu.getItem(i).setOnMenuItemClickListener(listener);
                }
            }
        }

        /**
         * Holds only the directory name label.
         */
        private class DirHolder extends RecyclerView.ViewHolder {
            public DirHolder(View itemView) {
                super(itemView);
            }
            TextView mText;
        }

        /**
         * References are looked up once in onCreateViewHolder, so binding does no view searches.
         */
        private class ItemHolder extends RecyclerView.ViewHolder {
            public ItemHolder(View itemView) {
                super(itemView);
            }
            TextView mText;
            ImageView mThumb;
            TextView mAuthor;
            ImageView mBlock;
            ImageView mMultiframed;
        }

        private class EditorAdHolder extends RecyclerView.ViewHolder {
            public EditorAdHolder(View itemView) {
                super(itemView);
            }
        }

        private class ConfigHolder extends RecyclerView.ViewHolder {
            public ConfigHolder(View itemView) {
                super(itemView);
            }
        }

        private class NavigateHolder extends RecyclerView.ViewHolder {
            public NavigateHolder(View itemView) {
                super(itemView);
            }
        }

        private class SearchHolder extends RecyclerView.ViewHolder {
            public SearchHolder(View itemView) {
                super(itemView);
            }
        }
    }
    
    /**
     * Lists the installed packs followed by the custom-pack entry. Tapping one selects it as the
     * current config and switches the shared list to its items.
     */
    private class PacksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<String> mPacks = new LinkedList<>();

        private PacksAdapter() {
            update();
        }

        /**
         * Sorts ascending by weight, drops the hidden community packs if needed, then reverses, so
         * the highest weight comes first. For example, jungle (20) comes before puppet (13).
         * Unlisted packs all weigh 0, and the stable sort keeps them in their original order, so
         * after the reverse they appear at the end in reverse of that order. The custom pack entry
         * is added last, after the reverse.
         */
        void update() {
            mPacks.clear();
            mPacks.addAll(SceneManager.getAvailablePacks());

            HashMap<String, Integer> weighes = new HashMap<String, Integer>(){
                @Override
                public Integer get(Object key) {
                    return containsKey(key) ? super.get(key) : 0;
                }
                {
                    put("jungle",  20);
                    put("lansatro.farm",  19);
                    put("newstickman",  18);
                    put("vk.gr1",  17);
                    put("vk.gr2",  16);
                    put("contrib.alpha",  15);
                    put("contrib.beta",  14);
                    put("puppet",  13);
                    put("christmas",  12);
                    put("lansatro.vio",  11);
                    put("lansatro.space",  10);
                }
            };
            Collections.sort(mPacks, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    // Subtracting weights cannot overflow because all of them are small, between 0
                    // and 20.
                    return weighes.get(lhs) - weighes.get(rhs);
                }
            });

            if (CountryPolicy.hideCommunityPack()) {
                mPacks.remove("vk.gr1");
                mPacks.remove("vk.gr2");
            }

            Collections.reverse(mPacks);

            mPacks.add("~userpack");
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the margin params are set here: scaled 5-unit side and
            // bottom margins that space the cards apart.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.pack_chooser_elem, null);
            final PackPosterHolder holo = new PackPosterHolder(view);
            holo.mThumb = (ImageView) view.findViewById(R.id.pack_chooser_elem_thumb);
            holo.mText = (TextView) view.findViewById(R.id.pack_chooser_elem_text);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(ScrProps.scale(5),0, ScrProps.scale(5), ScrProps.scale(5));
            holo.itemView.setLayoutParams(params);
            return holo;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String name = mPacks.get(position);
            PackPosterHolder holo = (PackPosterHolder) holder;
            // The two special names get fixed text and image, and have no context menu because
            // they are not real packs.
            if ("~userpack".equals(name)) {
                holo.mText.setText(getContext().getText(R.string.custom_pack));
                holo.mThumb.setImageResource(R.drawable.test_share);
                holo.itemView.setOnCreateContextMenuListener(null);
            } else if (PACK_AD_SUBST.equals(name)) {
                holo.mText.setText(getContext().getText(R.string.download_packs));
                holo.mThumb.setImageResource(R.drawable.download_pack);
                holo.itemView.setOnCreateContextMenuListener(null);
            } else {
                // A real pack's thumbnail is loaded through Glide by a "pack:" key, before the
                // manifest is checked for the pack.
                Glide.with(ItemChooserFragment.this)
                        .load("pack:" + name)
                        .transition(DrawableTransitionOptions.withCrossFade(100))
                        .into(holo.mThumb);

                Pack pack = Manifest.getInstance().getPack(name);
                // An unknown pack keeps its Glide thumbnail and gets no context menu, but returns
                // before the text is set. The click listener is also skipped, so a recycled holder
                // may keep an older click listener.
                if (pack == null) {
                    holo.itemView.setOnCreateContextMenuListener(null);
                    return;
                }
                holo.mText.setText(pack.getTranslatedName());
                holo.itemView.setOnCreateContextMenuListener(new PacksContextMenuListener(name));
            }

            // The listener captures this row's name, so re-binding a recycled row replaces the
            // target.
            holo.itemView.setOnClickListener(view -> {
                if (PACK_AD_SUBST.equals(name)) {
                    DialogUtils.askIfUserWantsPacks(getActivity());
                } else {
                    // The list is switched to items first, and the custom pack or chosen pack then
                    // replaces the list that switch built. Choosing a pack makes it the whole
                    // config, and the community ad row is turned on only for the two community
                    // pack names.
                    showItemsList();
                    if ("~userpack".equals(name)) {
                        mItemsAdapter.setUserDefined();
                    } else {
                        Manifest.getInstance().mCurrentConfig.setConfig(name);
                        Manifest.getInstance().mCurrentConfig.mShowVkAd = "vk.gr1".equals(name) || "vk.gr2".equals(name);
                        mItemsAdapter.setAll();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPacks.size();
        }


        /**
         * For packs in PacksAdapter
         */
        private class PacksContextMenuListener implements View.OnCreateContextMenuListener {

            String mPackName;
            ExternalPack.PackMeta mMeta;

            //@TODO make enum
            final int INFO = 1;
            final int DELETE = 2;

            PacksContextMenuListener(String packName) {
                mPackName = packName;
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                //is external?
                String metaAsset = ExternalPack.getPath(mPackName, ExternalPack.ASSET.META);

                try {
                    // A read failure is ignored and leaves mMeta unchanged. It is only null if no
                    // earlier menu opening set it.
                    mMeta = ExternalPack.PackMeta.getFromFile(metaAsset);
                } catch (IOException e) {
                }

                if (mMeta == null) {
                    return;
                }

                if (!ExternalPack.packExists(mMeta.mSysName)) {
                    return;
                }

                // The two entries use separate groups, and the listener tells them apart only by
                // id.
                menu.add(0, DELETE, 0, R.string.delete);
                menu.add(1, INFO, 0, R.string.info);

                MenuItem.OnMenuItemClickListener listener = item -> {
                    if (item.getItemId() == DELETE) {
                        try {
                            // After deleting the files, the pack is deregistered and the list
                            // rebuilt, so the row disappears. An IOException leaves the list as it
                            // was and shows a short message.
                            ExternalPack.deletePack(mMeta.mSysName);
                            ExternalPack.onPackDeleted(mMeta);
                            update();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Cannot delete pack", Toast.LENGTH_SHORT).show();
                        }
                    } else if (item.getItemId() == INFO) {
                        // Builds the message with the default locale so the version number is
                        // formatted for the user's region.
                        String text = String.format(Locale.getDefault(), "Name: %s, version %d", mMeta.mSysName, mMeta.version);
                        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                };

                for (int i = 0, n = menu.size(); i < n; i++) {
                    menu.getItem(i).setOnMenuItemClickListener(listener);
                }
            }
        }

        /**
         * Holds the thumbnail and title, which are looked up once in onCreateViewHolder.
         */
        private class PackPosterHolder extends RecyclerView.ViewHolder {
            public PackPosterHolder(View itemView) {
                super(itemView);
            }
            ImageView mThumb;
            TextView mText;
        }
    }
}

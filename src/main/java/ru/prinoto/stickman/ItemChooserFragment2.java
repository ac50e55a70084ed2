/*
 * Lets the user pick a clip-art item and drop it onto the current animation scene, using one
 * RecyclerView that swaps between two adapters. PacksAdapter lists pack posters; tapping one
 * writes the shared Manifest config and hands control to ItemsAdapter. ItemsAdapter rebuilds its
 * flat list of goods (items, directories and special entries such as back, config, search and
 * offers) for each view mode and sends taps on items to addItemOnScene at the stored insert point.
 * The view must exist before either list is shown, because both paths touch mList and mOverlay.
 * Local broadcasts registered in onCreate and removed in onDestroy clear the thumbnail cache and
 * refresh the pack list while the fragment lives.
 */
package ru.prinoto.stickman;

import android.app.AlertDialog;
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

import com.lansatro.animation.R;
import com.lansatro.commons.utils.Analytics;
import com.lansatro.commons.utils.BuildType;
import com.lansatro.commons.utils.CountryPolicy;
import com.lansatro.commons.utils.Fonts;
import com.lansatro.commons.utils.ScrProps;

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

import ru.prinoto.stickman.units.Manifest;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.utils.IntentConnections;

public class ItemChooserFragment2 extends Fragment {

    /**
     * Pack name that, when tapped in the pack list, runs launchPackDownloader instead of opening
     * the item list.
     */
    private static final String PACK_DOWNLOAD_SUBST = "~download";
    
    /**
     * Built in code in onViewCreated, so it is null until then; showPacksList, showItemsList and
     * onBackPressed all depend on it.
     */
    private RecyclerView mList;
    /**
     * Read once in onCreate; setAll and addItemOnScene use it, and a null value makes both
     * onCreate and setAll finish the host activity.
     */
    private Scene mCurrentScene;
    private SceneManager mSceneManager = SceneManager.getInstance();
    private ItemsAdapter mItemsAdapter = new ItemsAdapter();
    private PacksAdapter mPacksAdapter = new PacksAdapter();
    /**
     * Hint shown over an empty user-defined pack; every list switch other than setUserDefined
     * hides it again.
     */
    private TextView mOverlay;

    /**
     * Scene position where new items are placed; stays at the origin until init supplies one.
     */
    private UPoint mInsertPoint = new UPoint(0, 0);
    /**
     * Shared buffer: the search handler passes it to Manifest.search, and setSearchResult copies
     * whatever it then holds into the adapter.
     */
    private List<Manifest.Item> mSearchResult = new LinkedList<Manifest.Item>();

    /**
     * Row holder for a directory entry; mText is looked up once in onCreateViewHolder and receives
     * the directory name on bind.
     */
    private class DirHolder extends RecyclerView.ViewHolder {

        TextView mText;

        DirHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Row holder for a real item; its views are found once at creation so binding needs no
     * lookups.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {

        TextView mText;
        TextView mAuthor;
        ImageView mThumb;
        ImageView mBlock;
        ImageView mMultiframed;

        ItemHolder(View itemView) {
            super(itemView);
        }
    }

    private class EditorAdHolder extends RecyclerView.ViewHolder {
        EditorAdHolder(View itemView) {
            super(itemView);
        }
    }

    private class ConfigHolder extends RecyclerView.ViewHolder {
        ConfigHolder(View itemView) {
            super(itemView);
        }
    }

    private class NavigateHolder extends RecyclerView.ViewHolder {
        NavigateHolder(View itemView) {
            super(itemView);
        }
    }

    private class SearchHolder extends RecyclerView.ViewHolder {
        SearchHolder(View itemView) {
            super(itemView);
        }
    }

    private class PackPosterHolder extends RecyclerView.ViewHolder {
        PackPosterHolder(View itemView) {
            super(itemView);
        }
        ImageView mThumb;
        TextView mText;
    }

    /**
     * Backs the item list. Each set* method clears mGoods, refills it for one mode, updates the
     * mode flags and calls notifyDataSetChanged, so the list always shows exactly one mode.
     */
    class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Flat list shown by the RecyclerView; positions in it are what getItem, the view types
         * and the click tags refer to.
         */
        private LinkedList<Manifest.IItem> mGoods = new LinkedList<Manifest.IItem>();
        /**
         * True only while the full pack contents are shown; toggleRewardOption rebuilds only in
         * this mode.
         */
        boolean mAll = false;
        boolean mIsSearch = false;
        boolean mRewardOption = false;

        private Typeface mMediumTF = Fonts.getTypeface(2);

        /**
         * One listener is shared by all rows; the row's position, stored as its tag in
         * onBindViewHolder, selects the entry, and its runtime type decides the action.
         */
        private android.view.View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap can arrive after the fragment has been detached, when there is no activity
                // to start screens from.
                if (getActivity() == null) {
                    return;
                }
                int pos = (Integer)v.getTag();
                Manifest.IItem good = (Manifest.IItem)getItem(pos);
                if (good instanceof Manifest.Item) {
                    addItemOnScene((Manifest.Item) good);
                } else if (good instanceof Manifest.Dir){  // directory
                    setDir(((Manifest.Dir) good).mDirName);
                } else if (good instanceof Manifest.EditorAdItem) { // ad
                    getActivity().startActivity(IntentConnections.itemsEditor(null));
                } else if (good instanceof Manifest.ConfigItem) {
                    showConfigDialog();
                } else if (good instanceof Manifest.Navigate) {
                    if (((Manifest.Navigate) good).mBackToPacks) {
                        showPacksList();
                    } else {
                        setAll();
                    }
                } else if (good instanceof Manifest.SearchItem) {
                    search();
                } else if (good instanceof Manifest.AuthorAdItem) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://vk.com/example_community"));
                    startActivity(intent);
                } else if (good instanceof Manifest.RewardAdItem) {
                    toggleRewardOption(false);
                }
            }
        };

        /**
         * Called by showItemsList and after the config dialog, so any change to the pack selection
         * rebuilds the full list.
         */
        void onConfigChanged() {
            setAll();
        }

        /**
         * Builds the full list for the current config: the back-to-packs entry, the special
         * entries unless a user-defined pack is active, then the contents of every non-null pack,
         * filtered and sorted.
         */
        private void setAll() {
            // Without a scene nothing can be inserted, so the host activity is closed instead.
            if (mCurrentScene == null) {
                getActivity().finish();
                return;
            }
            mGoods.clear();
            mOverlay.setVisibility(View.GONE);
            // getPacks receives a separate set, so whatever it does with its argument leaves the
            // shared config untouched.
            Set<String> config = new HashSet<String>(); // copy
            config.addAll(Manifest.getInstance().mCurrentConfig);
            Manifest.Pack[] packs = Manifest.getInstance().getPacks(config);
            mGoods.add(new Manifest.Navigate(true));
            if (!Manifest.getInstance().mCurrentConfig.isUserDefinedPack()) {
                mGoods.add(new Manifest.EditorAdItem());
                if (Manifest.getInstance().mCurrentConfig.mShowVkAd) {
                    mGoods.add(new Manifest.AuthorAdItem());
                }
                mGoods.add(new Manifest.ConfigItem());
                mGoods.add(new Manifest.SearchItem());
            }
            for (Manifest.Pack p : packs) {
                if (p != null) {
                    mGoods.addAll(p);
                }
            }

            // Filtering runs after all sources are merged, so hidden and read-only custom entries
            // are dropped whichever pack they came from; the same two calls follow every rebuild.
            Manifest.removeHiddenItems(mGoods);
            Manifest.removeReadOnlyCustomItems(mGoods);

            // Order comes from the entries' own compareTo, so the special entries land wherever
            // that comparison puts them.
            Collections.sort(mGoods);
            mAll = true;
            mIsSearch = false;
            // Leaving this mode flag set would make REMOVE_FROM_DEFINED rebuild the user-defined
            // view while the full list is shown.
            Manifest.getInstance().mCurrentConfig.mUserDefinedPack = false;
            notifyDataSetChanged();
        }

        /**
         * Shows the last search result plus the editor offer and search entries; no navigate entry
         * is added, so onBackPressed finds none and returns to the pack list.
         */
        private void setSearchResult() {
            mGoods.clear();
            mGoods.addAll(mSearchResult);
            mGoods.add(new Manifest.EditorAdItem());
            mGoods.add(new Manifest.SearchItem());
            Manifest.removeHiddenItems(mGoods);
            Manifest.removeReadOnlyCustomItems(mGoods);
            Collections.sort(mGoods);
            mAll = false;
            mIsSearch = true;
            notifyDataSetChanged();
        }

        /**
         * Shows the user's own pack: a back-to-packs entry followed by its items in the Set's
         * order, since this mode does not sort.
         */
        private void setUserDefined() {
            mGoods.clear();
            mGoods.add(new Manifest.Navigate(true));
            Manifest.getInstance().mCurrentConfig.mUserDefinedPack = true;
            Set<Manifest.Item> items = Manifest.getInstance().getUserDefinedPack();
            // With no items the list holds only the back entry, and the overlay explains how to
            // fill the pack.
            if (items.isEmpty()) {
                showOverlay();
            } else {
                mGoods.addAll(items);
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
         * Opens a directory by name: its items replace the list after a back-to-all entry. The
         * directory must be in the current mGoods, so a name not found there leaves the list
         * unchanged.
         */
        private void setDir(String dirName) {
            Manifest.Dir dir = findDirIn(mGoods, dirName);
            if (dir == null) {
                return;
            } else {
                mGoods.clear();
                mGoods.add(new Manifest.Navigate(false));
                mGoods.addAll(dir.mItems);
                Manifest.removeHiddenItems(mGoods);
                Manifest.removeReadOnlyCustomItems(mGoods);
                Collections.sort(mGoods);
                mAll = false;
                mIsSearch = false;
                notifyDataSetChanged();
            }
        }

        /**
         * Linear search that returns the first directory whose name matches exactly, or null when
         * none does.
         */
        private Manifest.Dir findDirIn(LinkedList<Manifest.IItem> list, String name) {
            for (Manifest.IItem it : list) {
                if (it instanceof Manifest.Dir) {
                    if (((Manifest.Dir) it).mDirName.equals(name)) {
                        return (Manifest.Dir) it;
                    }
                }
            }
            return null;
        }

        /**
         * Stores the flag and redraws only when the full list is shown; in other modes the list
         * stays as it is.
         */
        public void toggleRewardOption(boolean on) {
            mRewardOption = on;
            if (mAll) {
                setAll();
            }
        }

        public Object getItem(int position) {
            return mGoods.get(position);
        }

        /**
         * An item counts as available when it has a full name; unavailable items are drawn pink
         * and a tap on them opens the purchase screen instead of inserting.
         */
        public boolean isAvailable(Manifest.Item item) {
            return item.getFullName() != null;
        }

        /**
         * Type codes: 0 item, 1 directory, 2 editor offer, 3 config, 4 navigate, 5 author offer, 6
         * search, 7 reward offer. Anything unmatched falls back to 0 and is then cast to
         * Manifest.Item on bind.
         */
        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            if (item instanceof Manifest.Dir) {
                return 1;
            } else if (item instanceof Manifest.EditorAdItem) {
                return 2;
            } else if (item instanceof Manifest.ConfigItem) {
                return 3;
            } else if (item instanceof Manifest.Navigate) {
                return 4;
            } else if (item instanceof Manifest.AuthorAdItem) {
                return 5;
            } else if (item instanceof Manifest.SearchItem) {
                return 6;
            } else if (item instanceof Manifest.RewardAdItem) {
                return 7;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inf = LayoutInflater.from(getActivity());

            RecyclerView.ViewHolder th;

            // Rows are inflated without a parent, so the layout parameters set below the branches
            // give every row full width and its own height.
            if (viewType == 1) { // dir
                DirHolder dirHolder = new DirHolder(inf.inflate(R.layout.item_chooser_dir, null));
                dirHolder.mText = (TextView) dirHolder.itemView.findViewById(R.id.item_name);
                dirHolder.mText.setTypeface(mMediumTF);
                th = dirHolder;
            } else if (viewType == 2) { // editor ad
                th = new EditorAdHolder(inf.inflate(R.layout.in_list_offer, null));
                ((TextView)th.itemView.findViewById(R.id.ad_items)).setTypeface(mMediumTF);
            } else if (viewType == 3) {
                th = new ConfigHolder(inf.inflate(R.layout.in_list_offer_config, null));
                ((TextView)th.itemView.findViewById(R.id.text1)).setTypeface(mMediumTF);
            } else if (viewType == 4) {
                th = new NavigateHolder(inf.inflate(R.layout.in_list_navigate, null));
                ((TextView)th.itemView.findViewById(R.id.navigate_up)).setTypeface(mMediumTF);
            } else if (viewType == 5) {
                // Types 5 and 7 reuse holder classes that keep no view fields; their rows are
                // static layouts, so the class only has to be some RecyclerView.ViewHolder.
                th = new NavigateHolder(inf.inflate(R.layout.in_list_ad, null));
                ((TextView)th.itemView.findViewById(R.id.text1)).setTypeface(mMediumTF);
            } else if (viewType == 6) {
                th = new SearchHolder(inf.inflate(R.layout.in_list_search, null));
                ((TextView)th.itemView.findViewById(R.id.text1)).setTypeface(mMediumTF);
            } else if (viewType == 7) {
                th = new SearchHolder(inf.inflate(R.layout.in_list_reward, null));
            } else { // item
                ItemHolder itemHolder = new ItemHolder(inf.inflate(R.layout.item_chooser_elem, null));
                itemHolder.mText = (TextView) itemHolder.itemView.findViewById(R.id.item_name);
                itemHolder.mText.setTypeface(mMediumTF);
                itemHolder.mAuthor = (TextView) itemHolder.itemView.findViewById(R.id.item_author);
                itemHolder.mAuthor.setTypeface(mMediumTF);
                itemHolder.mThumb = (ImageView) itemHolder.itemView.findViewById(R.id.item_thumb);
                itemHolder.mBlock = (ImageView) itemHolder.itemView.findViewById(R.id.item_thumb_block);
                itemHolder.mMultiframed = (ImageView) itemHolder.itemView.findViewById(R.id.item_multiframed_badge);
                th = itemHolder;
            }

            th.itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            return th;
        }

        /**
         * Only items (type 0) and directories (type 1) get data bound; every row, whatever its
         * type, gets its position tag and the shared click listener.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (getItemViewType(position)) {
                case 0: {
                    Manifest.Item item = (Manifest.Item) getItem(position);
                    boolean avail = isAvailable(item);
                    ItemHolder holder = (ItemHolder)viewHolder;
                    holder.mText.setText(item.mHumanName);
                    // The same pink marks an unavailable item both as text colour and as the block
                    // background, while available items use white for both.
                    int color = Color.parseColor("#ffafaf");
                    holder.mText.setTextColor(avail ? Color.WHITE : color);

                    String fullname = item.makeFullName();
                    // The thumbnail comes from the scene manager's cache by full name, and the
                    // cache is cleared when the manifest reloads.
                    holder.mThumb.setImageBitmap(mSceneManager.getCachedItemThumb(fullname, false));

                    // The author line stays INVISIBLE rather than GONE, so rows with and without
                    // an author keep the same height.
                    if (TextUtils.isEmpty(item.mAuthor) || BuildType.isAmazon()) {
                        holder.mAuthor.setVisibility(View.INVISIBLE);
                    } else {
                        holder.mAuthor.setText(item.mAuthor);
                        holder.mAuthor.setVisibility(View.VISIBLE);
                    }
                    holder.mBlock.setBackgroundColor(!avail ? color : Color.WHITE);
                    holder.mMultiframed.setVisibility(item.mMultiframed ? View.VISIBLE : View.GONE);

                    // A fresh menu listener per bind ties the long-press menu to the item now
                    // shown in this recycled row.
                    holder.itemView.setOnCreateContextMenuListener(new ItemsContextMenuListener(item));
                }
                break;
                case 1: {
                    Manifest.Dir dir = (Manifest.Dir) getItem(position);
                    DirHolder d = (DirHolder) viewHolder;
                    d.mText.setText(dir.mDirName);
                }
                break;
            }
            // Set on every bind because recycled rows move between positions; the click listener
            // reads this tag.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(mOnItemClickListener);

        }

        @Override
        public int getItemCount() {
            return mGoods.size();
        }

        /**
         * Long-press menu for an item: delete for custom items, and add to or remove from the
         * user-defined pack for items that have a full name.
         */
        private class ItemsContextMenuListener implements View.OnCreateContextMenuListener {

            final int DELETE = 1;
            final int ADD_TO_DEFINED = 2;
            final int REMOVE_FROM_DEFINED = 3;

            Manifest.Item mItem;

            ItemsContextMenuListener(Manifest.Item item) {
                mItem = item;
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                if (mItem.mType == Manifest.Item.TYPE.CUSTOM) {
                    menu.add(0, DELETE, 0, R.string.delete);
                }
                if (mItem.getFullName() != null) {
                    // Whether the item is already in the user-defined pack decides which of the
                    // two entries, and which label, is offered.
                    boolean udf = Manifest.getInstance().isItemInUDF(mItem.makeFullName());
                    menu.add(0, udf ? REMOVE_FROM_DEFINED : ADD_TO_DEFINED, 0,
                            udf ? R.string.delete_from_custompack : R.string.add_to_custompack);
                }

                // One listener serves every entry and dispatches on the ids declared above.
                MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == DELETE) {

                            // After deleting, the full list is rebuilt first so that setDir can
                            // find the custom pack's directory in it; reversing these steps would
                            // leave setDir with no directory to open.
                            Manifest.getInstance().deleteCustomItem(mItem);
                            Manifest.getInstance().updateCustomPack();
                            setAll();
                            Manifest.Pack cp = Manifest.getInstance().getPack("@");
                            if (cp != null) {
                                setDir(cp.translate("custom"));
                            }

                        } else if (item.getItemId() == ADD_TO_DEFINED) {
                            Manifest.getInstance().addItemToUDF(mItem.makeFullName());
                            Toast.makeText(getActivity(), "Added", Toast.LENGTH_SHORT).show();
                        } else if (item.getItemId() == REMOVE_FROM_DEFINED) {
                            Manifest.getInstance().removeItemFromUDF(mItem.makeFullName());
                            Toast.makeText(getActivity(), "Removed", Toast.LENGTH_SHORT).show();
                            // Refreshes only when the user-defined pack is being viewed, so the
                            // removed item disappears from it at once.
                            if (Manifest.getInstance().mCurrentConfig.mUserDefinedPack) {
                                setUserDefined();
                            }
                        }
                        return true;
                    }
                };

                // Applied after all entries are added, so every entry added above gets the
                // listener.
                int n = menu.size();
                for (int i = 0; i < n; i++) {
                    menu.getItem(i).setOnMenuItemClickListener(listener);
                }
            }
        }

    };


    /**
     * Fires on the manifest reload broadcast; cached thumbnails are dropped so later binds fetch
     * fresh ones.
     */
    private BroadcastReceiver mManifestUpdateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSceneManager.clearBitmapsCache();
        }
    };

    /**
     * Fires when unpacking finishes, so newly unpacked packs appear in the pack list.
     */
    private BroadcastReceiver mPacksUpdateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPacksAdapter.update();
        }
    };


    /**
     * Backs the pack list: one poster row per pack name, ordered by fixed weights, plus a final
     * user-pack entry.
     */
    private class PacksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<String> mPacks = new LinkedList<>();
        /**
         * Filled at construction, which happens when the fragment object is created, so the list
         * exists before any view does.
         */
        private PacksAdapter() {
            update();
        }

        void update() {
            mPacks.clear();
            mPacks.addAll(SceneManager.getAvailablePacks());

            // Weights rank the known packs; the get override returns 0 for names not in the table,
            // so unknown packs rank lowest without a null unboxing.
            final HashMap<String,Integer> weights = new HashMap<String,Integer>() {
                {
                    put("jungle", 20);
                    put("lansatro.farm", 19);
                    put("newstickman", 18);
                    put("vk.gr1", 17);
                    put("vk.gr2", 16);
                    put("artist.alpha", 15);
                    put("artist.things", 14);
                    put("puppet", 13);
                    put("christmas", 12);
                    put("lansatro.vio", 11);
                    put("lansatro.space", 10);
                }
                @Override
                public Integer get(Object key) {
                    return containsKey(key) ? super.get(key) : 0;
                }
            };

            // Ascending by weight, later reversed for a descending result. Example: puppet 13, an
            // unknown pack 0 and jungle 20 sort to unknown, puppet, jungle and after the reverse
            // read jungle, puppet, unknown. The sort is stable, so unknowns keep their relative
            // order until the reverse.
            Collections.sort(mPacks, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    int w1 = weights.get(lhs);
                    int w2 = weights.get(rhs);
                    return w1 - w2;
                }
            });

            // Under this country policy the two community pack names are taken out of the list.
            if (CountryPolicy.hideCommunityPack()) {
                mPacks.remove("vk.gr1");
                mPacks.remove("vk.gr2");
            }

            Collections.reverse(mPacks);

            // Added after the reverse, so the user-defined pack entry is always last.
            mPacks.add("~userpack");
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inf = LayoutInflater.from(getActivity());
            View v = inf.inflate(R.layout.pack_chooser_elem, null);
            PackPosterHolder holder = new PackPosterHolder(v);
            holder.mThumb = (ImageView)v.findViewById(R.id.pack_chooser_elem_thumb);
            holder.mText = (TextView)v.findViewById(R.id.pack_chooser_elem_text);
            // Each poster gets a side and bottom margin of five scaled units and full width.
            ViewGroup.MarginLayoutParams pars = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pars.setMargins(ScrProps.scale(5), 0, ScrProps.scale(5), ScrProps.scale(5));
            holder.itemView.setLayoutParams(pars);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final String packName = mPacks.get(position);
            PackPosterHolder holder = (PackPosterHolder)viewHolder;
            Manifest.Pack pack = Manifest.getInstance().getPack(packName);
            // Cleared first so that a recycled holder never keeps a pack menu from a previous row;
            // only regular packs set one again.
            holder.itemView.setOnCreateContextMenuListener(null);
            // A name with no pack gets no text and no click listener. A recycled holder then keeps
            // the text and click listener it had before.
            if (pack != null) {
                if ("~userpack".equals(packName)) {
                    holder.mText.setText(getContext().getText(R.string.custom_pack));
                    holder.mThumb.setImageResource(R.drawable.test_share);
                } else if (PACK_DOWNLOAD_SUBST.equals(packName)) {
                    holder.mText.setText(getContext().getText(R.string.download_packs));
                    holder.mThumb.setImageResource(R.drawable.download_pack);
                } else {
                    holder.mThumb.setImageBitmap(mSceneManager.getSceneThumb(packName, false));
                    holder.mText.setText(pack.getTranslatedName());
                    holder.itemView.setOnCreateContextMenuListener(new PacksContextMenuListener(packName));
                }
                // The name is captured as final, so each click listener opens the pack it was
                // bound with.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PACK_DOWNLOAD_SUBST.equals(packName)) {
                            launchPackDownloader();
                        } else {
                            // Switching adapters first rebuilds the list from the old config; the
                            // branch below then replaces it with the chosen pack.
                            showItemsList();
                            if ("~userpack".equals(packName)) {
                                mItemsAdapter.setUserDefined();
                            } else {
                                Manifest.getInstance().mCurrentConfig.setConfig(packName);
                                // The author offer entry is shown only for the two community
                                // packs.
                                Manifest.getInstance().mCurrentConfig.mShowVkAd = "vk.gr1".equals(packName) || "vk.gr2".equals(packName);
                                mItemsAdapter.setAll();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mPacks.size();
        }

        /**
         * Long-press menu for an installed external pack, offering delete and info entries.
         */
        private class PacksContextMenuListener implements View.OnCreateContextMenuListener {
            final int INFO = 1;
            final int DELETE = 2;
            String mPackName;
            ExternalPack.PackMeta mMeta;
            PacksContextMenuListener(String packName) {
                mPackName = packName;
            }
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                // Metadata is read each time the menu opens; if the file cannot be read or the
                // pack no longer exists, no entries are added, so no menu appears.
                String metaFile = ExternalPack.getPath(mPackName, ExternalPack.ASSET.META);
                try {
                    mMeta = ExternalPack.PackMeta.getFromFile(metaFile);
                } catch (IOException e) {
                }
                if (mMeta == null || !ExternalPack.packExists(mMeta.mSysName)) {
                    return;
                }

                menu.add(0, DELETE, 0, R.string.delete);
                menu.add(1, INFO, 0, R.string.info);
                MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == DELETE) {
                            try {
                                // On success the list is rebuilt so the deleted pack drops out; on
                                // failure the list stays as it is and a toast reports it.
                                ExternalPack.deletePack(mMeta.mSysName);
                                ExternalPack.onPackDeleted(mMeta);
                                update();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Cannot delete pack", Toast.LENGTH_SHORT).show();
                            }
                        } else if (item.getItemId() == INFO) {
                            // The info shows the pack's system name and version number from the
                            // metadata.
                            String info = String.format(Locale.getDefault(),
                                    "Name: %s, version %d", mMeta.mSysName, mMeta.version);
                            Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                };

                int n = menu.size();
                for (int i = 0; i < n; i++) {
                    menu.getItem(i).setOnMenuItemClickListener(listener);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bd) {
        super.onCreate(bd);

        // Taken once here; setAll and addItemOnScene rely on it.
        mCurrentScene = mSceneManager.getCurrentScene();
        if (mCurrentScene == null) {
            getActivity().finish();
        }

        // Receivers are registered with the application context, so onDestroy must unregister them
        // with the same manager to end delivery.
        LocalBroadcastManager.getInstance(StickmanApp.sInstance).registerReceiver(
                mManifestUpdateListener, new IntentFilter("manifest.reloaded")
        );
        LocalBroadcastManager.getInstance(StickmanApp.sInstance).registerReceiver(
                mPacksUpdateListener, new IntentFilter("UnpackService.action_unpacking_ready")
        );

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(StickmanApp.sInstance).unregisterReceiver(mManifestUpdateListener);
        LocalBroadcastManager.getInstance(StickmanApp.sInstance).unregisterReceiver(mPacksUpdateListener);
    }

    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup c, android.os.Bundle sis) {
        return inflater.inflate(R.layout.frag_lay_item_chooser2, null);
    };

    @Override
    public void onViewCreated(View view, Bundle bd) {

        // The list view is built here and placed in the layout's container, filling it on both
        // axes.
        mList = new RecyclerView(getActivity());
        FrameLayout cont = (FrameLayout)view.findViewById(R.id.item_chooser_cont_items);
        cont.addView(mList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mOverlay = (TextView)view.findViewById(R.id.item_chooser_overlay);
        // The overlay hint text is markup and is rendered through Html.fromHtml.
        mOverlay.setText(Html.fromHtml(getString(R.string.custom_pack_hint)));
    }

    /**
     * Switches the shared list to pack posters and hides the empty-pack overlay left from the
     * user-defined view.
     */
    public void showPacksList() {

        android.support.v7.widget.GridLayoutManager glm = new android.support.v7.widget.GridLayoutManager(getActivity(), 1);
        mList.setLayoutManager(glm);

        mList.setAdapter(mPacksAdapter);
        mPacksAdapter.notifyDataSetChanged();

        mOverlay.setVisibility(View.GONE);
    }

    /**
     * Switches the shared list to items and rebuilds it from the current config through
     * onConfigChanged.
     */
    public void showItemsList() {
        android.support.v7.widget.GridLayoutManager glm = new android.support.v7.widget.GridLayoutManager(getActivity(), 1);
        mList.setLayoutManager(glm);

        mList.setAdapter(mItemsAdapter);
        mItemsAdapter.onConfigChanged();
        mOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle bd) {

    }

    /**
     * With no packs selected the user starts at the pack list; otherwise the item list for the
     * saved selection is shown.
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
     * Stores where the next item will be placed and rebuilds the full list.
     */
    public void init(UPoint insertPoint) {
        mInsertPoint= insertPoint;
        mItemsAdapter.setAll();
    }

    /**
     * Available items are put on every active frame at the insert point, and the undo record is
     * written after the change. Unavailable items open the purchase screen instead.
     */
    private void addItemOnScene(Manifest.Item item) {
        if (mItemsAdapter.isAvailable(item)) {
            Unit added = mCurrentScene.instantiateItemOnFrames(item, mInsertPoint,
                    mCurrentScene.getActiveFrames());
            mCurrentScene.writeUndo();
            Analytics.event("chars", "added", item.mSystemName);
            mItemsAdapter.notifyDataSetChanged();
            // The host must be MainActivity2; its view is redrawn and told that a unit was added.
            MainActivity2 a = (MainActivity2) getActivity();
            a.mStickmanView.invalidate();
            a.mStickmanView.onItemPresenceChanged(added, true);
        } else {
            Analytics.event("purchase", "purchase_screen_opened", "from_items");
            startActivity(IntentConnections.purchase());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Availability is read again on every bind, so a rebind after any returning activity
        // redraws rows whose state may have changed.
        mItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Multi-choice dialog for choosing which packs make up the current config.
     */
    private void showConfigDialog() {
        Set<String> packs = new HashSet<String>();

        packs.addAll(Manifest.getInstance().getPacksNames());
        // Pack "@" and "common" are never offered for selection.
        packs.remove("@");
        packs.remove("common");

        if (CountryPolicy.hideCommunityPack()) {
            packs.remove("vk.gr1");
            packs.remove("vk.gr2");
        }
        // translate names
        final ArrayList<CharSequence> fullList = new ArrayList<CharSequence>();
        for (String s : packs) {
            fullList.add(s);
        }
        CharSequence[] humanList = new CharSequence[fullList.size()];
        for (int j = 0; j < fullList.toArray().length; j++) {
            CharSequence cs = fullList.get(j);
            Manifest.Pack p = Manifest.getInstance().getPack(cs.toString());
            humanList[j] = p.getTranslatedName();
        }

        final boolean[] checked = new boolean[fullList.size()];
        final Manifest.Config config = Manifest.getInstance().mCurrentConfig;

        // Packs already in the config start ticked; config names not offered in the dialog are
        // skipped.
        for (String s : config) {
            int indx = fullList.indexOf(s);
            if (indx != -1)
                checked[indx] = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_pack)
                .setMultiChoiceItems(
                        humanList,
                        checked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            // No action per click; the dialog's list view keeps the check state
                            // that the OK handler reads.
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {

                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                // The checked array holds only positions the list has tracked, so
                                // each value is tested. Example: with names a, b, c and values 0
                                // true, 1 false, 2 true, the config becomes a and c.
                                SparseBooleanArray checkedSet = ((AlertDialog) dialog)
                                        .getListView().getCheckedItemPositions();

                                config.clear(true);
                                config.mShowVkAd = false;

                                for (int i = 0; i < checkedSet.size(); i++) {
                                    if (checkedSet.valueAt(i)) {
                                        int keyVal = checkedSet.keyAt(i);
                                        config.add(fullList.get(keyVal).toString());
                                    }
                                }

                                // Clearing every tick returns the user to the pack list instead of
                                // showing an empty item list.
                                if (config.isEmpty()) {
                                    showPacksList();
                                } else {
                                    mItemsAdapter.onConfigChanged();
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        });

        AlertDialog d = builder.create();
        d.show();
    }

    /**
     * Returns false on the pack list, leaving the back press to the host. In the item list, a
     * missing navigate entry or a back-to-packs one leads to the pack list, and a back-to-all
     * entry inside a directory rebuilds the full list; in both cases true marks the press as
     * handled.
     */
    public boolean onBackPressed() {
        if (mList.getAdapter() == mPacksAdapter) {
            return false;
        } else {
            // Looks up an entry equal to a back-to-packs Navigate, so the result depends on
            // Navigate's equals.
            int navInd = mItemsAdapter.mGoods.indexOf(new Manifest.Navigate(true));
            if (navInd == -1 || ((Manifest.Navigate)mItemsAdapter.getItem(navInd)).mBackToPacks) {
                showPacksList();
            } else {
                mItemsAdapter.setAll();
            }
            return true;
        }
    }
    
    private void launchPackDownloader() {
    }

    private TextWatcher mOnSearchTextChangedListener = new TextWatcher() {

        // Created with the fragment, so it runs on that thread's looper. A message carries the
        // text as it stood when typing paused.
        private Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String s = msg.obj.toString();
                // Blank or whitespace-only text restores the full list; any other text fills
                // mSearchResult and shows it.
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
            // debounce: run the search only after typing pauses
            mHandler.removeMessages(0);
            // Pending searches are dropped first, so only text that has stayed unchanged for 500
            // milliseconds triggers a search.
            Message msg = mHandler.obtainMessage(0);
            msg.obj = s.toString();
            mHandler.sendMessageDelayed(msg, 500);
        }
    };

    /**
     * The dialog holds only a text field; results appear in the list behind it as the user types,
     * through the debounced watcher.
     */
    private void search() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        EditText ed = new EditText(getActivity());
        ed.addTextChangedListener(mOnSearchTextChangedListener);
        ed.setHint(R.string.search_hint);
        b.setView(ed);
        b.setTitle(R.string.search);
        b.create().show();
    }

}

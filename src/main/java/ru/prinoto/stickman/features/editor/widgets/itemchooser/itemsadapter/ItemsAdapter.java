/*
 * Backs the item chooser's RecyclerView. Each row is a ListElement read by position from the items
 * presenter, mapped to a numeric view type, inflated into a matching holder and then bound. Item
 * rows load a thumbnail through Glide and get a per-item context menu, and every row gets a click
 * listener that routes back to the presenter by element class. The presenter calls back through
 * the contract methods to refresh the list or start activities. Positions and counts are read live
 * from the presenter, so the adapter keeps no copy of the list.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.itemsadapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.BuildType;
import com.lansatro.commons.utils.EnvUtils;

import java.io.File;

import ru.prinoto.stickman.editor2.images.TimestampSignature;
import ru.prinoto.stickman.features.editor.widgets.itemchooser.ItemChooserContract;
import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.pack.UserDefinedPack;
import ru.prinoto.stickman.utils.IntentConnections;

public class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemsAdapterContract.View {

    private static final String TAG = "ItemsAdapter";

    /**
     * Activity used for inflation, as the Glide scope, for menu strings and toasts, and for
     * starting other screens.
     */
    private Activity mCtx;
    private ItemsAdapterPresenter mItemsAdapterPresenter;
    /**
     * Applied to row labels when holders are created. It holds the platform default typeface.
     */
    private Typeface mMediumTF = Typeface.DEFAULT;

    /**
     * Takes the shared items presenter from the chooser presenter, so list content and click
     * handling go through the same object the chooser uses.
     */
    public ItemsAdapter(Activity context, ItemChooserContract.Presenter presenter) {
        mCtx = context;
        mItemsAdapterPresenter = presenter.getItemsPresenter();
    }

    @Override
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void launchItemEditor() {
        mCtx.startActivity(IntentConnections.itemsEditor(mCtx));
    }

    @Override
    public void launchAuthorAd(Uri uri) {
        // Opens the uri in any app that handles ACTION_VIEW. The launch goes through
        // EnvUtils.startActivitySafely rather than calling startActivity directly.
        Intent authorAd = new Intent(Intent.ACTION_VIEW);
        authorAd.setData(uri);
        EnvUtils.startActivitySafely(mCtx, authorAd);
    }

    /**
     * Delegates to the presenter. Valid positions run from 0 to getItemCount() - 1.
     */
    public ListElement getItem(int pos) {
        return mItemsAdapterPresenter.get(pos);
    }

    /**
     * The holders below with no fields only carry the inflated view, because their rows have
     * nothing to rebind.
     */
    private static class EditorAdHolder extends RecyclerView.ViewHolder {
        EditorAdHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ConfigHolder extends RecyclerView.ViewHolder {
        ConfigHolder(View itemView) {
            super(itemView);
        }
    }

    private static class NavigateHolder extends RecyclerView.ViewHolder {
        NavigateHolder(View itemView) {
            super(itemView);
        }
    }

    private static class SearchHolder extends RecyclerView.ViewHolder {
        SearchHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the views an item row sets on every bind. They are looked up once in
     * onCreateViewHolder.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
        TextView mText;
        TextView mAuthor;
        ImageView mThumb;
        ImageView mMultiframed;
        ImageView mBlock;
    }

    private static class DirHolder extends RecyclerView.ViewHolder {
        DirHolder(View itemView) {
            super(itemView);
        }
        TextView mText;
    }

    /**
     * Maps element class to view type: ElemItem 0, ElemDir 1, EditorAd 2, ElemConfig 3, Navigate
     * 4, AuthorAd 5, Search 6. These numbers must match the cases in onCreateViewHolder, which
     * writes them as sums; for example, 1 + 1 + 2 + 1 is 5, the author ad.
     */
    @Override
    public int getItemViewType(int position) {
        ListElement item = getItem(position);
        if (item instanceof ElemItem) {
            return 0;
        } else if (item instanceof ElemDir) {
            return 1;
        } else if (item instanceof EditorAd ){
            return 2;
        } else if (item instanceof ElemConfig) {
            return 2 + 1;
        } else if (item instanceof Navigate) {
            return 1 + 2 + 1;
        } else if (item instanceof AuthorAd) {
            return 1 + 1 + 2 + 1;
        } else if (item instanceof Search) {
            return 1 + 1 + 1 + 2 + 1;
        }
        // Elements of any other class are given the item row type.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the activity, not from the parent's context.
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case 1 + 1 + 1 + 1 + 2 + 1: {
                View v = inflater.inflate(R.layout.in_list_reward, null);
                vh = new SearchHolder(v);
                break;
            }
            // Type 6, the search row.
            case 1 + 1 + 1 + 2 + 1: {
                View v = inflater.inflate(R.layout.in_list_search, null);
                vh = new SearchHolder(v);
                ((TextView)v.findViewById(R.id.text1)).setTypeface(mMediumTF);
                break;
            }
            // Type 5, the author ad row. It reuses NavigateHolder because it caches no views.
            case 1 + 1 + 2 + 1: {
                View v = inflater.inflate(R.layout.in_list_ad, null);
                vh = new NavigateHolder(v);
                ((TextView)v.findViewById(R.id.text1)).setTypeface(mMediumTF);
                break;
            }
            // Type 4, the navigation row.
            case 1 + 2 + 1: {
                View v = inflater.inflate(R.layout.in_list_navigate, null);
                vh = new NavigateHolder(v);
                ((TextView)v.findViewById(R.id.navigate_up)).setTypeface(mMediumTF);
                break;
            }
            // Type 3, the config offer row.
            case 2 + 1: {
                View v = inflater.inflate(R.layout.in_list_offer_config, null);
                vh = new ConfigHolder(v);
                ((TextView)v.findViewById(R.id.text1)).setTypeface(mMediumTF);
                break;
            }
            // Type 2, the editor offer row.
            case 2: {
                View v = inflater.inflate(R.layout.in_list_offer, null);
                vh = new EditorAdHolder(v);
                ((TextView)v.findViewById(R.id.ad_items)).setTypeface(mMediumTF);
                break;
            }
            // Type 1, the directory row. Only its label is cached.
            case 1: {
                View v = inflater.inflate(R.layout.item_chooser_dir, null);
                vh = new DirHolder(v);
                ((DirHolder) vh).mText = v.findViewById(R.id.item_name);
                ((DirHolder)vh).mText.setTypeface(mMediumTF);
                break;
            }
            // Type 0, and any type not matched above, builds an item row. All five views are found
            // here once, so binding never calls findViewById.
            default: {
                View v = inflater.inflate(R.layout.item_chooser_elem, null);
                vh = new ItemHolder(v);
                ((ItemHolder) vh).mText = v.findViewById(R.id.item_name);
                ((ItemHolder) vh).mText.setTypeface(mMediumTF);
                ((ItemHolder) vh).mAuthor = v.findViewById(R.id.item_author);
                ((ItemHolder) vh).mAuthor.setTypeface(mMediumTF);
                ((ItemHolder) vh).mThumb = v.findViewById(R.id.item_thumb);
                ((ItemHolder) vh).mBlock = v.findViewById(R.id.item_thumb_block);
                ((ItemHolder) vh).mMultiframed = v.findViewById(R.id.item_multiframed_badge);
            }
        }
        // Views are inflated with a null parent, so the XML layout params of the root are dropped.
        // This line restores full width and content height.
        vh.itemView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return vh;
    }

    /**
     * Only item and directory rows get data here. Every row type then gets its position tag and a
     * new click listener, which replaces the listener left from the previous element when a holder
     * is recycled.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListElement elem = getItem(position);

        switch (getItemViewType(position)) {
            case 0: {
                Item item = ((ElemItem)elem).mItem;
                ItemHolder itemHolder = (ItemHolder)holder;
                itemHolder.mText.setText(item.mHumanName);

                // Unavailable items get this pink tint on both the name and the thumbnail block.
                // Available items get white.
                int color = Color.parseColor("#ffafaf");
                itemHolder.mText.setTextColor(item.isAvailable() ? Color.WHITE : color);

                String fname = item.makeFullName();

                // The stamp becomes the Glide signature. For a custom item it is the file's
                // modification time, so saving the file changes the cache key; for example, times
                // of 5000 ms and later 9000 ms give two different keys and force a fresh
                // thumbnail. Built-in items keep 0 and reuse the cached image.
                long stamp = 0;
                if (item.mType == Item.TYPE.CUSTOM) {
                    try {
                        final File statFile = Manifest.getInstance()
                                .itemsRepository().getCustomItemFile(item);
                        stamp = statFile.lastModified();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returning here skips the thumbnail and the author for this row. The
                        // listeners are cleared, so a recycled holder does not act on another item.
                        holder.itemView.setOnCreateContextMenuListener(null);
                        holder.itemView.setOnClickListener(null);
                        return;
                    }
                }

                // The thumbnail is requested with a string model made of the item: prefix and the
                // full name, and it cross-fades in over 200 ms.
                Glide.with(mCtx)
                        .load("item:"+fname)
                        .apply(new RequestOptions().signature(new TimestampSignature(stamp)))
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .into(itemHolder.mThumb);


                // INVISIBLE keeps the author line's space, so row height does not change. The
                // author is hidden when empty and in Amazon builds.
                if (TextUtils.isEmpty(item.mAuthor) || BuildType.isAmazon()) {
                    itemHolder.mAuthor.setVisibility(View.INVISIBLE);
                } else {
                    itemHolder.mAuthor.setText(item.mAuthor);
                    itemHolder.mAuthor.setVisibility(View.VISIBLE);
                }

                itemHolder.mBlock.setBackgroundColor(item.isAvailable() ? Color.WHITE : color);

                // GONE removes the badge from the layout for items that are not multiframed.
                itemHolder.mMultiframed.setVisibility(item.mMultiframed ? View.VISIBLE : View.GONE);

                // Only item rows get a context menu. A new listener is made on each bind so that
                // it holds the current item.
                holder.itemView.setOnCreateContextMenuListener(new ItemsContextMenuListener(item));

                break;
            }

            // Directory rows show only the directory name.
            case 1: {
                String dirName = ((ElemDir) elem).mDir.mDirName;
                ((DirHolder)holder).mText.setText(dirName);
            }
        }
        // Records the position this view was last bound to.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new OnItemClickListener(elem));
    }

    @Override
    public int getItemCount() {
        return mItemsAdapterPresenter.size();
    }


    /**
     * Keeps the element captured at bind time and calls the presenter method that matches its
     * class. A click on an element of any other class does nothing.
     */
    private class OnItemClickListener implements View.OnClickListener {

        ListElement item;

        OnItemClickListener(ListElement item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (mCtx == null || item == null)
                return;

            if (item instanceof ElemItem) {
                mItemsAdapterPresenter.onItemClicked(((ElemItem)item).mItem);
            } else if (item instanceof ElemDir) {
                mItemsAdapterPresenter.onDirClicked(((ElemDir)item).mDir);
            } else if (item instanceof EditorAd) {
                mItemsAdapterPresenter.onEditorAdClicked();
            } else if (item instanceof ElemConfig) {
                mItemsAdapterPresenter.onConfigClicked();
            } else if (item instanceof Navigate) {
                mItemsAdapterPresenter.onNavigateClicked((Navigate)item);
            } else if (item instanceof Search) {
                mItemsAdapterPresenter.onSearchClicked();
            } else if (item instanceof AuthorAd) {
                mItemsAdapterPresenter.onAuthorAdClicked(((AuthorAd) item).mUri);
            }
        }
    };

    /**
     * Builds the long-press menu for one item each time the menu opens, so membership in the
     * user-defined pack is checked afresh on every open.
     */
    private class ItemsContextMenuListener implements View.OnCreateContextMenuListener {

        /**
         * Menu item ids. The listener below chooses its action by these ids.
         */
        final int DELETE = 1;
        final int ADD_TO_DEFINED = 2;
        final int REMOVE_FROM_DEFINED = 3;
        final int ADD_ON_RANGE = 4;
        final int APPLY_CLIP = 5;
        final int UPLOAD = 6;

        Item mItem;

        ItemsContextMenuListener(Item item) {
            mItem = item;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Delete is offered only for custom items.
            if (mItem.mType == Item.TYPE.CUSTOM) {
                menu.add(Menu.NONE, DELETE, Menu.NONE, R.string.delete);
            }
            // The pack toggle shows remove when the item is already in the user-defined pack and
            // add otherwise. Each has its own id so the listener knows which was chosen.
            if (mItem.getFullName() != null) {
                boolean isInUDF = UserDefinedPack.isItemInUDF(mItem.makeFullName());
                menu.add(Menu.NONE, isInUDF ? REMOVE_FROM_DEFINED : ADD_TO_DEFINED, Menu.NONE,
                        isInUDF ? R.string.delete_from_custompack : R.string.add_to_custompack);
            }
            // Adding on a range is offered for every item.
            menu.add(0, ADD_ON_RANGE, 0, mCtx.getString(R.string.range_add_on));

            // One listener serves all entries and chooses by id. Add and remove also show a short
            // toast, and returning true marks the selection as handled.
            MenuItem.OnMenuItemClickListener listener = menuItem -> {
                if (menuItem.getItemId() == DELETE) {
                    mItemsAdapterPresenter.onDeleteItemRequested(mItem);

                } else if (menuItem.getItemId() == ADD_TO_DEFINED) {
                    mItemsAdapterPresenter.onAddToUDFClicked(mItem);
                    Toast.makeText(mCtx, "Added", Toast.LENGTH_SHORT).show();

                } else if (menuItem.getItemId() == REMOVE_FROM_DEFINED) {
                    mItemsAdapterPresenter.onRemoveFromUDFClicked(mItem);
                    Toast.makeText(mCtx, "Removed", Toast.LENGTH_SHORT).show();

                } else if (menuItem.getItemId() == ADD_ON_RANGE) {
                    mItemsAdapterPresenter.onAddOnRangeClicked(mItem);
                } else if (menuItem.getItemId() == APPLY_CLIP) {
                    mItemsAdapterPresenter.onApplyClipClicked(mItem);
                } else if (menuItem.getItemId() == UPLOAD) {
                    mItemsAdapterPresenter.onUploadClicked(mItem);
                }
                return true;
            };

            // Runs after all entries are added, so each entry added above gets the listener.
            for (int i = 0, n = menu.size(); i < n; i++) {
                menu.getItem(i).setOnMenuItemClickListener(listener);
            }
        }
    }
}

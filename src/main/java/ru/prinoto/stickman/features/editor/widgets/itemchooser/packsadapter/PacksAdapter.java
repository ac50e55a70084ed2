/*
 * Shows the item chooser's pack list in a RecyclerView, reading entries by position from
 * PacksAdapterPresenter and sending clicks and context-menu actions back to it. The presenter
 * calls back through the PacksAdapterContract.View methods to refresh the list or show toasts
 * after info, delete or error events. An ordinary pack gets a Glide thumbnail, a translated name
 * from Manifest and a long-press menu. Sharing copies the pack file into StickmanApp.DIR_TO_SHARE
 * and passes it to other apps through a FileProvider URI.
 */
package ru.prinoto.stickman.features.editor.widgets.itemchooser.packsadapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.common.base.Optional;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import ru.prinoto.stickman.ExternalPack;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.editor.widgets.itemchooser.ItemChooserContract;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.pack.Pack;
import ru.prinoto.stickman.units.manifest.pack.PackMeta;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class PacksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PacksAdapterContract.View {

    /**
     * Taken from the chooser presenter, so the adapter and the chooser share one pack list and one
     * set of callbacks.
     */
    private PacksAdapterPresenter mPacksPresenter;
    private Activity mCtx;

    public PacksAdapter(Activity ctx, ItemChooserContract.Presenter chooserPresenter) {
        mPacksPresenter = chooserPresenter.getPacksPresenter();
        mCtx = ctx;
    }

    @Override
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void showPackInfo(String info) {
        Toast.makeText(mCtx, info, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPackDeleted(String packName, int version) {
        // The format string gets the pack's system name and its version, in the device locale.
        UIUtils.niceToast(String.format(Locale.getDefault(), mCtx.getString(R.string.deleted_pack_msg), packName, version), UIUtils.TOAST_KIND.SUCCESS);

        // Redraws the list after the toast, because the deleted pack's row may still be on screen.
        notifyDataChanged();
    }

    @Override
    public void onError() {
        UIUtils.niceToast(R.string.error, UIUtils.TOAST_KIND.ERROR);
    }

    /**
     * Created for each bound pack row so that the long-press menu acts on that row's pack name.
     */
    private class PacksContextMenuListener implements View.OnCreateContextMenuListener {

        String mPackName;
        /**
         * Menu item ids that the click lambda compares against; each item also gets its own group
         * id.
         */
        final int INFO = 1, DELETE = 2, SHARE = 3;

        PacksContextMenuListener(String pack_name){
            mPackName = pack_name;
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            final PackMeta meta;
            try {
                // If the pack's meta file can't be read, the method returns before adding any
                // items, so no menu items are added for this row.
                meta = mPacksPresenter.getMeta(mPackName);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            contextMenu.add(0, DELETE, 0, R.string.delete);
            contextMenu.add(1, INFO, 0, R.string.info);
            // Share is offered only when a pack file exists on disk for this pack.
            if (canSourcePackFile(meta)) {
                contextMenu.add(2, SHARE, 0, R.string.share);
            }

            MenuItem.OnMenuItemClickListener l = menuItem -> {
                if (menuItem.getItemId() == DELETE) {

                    mPacksPresenter.onDeletePackRequested(meta);

                } else if (menuItem.getItemId() == INFO){

                    mPacksPresenter.onPackInfoRequested(meta);

                } else if (menuItem.getItemId() == SHARE) {

                    share(meta);

                }
                return true;
            };

            // One listener serves every item and dispatches on the item id; returning true marks
            // the click as handled.
            for (int i = 0, size = contextMenu.size(); i < size; i++){
                contextMenu.getItem(i).setOnMenuItemClickListener(l);
            }
        }

    }

    @SuppressWarnings("ConstantConditions")
    private boolean canSourcePackFile(PackMeta meta) {
        // Returns false when no meta is given, so no Share entry is added.
        return meta != null && ExternalPack.getPackFile(meta.mSysName).isPresent();
    }

    private void share(PackMeta meta) {
        try {
            //noinspection ConstantConditions
            doShare(meta.mSysName);
        } catch (IOException e) {
            e.printStackTrace();
            // A copy or FileProvider failure only shows an error toast.
            Toast.makeText(mCtx, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean doShare(String packName) throws IOException {
        Optional<File> file = ExternalPack.getPackFile(packName);

        if (! file.isPresent()) {
            UIUtils.niceToast(R.string.error, UIUtils.TOAST_KIND.ERROR);
            return false;
        }

        File src = file.get();
        File dst = new File(StickmanApp.DIR_TO_SHARE, src.getName());

        // The shared copy has the source file's name and sits in the share directory, so the
        // FileProvider URI points at that copy.
        FileUtils.copyFile(src, dst,true);

        // The authority string must match a FileProvider declared in the app manifest, or
        // getUriForFile throws IllegalArgumentException.
        Uri u = FileProvider.getUriForFile(mCtx, "com.lansatro.animation.fileprovider", dst);

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, u);
        sharingIntent.setType("application/zip");
        mCtx.startActivity(Intent.createChooser(sharingIntent, mCtx.getResources().getText(R.string.share)));

        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the layout's own root params are dropped, so the params are set by
        // hand below.
        View vv = LayoutInflater.from(mCtx).inflate(R.layout.pack_chooser_elem, null);
        PackPosterHolder holder = new PackPosterHolder(vv);
        holder.mThumb = (ImageView) vv.findViewById(R.id.pack_chooser_elem_thumb);
        holder.mText = (TextView) vv.findViewById(R.id.pack_chooser_elem_text);

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, with scaled 5-unit margins on
        // the left, right and bottom.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(-1, -2);
        lp.setMargins(ScrProps.scale(5), 0, ScrProps.scale(5), ScrProps.scale(5));
        holder.itemView.setLayoutParams(lp);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String packName = mPacksPresenter.get(position);
        PackPosterHolder packPosterHolder = (PackPosterHolder) holder;
        // Holders are recycled, so an old pack's long-press menu is cleared before each bind.
        packPosterHolder.itemView.setOnCreateContextMenuListener(null);

        // The two '~' entries use fixed text and images and get no context menu, only the click
        // listener.
        if ("~userpack".equals(packName)) {

            packPosterHolder.mText.setText(mCtx.getText(R.string.custom_pack));
            packPosterHolder.mThumb.setImageResource(R.drawable.test_share);

        } else if ("~download".equals(packName)) {

            packPosterHolder.mText.setText(mCtx.getText(R.string.download_packs));
            packPosterHolder.mThumb.setImageResource(R.drawable.download_pack);

        } else {
            // The thumbnail is loaded from a "pack:"-prefixed string model with a 100 ms
            // cross-fade.
            Glide.with(mCtx)
                    .load("pack:" + packName)
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .into(packPosterHolder.mThumb);

            Pack pack = Manifest.getInstance().getPack(packName);
            if (pack == null) {
                // An unknown pack keeps its Glide thumbnail but gets no text, no context menu
                // and no click listener, so nothing from a previous binding remains.
                packPosterHolder.mText.setText(null);
                packPosterHolder.itemView.setOnClickListener(null);
                return;
            }

            packPosterHolder.mText.setText(pack.translatePackName());
            packPosterHolder.itemView.setOnCreateContextMenuListener(new PacksContextMenuListener(packName));
        }

        // Every row except an unknown pack forwards its click to the presenter with its name.
        packPosterHolder.itemView.setOnClickListener(v -> mPacksPresenter.onPackClicked(packName));
    }

    @Override
    public int getItemCount() {
        return mPacksPresenter.size();
    }

    private static class PackPosterHolder extends RecyclerView.ViewHolder {
        ImageView mThumb;
        TextView mText;

        PackPosterHolder(View vv) {
            super(vv);
        }
    }

}

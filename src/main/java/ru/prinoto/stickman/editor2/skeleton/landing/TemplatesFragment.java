/*
 * Lists the bundled item templates as tappable thumbnails and locks most of them until the full
 * version is purchased. When the adapter is built it unpacks the templates archive from raw
 * resources into the templates directory if the archive's version.txt is newer than the local one,
 * then collects the .ati names found there. Each row reads thumb.png from inside its template
 * archive, and a tap either starts the purchase flow for a locked template or posts an
 * OpenTemplateEvent. updatePurchaseState rebinds every row so the lock overlays follow the current
 * purchase state.
 */
package ru.prinoto.stickman.editor2.skeleton.landing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.GraphicUtils;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.ZipUtils;
import com.lansatro.fingerpaint.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.AppStatic;
import ru.prinoto.stickman.editor2.connections.SceneConnection;

public class TemplatesFragment extends Fragment {

    /**
     * Pixel size used as the minimum width and height of each row and its lock overlay.
     */
    private int TEMPLATES_COL_WIDTH;

    private TemplatesAdapter mTemplatesAdapter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.empty_rv_contaier, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getDimension returns a float in pixels; the cast truncates it, so 96.5 becomes 96.
        TEMPLATES_COL_WIDTH = (int) getResources().getDimension(R.dimen.template_icon_size);

        mTemplatesAdapter = new TemplatesAdapter();
        RecyclerView mRvTemplates = new RecyclerView(requireActivity());
        ((ViewManager)view.findViewById(R.id.rv_container)).addView(mRvTemplates, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mRvTemplates.setAdapter(mTemplatesAdapter);
        mRvTemplates.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Relies on the adapter created in onViewCreated, so it must only be called after the view
     * exists.
     */
    public void updatePurchaseState() {
        mTemplatesAdapter.notifyDataSetChanged();
    }

    class TemplatesAdapter extends RecyclerView.Adapter<TemplatesAdapter.ViewHolder>  {

        private File mTemplatesDir;

        private List<String> mTemplates = new LinkedList<>();

        // files that can be opened even when user hasn't purchased the full version
        private Set<String> mUnlockedTemplates = new HashSet<>();

        /**
         * Unpacking has to come before update(), otherwise a first run lists an empty directory.
         */
        TemplatesAdapter() {
            mTemplatesDir = new File(AppStatic.TEMPLATES_DIR);
            copyTemplatesIfNeeded();
            update();

            // Matched against the exact file names read from the templates directory.
            mUnlockedTemplates.add("aaa_sword.ati");
            mUnlockedTemplates.add("ab_simple.ati");
            mUnlockedTemplates.add("color2.ati");
            mUnlockedTemplates.add("snowman.ati");
            mUnlockedTemplates.add("naked.ati");
            mUnlockedTemplates.add("stone_dummy.ati");
        }

        /**
         * Compares the number in the name of a .version marker file, such as 3.version locally and
         * 5.version in the archive, returning true when the archive is newer, the directory or
         * marker is missing, or the archive can't be read.
         */
        private boolean needToUnpack() {
            if (!mTemplatesDir.exists() || !mTemplatesDir.isDirectory()) {
                return true;
            }
            File[] existingVersion = mTemplatesDir.listFiles(t -> t.getName().endsWith(".version"));
            if (existingVersion == null || existingVersion.length == 0) {
                return true;
            }
            // Only the first marker is read; a name that is not an integer throws
            // NumberFormatException out of this method.
            int localVersion = Integer.parseInt(existingVersion[0].getName().replace(".version", ""));
            Log.i("Editor templates", "local: " + localVersion);

            // An archive without a marker keeps 0, which counts as newer only if the local number
            // is negative.
            int archiveVersion = 0;
            InputStream archiveStream = TemplatesFragment.this.requireContext().getResources().openRawResource(R.raw.templates);
            try {
                Set<String> tmp = ZipUtils.findWithExtension(archiveStream, ".version");
                if (!tmp.isEmpty()) {
                    archiveVersion = Integer.parseInt(tmp.iterator().next().replace(".version", ""));
                    Log.i("Editor templates", "archive: " + archiveVersion);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            } finally {
                IOUtils.closeQuietly(archiveStream);
            }
            return archiveVersion > localVersion;
        }

        private void copyTemplatesIfNeeded() {

            // If reading the archive version fails it stays 0 and the check below skips unpacking;
            // if only the local read fails, the local version stays 0 and any positive archive
            // version unpacks.
            int archiveVersion = 0, localVersion = 0;
            InputStream wholePack = null;
            try {
                wholePack = TemplatesFragment.this.requireContext().getResources().openRawResource(R.raw.templates);
                // The archive's version is the first integer in its own version.txt entry.
                ByteArrayOutputStream archiveVersionBS = ZipUtils.fetchFileAsByteArray(wholePack, "version.txt");
                Scanner sc = new Scanner(archiveVersionBS.toString());
                archiveVersion = sc.nextInt();

                // a missing local version file means version 0
                File lcv = new File(mTemplatesDir, "version.txt");
                if (lcv.exists()) {
                    Scanner sc2 = new Scanner(lcv);
                    localVersion = sc2.nextInt();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(wholePack);
            }

            // Archive 4 against local 3 unpacks; equal or lower versions keep the existing files.
            if (archiveVersion <= localVersion) {
                Log.d("templates", "skipping " + archiveVersion + " " + localVersion);
                return;
            }

            if (!mTemplatesDir.exists()) {
                mTemplatesDir.mkdirs();
            }

            // The raw resource is copied to a temporary zip inside the target directory, because
            // unpackAll takes file paths.
            File w2 = new File(mTemplatesDir, "templates.zip");
            InputStream is = TemplatesFragment.this.requireContext().getResources().openRawResource(R.raw.templates);
            try {
                IOUtils.copyLarge(is, new FileOutputStream(w2));
                // Unpacking brings the archive's version.txt into the directory, so the next
                // comparison finds equal versions and skips.
                ZipUtils.unpackAll(w2.getAbsolutePath(), mTemplatesDir.getAbsolutePath());
                w2.delete();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
            }
        }

        /**
         * Rebuilds the names from the directory, keeping only .ati files; a directory that can't
         * be listed leaves the list empty, and File.list gives no guaranteed order.
         */
        private void update() {
            mTemplates.clear();
            try {
                String[] tpls = mTemplatesDir.list();
                if (tpls != null) {
                    for (String tpl : tpls) {
                        if (tpl.endsWith(".ati")) {
                            mTemplates.add(tpl);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(TemplatesFragment.this.requireContext()).inflate(R.layout.template_item, null);
            ViewHolder vh = new ViewHolder(v);
            vh.mImg = v.findViewById(R.id.template_icon);
            vh.mLock = v.findViewById(R.id.template_lock);
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Minimum sizes are set on every bind because holders are recycled between rows.
            holder.itemView.setMinimumHeight(TEMPLATES_COL_WIDTH);
            holder.itemView.setMinimumWidth(TEMPLATES_COL_WIDTH);

            holder.mLock.setMinimumHeight(TEMPLATES_COL_WIDTH);
            holder.mLock.setMinimumWidth(TEMPLATES_COL_WIDTH);

            final String item = mTemplates.get(position);

            Bitmap bmp = null;
            try {
                BitmapFactory.Options op = new BitmapFactory.Options();
                // On phones thumbnails are decoded at half resolution: an inSampleSize of 2 turns
                // a 256×256 thumb into 128×128.
                if (!EnvUtils.isTablet()) {
                    op.inSampleSize = 2;
                }
                // Each template is a zip archive whose thumb.png entry is its icon.
                bmp = ZipUtils.getBitmap(mTemplatesDir + "/" + item, "thumb.png", op);
                // A full-version purchase unlocks all templates; without it, only names in the
                // unlocked set stay open.
                boolean locked = !SceneConnection.instance().purchase.isUnlocked() && !mUnlockedTemplates.contains(item);
                holder.mImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.mImg.setImageBitmap(bmp);
                // The lock state is captured at bind time, so a purchase takes effect on the next
                // rebind from updatePurchaseState.
                holder.mImg.setOnClickListener(v -> {
                    if (locked) {
                        EditorLandingActivity.purchase(requireActivity());
                        return;
                    }
                    EventBus.getDefault().post(new OpenTemplateEvent(item));
                });
                holder.mLock.setVisibility(locked ? View.VISIBLE : View.GONE);
                // A null filter clears any pale tint left on a recycled holder by a locked
                // template.
                holder.mImg.setColorFilter(locked ? GraphicUtils.sPaleFilter : null);
            } catch (Exception e) {
                // A failure, such as an unreadable archive, is only logged and the row keeps
                // whatever it showed before.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mTemplates.size();
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView mImg;
            ImageView mLock;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

    }
}

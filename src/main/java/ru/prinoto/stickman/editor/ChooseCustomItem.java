/*
 * Lists the saved custom items as rows with a thumbnail and lets the user open, delete, share or
 * copy each one. The activity owns a ScenesAdapter that builds its array of file names from the
 * custom items directory. Only refreshFiles rebuilds that array, so after a copy it must run
 * before notifyDataSetChanged. Deletion does not shrink the array: the slot becomes an empty
 * string and getView draws a deleted row, so the positions used by the context menu stay valid.
 * Taps and menu actions read the archive file name from the adapter by position and turn it into
 * an "@:name" reference, an archive path or an intent.
 */
package ru.prinoto.stickman.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.lansatro.animation.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import roboguice.activity.RoboListActivity;

import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.utils.CommonDialog;
import ru.prinoto.stickman.utils.FileUtils;
import ru.prinoto.stickman.utils.Legacy;
import ru.prinoto.stickman.utils.ZipUtils;

/**
 * A Roboguice list activity; the injected SceneManager must be ready by onCreate, because the
 * current scene is read there.
 */
public class ChooseCustomItem extends RoboListActivity {

	/**
	 * Context menu item ids. onCreateContextMenu registers them and onContextItemSelected switches
	 * on the same values, so both places must change together.
	 */
	private static final int OPEN = 0;
	private static final int DELETE = 1;
	private static final int SHARE = 2;
	private static final int COPY = 3;

    @Inject
    private SceneManager mSceneManager;

	protected ScenesAdapter mAdapter;

	/**
	 * The scene that is current at onCreate; it is consulted only to refuse deleting an item that
	 * the scene still uses.
	 */
	private Scene mScene;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customs_chooser);

        // Runs before the adapter is built, so any files it renames are already in place when the
        // directory is first listed.
        Legacy.renameZipToAti();

        mAdapter = new ScenesAdapter(this);

		setListAdapter(mAdapter);

		// Adds the same four actions to every row's long-press menu; COPY and SHARE both use order
		// value 2.
		getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, OPEN, 0, R.string.open);
                menu.add(0, DELETE, 1, R.string.delete);
                menu.add(0, SHARE, 2, R.string.share);
                menu.add(0, COPY, 2, R.string.copy);
			}
		});

		// Habilitamos el uso de Widgets
		getListView().setItemsCanFocus(true);

        mScene = mSceneManager.getCurrentScene();

	}

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the rows when the activity becomes visible again, but does not rescan the
        // directory; new archives appear only after refreshFiles.
        mAdapter.notifyDataSetChanged();
    }

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The adapter item is the archive file name with its extension, e.g. "robot.ati".
		String saveName = (String) mAdapter.getItem(position);
		openScene(saveName);
	}

	private void openScene(String name) {
		Intent i = new Intent(this, StickmanEditor.class);
		// If an editor is already running in the task, the activities above it are cleared and
		// that editor receives the intent, instead of a new one being stacked.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		// Passes the item in "@:name" reference form, e.g. "robot.ati" becomes "@:robot".
		i.putExtra("load", "@:"+name.replaceAll(".ati", ""));
		startActivity(i);
	}

	/**
	 * On success the list slot is set to an empty string rather than removed, so the other rows
	 * keep their positions and this row renders the deleted layout.
	 */
	private void deleteScene(int pos, String name) {
		File f = new File(StickmanApp.CUSTOM_ITEMS_DIR + "/" + name);
		if (f.delete()) {
			mAdapter.setItem(pos, "");
			mAdapter.notifyDataSetChanged();
		}
		else {
			Toast.makeText(this, "Deleting failed", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		String name = (String) getListAdapter().getItem(info.position);
		
		switch (aItem.getItemId()) {
		case (OPEN):
			openScene(name);
			break;
		case (DELETE):
			// The usage check builds the reference from the text before the first dot, e.g.
			// "robot.ati" gives "@:robot", the same form that openScene sends to the editor.
			if (mScene.isUnitUsed("@:"+name.split("\\.")[0])) {
				Toast.makeText(this, "Item is in use!", Toast.LENGTH_SHORT).show();
			}
			else {
				deleteScene(info.position, name);
			}
			break;
        case (SHARE):
            // A sharing failure is only printed; the user sees no message.
            try {
                share(name);
            } catch (IOException e) {
                e.printStackTrace();
            }
            break;
        case (COPY):
            askForCopyName(name.split("\\.")[0]);
            break;
		}
		// Returns false for every id, including the ones handled above.
		return false;
	}

    /**
     * Offers "<source>_copy" as the default name; the dialog callback runs the copy with whatever
     * name the user enters.
     */
    private void askForCopyName(String sourceName) {
        final String newName = sourceName + "_copy";
        final String sourceN = sourceName;
        CommonDialog.askForInput(newName, new CommonDialog.PromptDialogCallback() {
            @Override
            public void perform(String s) {
                copy(sourceN, s);
            }

            @Override
            public boolean hasWarning(String input) {
                // Raises the warning when an archive with the entered name already exists;
                // CustomUnitIO.save deletes and rewrites such a file if the copy goes ahead.
                return FileUtils.exists(StickmanApp.CUSTOM_ITEMS_DIR + "/" + input + ".ati");
            }
        }, this, "Name of the copy", false);
    }

    /**
     * Copies by loading the unit and its thumbnail and saving them under the new name, so the
     * result is a rewritten archive, not a byte copy. Any failure is only printed.
     */
    private void copy(String sourceName, String destName) {
        //TODO very ineffective
        try {
            EditUnit old = CustomUnitIO.loadCustom(sourceName);
            Bitmap thumb = ZipUtils.getBitmap(StickmanApp.CUSTOM_ITEMS_DIR+"/"+sourceName + ".ati", "thumb.png");
            CustomUnitIO.save(this, destName, old, thumb);
            Legacy.renameZipToAti();
            // The new archive is listed only after refreshFiles rebuilds the name array;
            // notifyDataSetChanged alone would not show it.
            mAdapter.refreshFiles();
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Attaches a copy placed in the utility directory, not the archive itself, so later deleting
	 * or overwriting the item leaves that copy untouched.
	 */
	private void share(String name) throws IOException {
		File copy = new File(StickmanApp.UTIL_DIR, name);
		
		copy.createNewFile();
		String fullpath = StickmanApp.getCustomItemsDir()+"/"+name;

		FileUtils.copyFile(new File(fullpath), copy, true);
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("application/x-zip-compressed");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "items@mail.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Item");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Open it with Drawing Cartoons app");
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+copy.getAbsolutePath()));
		startActivity(Intent.createChooser(emailIntent, "Sending the item"));
	}

    /**
     * Starts the upload activity by explicit class name and passes the archive path, the display
     * name read from the archive and the thumbnail bitmap. If the thumbnail cannot be read,
     * nothing is started.
     */
    private void upload(String name) {
        String path = StickmanApp.getCustomItemsDir() + "/" + name;
        try {
            Bitmap bm = ZipUtils.getBitmap(path, "thumb.png");
            Intent i = new Intent();
            i.setClassName("ru.prinoto.stickman", "ru.prinoto.stickman.utils.UploadItemActivity");
            i.putExtra("path", path);
            i.putExtra("name", CustomUnitIO.getName(path));
            i.putExtra("thumb", bm);
            startActivity(i);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the ".ati" extension, e.g. "robot.ati" gives "robot"; the result is the row label and
     * the key of the thumbnail cache.
     */
    private static String extractArchiveName(String aName) {
		return aName.replace(".ati","");
	}

	/**
	 * Holds an array of archive file names in which an empty string marks a deleted row.
	 */
	class ScenesAdapter extends BaseAdapter {

		private String[] mFiles;
		/**
		 * Thumbnails are keyed by name without extension and held through soft references, which
		 * the system may clear under memory pressure; getView reloads any that were cleared.
		 */
		private Map<String, SoftReference<Bitmap>> mCachedBitmaps = new HashMap<String, SoftReference<Bitmap>>();
		private Context mCtx;

		public ScenesAdapter(Context ctx) {
			mCtx = ctx;
			refreshFiles();
		}

		/**
		 * Replaces the whole array, so any blanked deleted slots disappear here.
		 */
		void refreshFiles() {
			File dir = new File(StickmanApp.CUSTOM_ITEMS_DIR);
			mFiles = dir.list(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					// Names starting with "~" are skipped, which also hides names such as
					// CustomUnitIO.PREVIEW_SAVED.
					return filename.endsWith(".ati") && !filename.startsWith("~");
				}
			});
			// File.list returns null when the directory is missing or unreadable; an empty array
			// keeps getCount at zero.
			if (mFiles == null) {
				mFiles = new String[0]; 
			}
		}
		
		@Override
		public int getCount() {
			return mFiles.length;
		}

		@Override
		public Object getItem(int position) {
			return mFiles[position];
		}
		
		public void setItem(int position, String value) {
			mFiles[position] = value;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Deleted rows get type -1, the value ListView treats as ignored, so their views are not
		 * recycled into normal rows.
		 */
		@Override
		public int getItemViewType(int position) {
			return TextUtils.isEmpty(mFiles[position]) ? -1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view;
			
			if (getItemViewType(position) == -1) {
				LayoutInflater inf = LayoutInflater.from(mCtx);
				view = inf.inflate(R.layout.deleted, null);
			} else {
			
				String item = getItem(position).toString();
				String saveName = extractArchiveName(item);

                LinearLayout layout;
				// Recycled views come only from normal rows, so the cast to LinearLayout holds.
				if (convertView != null) {
					layout = (LinearLayout) convertView;
					view = layout;
				} else {
					LayoutInflater inf = LayoutInflater.from(mCtx);
					layout = (LinearLayout) inf.inflate(R.layout.saved_items, null);
					view = layout;
				}
				ImageView thumb = (ImageView) layout.findViewById(R.id.save_thumb);

				Bitmap thumbBm = null;

				// A cached soft reference may already be cleared, which leaves thumbBm null and
				// forces the reload below.
				if (mCachedBitmaps.containsKey(saveName)) {
					thumbBm = mCachedBitmaps.get(saveName).get();
				}
				String path = StickmanApp.CUSTOM_ITEMS_DIR+"/"+saveName+".ati";
				
				File archFile = new File(path);
				if (thumbBm == null) {
					InputStream bmIs = null;
					try {
                        thumbBm = ZipUtils.getBitmap(archFile, "thumb.png");
                        mCachedBitmaps.put(saveName, new SoftReference<Bitmap>(thumbBm));
					} catch (IOException e) {
						e.printStackTrace();
						// When the archive cannot be read, an empty 80x80 bitmap is shown instead.
						// It is not cached, so the next getView for this row tries the archive
						// again.
						thumbBm = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
					} finally {
						if (bmIs != null) {
							try {
								bmIs.close();
							} catch (IOException e) {
								//ignore
							}
						}
					}
				} 
				
				thumb.setImageBitmap(thumbBm);
                fillInLayout(layout, saveName, archFile);
            }
			
			return view;
		}
	}

    /**
     * Sets the label, the archive's last-modified time in the device's date format, and a tag
     * holding the name without extension.
     */
    private void fillInLayout(LinearLayout layout, String name, File archFile) {
        TextView nameTv = (TextView) layout.findViewById(R.id.saved_label);
        nameTv.setText(name);
        TextView mod = (TextView) layout.findViewById(R.id.modified);
        Date date = new Date(archFile.lastModified());
        String fdate = DateFormat.getDateFormat(this).format(date);
        mod.setText("Saved "+fdate);

        layout.setTag(name);
    }

}

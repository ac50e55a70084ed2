/*
 * Lets the user pick, create, draw, edit, copy or delete a background for the current scene, or
 * choose a solid color. Grid cells come from BackgroundsAdapter, which reloads its list from
 * SceneManager after every file change. Picking a background, or finishing a new drawing, opens
 * BgAnimatorActivity for the chosen name. Drawing and editing hand off to an external finger-paint
 * activity, and the archives it returns are copied into the custom background folder in
 * onActivityResult. Each result is routed by its request code, and only results marked RESULT_OK
 * are acted on.
 */
package ru.prinoto.stickman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.inject.Inject;
import com.lansatro.animation.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

import ru.prinoto.stickman.background.BgAnimatorActivity;
import ru.prinoto.stickman.units.Background;
import ru.prinoto.stickman.units.Background.BG_TYPE;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneSize;
import ru.prinoto.stickman.utils.Analytics;
import ru.prinoto.stickman.utils.FileUtils;
import ru.prinoto.stickman.utils.ScrProps;
import ru.prinoto.stickman.utils.UIUtils;
import ru.prinoto.stickman.utils.ZipUtils;
import ru.prinoto.stickman.widgets.ColorPickerView;

public class BackgroundChooser extends RoboActivity implements OnClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the flows apart by
	 * comparing against these values.
	 */
	public static int PICK_IMG = 1;
	public static int CROP_IMG = 2;
	public static int MOVE_IMG = 3;
	public static int DRAW_IMG = 4;
	public static int EDIT_IMG = 5;

	/**
	 * Target thumbnail edge in pixels. The column-count step in onCreate also uses it, after
	 * passing it through ScrProps.scale.
	 */
	private static final int THUMB_SIZE = 90;
	
	@InjectView(R.id.bg_checkbox_dim)
	private CheckBox mDimCheckbox;
	
	@InjectView(R.id.bg_own)
	private Button mOwnCreate;
	
    @InjectView(R.id.bg_draw)
    private Button mOwnDraw;
	
	@InjectView(R.id.bg_solid_sample)
	private ImageView mSolidSample;   
	
	@InjectView(R.id.bg_color_chooser)
	private Button mSolidSelect;
	
	private BackgroundsAdapter mAdapter;
	
	private Scene mCurrentScene;
	
	@Inject
	private SceneManager mSceneManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UIUtils.basicWindowSetup(this);
		
		setContentView(R.layout.bg_chooser);
		
		setTitle(getString(R.string.choose_bg));

		// With no current scene there is nothing to attach a background to, so the activity
		// finishes and none of the views are wired up.
		mCurrentScene = mSceneManager.getCurrentScene();
		
		if (mCurrentScene == null) {
		    finish();
		} else {
		
	        setSample(mCurrentScene.getBg().getSolid());
	        
	        final GridView gridview = (GridView) findViewById(R.id.gridview);
	        mAdapter = new BackgroundsAdapter();
	        
	        gridview.setAdapter(mAdapter);
	        
	        gridview.setOnItemClickListener(new OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View v,
	                    int position, long id) {
	                // The adapter's item is a Background, and its toString result is what
	                // launchAnimator and the analytics event receive as the background name.
	                String bg = gridview.getAdapter().getItem(position).toString();
	                
	                Analytics.event("bg", "pick", bg);
	                launchAnimator(bg);
	            }
	        });
	        
	        // Only user-made backgrounds get a context menu, with edit and delete. The IDs chosen
	        // here are handled in onContextItemSelected.
	        gridview.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenuInfo menuInfo) {
					AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
					Background bg = (Background)mAdapter.getItem(info.position);
					if (bg.getType() == BG_TYPE.BG_USER_MADE) {
						menu.add(0, EDIT, 0, R.string.edit);
						menu.add(0, DELETE, 1, R.string.delete); 
					}
				}
	        	
	        });
	               
	        // Column count is the width left after reserving a scaled 200 for the side controls,
	        // divided by one scaled thumbnail, minus one. For example, if scale returned its
	        // argument unchanged on an 800-wide screen: (800 - 200) / 90 = 6, minus 1 gives 5
	        // columns.
	        int areaWidth = ScrProps.screenWidth - ScrProps.scale(200);
	        int num = areaWidth / ScrProps.scale(THUMB_SIZE);
	        num--;
	        gridview.setNumColumns(num);
	        gridview.setHorizontalSpacing(0);
	        
	        mSolidSelect.setOnClickListener(this);
	        mOwnCreate.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					makeOwnBg();
				}
			});
	        mOwnDraw.setOnClickListener(new OnClickListener() {          
                @Override
                public void onClick(View view) {
                    // Opens a finger-paint activity in another package by its explicit class name.
                    // The draw_bg flag and the temp dir are passed, and the result comes back
                    // under DRAW_IMG.
                    Intent i = new Intent();
                    i.setClassName("ru.prinoto.stickman.editor2", "ru.prinoto.stickman.editor2.fingerpaint.FingerPaint");
                    i.putExtra("draw_bg", true);
                    i.putExtra("temp_dir", StickmanApp.UTIL_DIR);
                    startActivityForResult(i, DRAW_IMG);
                }
            });
		}
	}
	
	 /**
	  * Passes the name under one of two extras, usermade or embedded, depending on what
	  * Scene.extractSceneName yields. MOVE_IMG makes the chooser finish once the animator returns
	  * OK.
	  */
	 private void launchAnimator(String type) {
         Intent i = new Intent(BackgroundChooser.this, BgAnimatorActivity.class);
            if ("usermade".equals(Scene.extractSceneName(type))) {
                i.putExtra("usermade", type);
            } else {
                i.putExtra("embedded", type);
            }
         startActivityForResult(i, MOVE_IMG);
     }
	 
	 @Override
	protected void onStart() {
		 super.onStart();
		 Analytics.startSession(this);
	}
	 
	 @Override
		protected void onStop() {
			super.onStop();
			Analytics.endSession(this);
		}

	
	private final static int DELETE = 0;
	private final static int EDIT = 1;
	private final static int COPY = 2;
	@Override
	public boolean onContextItemSelected(MenuItem aItem) { 
	    AdapterContextMenuInfo info = (AdapterContextMenuInfo) aItem.getMenuInfo();
	    Background bg = (Background)mAdapter.getItem(info.position);
	    try {
	    switch (aItem.getItemId()) { 
	    
	        case DELETE:
	            deleteBg(bg.mStringBg);
	            break; 
	        case EDIT:
	            editBg(bg.mStringBg);
	            break;
	        case COPY:
	            copyBg(bg.mStringBg);
	            break;
	        } 
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        Toast.makeText(BackgroundChooser.this, getString(R.string.error), Toast.LENGTH_LONG).show();
	    }
	    return true; 
	} 
	
	private void copyBg(String name) throws Exception {
	    // The archive path is built from the own-name part of the stored background string.
	    File arch = new File(Background.makePathToUsermade(Scene.extractOwnName(name)));

	    // The copy gets a fresh name from the current time in milliseconds, and the grid is then
	    // reloaded so the copy appears.
	    String newName = "bg" + System.currentTimeMillis();
        FileUtils.copyFile(arch, new File(StickmanApp.CUSTOM_BG_DIR, newName), true);
        mAdapter.update();
	}
	
	private void deleteBg(String name) throws Exception {
	    // The current scene's own background cannot be deleted. The exception reaches
	    // onContextItemSelected, which shows the error toast.
	    if (name.equals(mCurrentScene.getBg().mStringBg)) {
	        throw new IllegalStateException("in use");
	    }
	    File arch = new File(Background.makePathToUsermade(Scene.extractOwnName(name)));
        FileUtils.forceDelete(arch);
        mAdapter.update();
	}
	
	private void editBg(String name) {
	    String arch = Background.makePathToUsermade(Scene.extractOwnName(name));
	    // Only bg.png is pulled from the archive into the shared util dir. Any earlier bg.png there
	    // is removed first, so the exists check passes only for this archive's image.
	    File bg = new File(StickmanApp.UTIL_DIR, "bg.png");
	    bg.delete();
	    ZipUtils.unpack(arch, "bg.png", StickmanApp.UTIL_DIR);
	    if (!bg.exists()) {
	        throw new IllegalStateException("cannot edit");
	    }
	    Intent i = new Intent();
        i.setClassName("ru.prinoto.stickman.editor2", "ru.prinoto.stickman.editor2.fingerpaint.FingerPaint");
        i.putExtra("edit_bg", bg.getAbsolutePath());
        i.putExtra("temp_dir", StickmanApp.UTIL_DIR);
        // The original background name travels as meta so the EDIT_IMG result can write back to
        // the same archive.
        i.putExtra("meta", name);
        startActivityForResult(i, EDIT_IMG);
	}
	
	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.bg_color_chooser) {
			askSolidColor();
		}
		
	}
	    
	/**
	 * Grid adapter over SceneManager.getAllBackgrounds(). The list is replaced as a whole on each
	 * update, and the item ID is simply the position.
	 */
	class BackgroundsAdapter extends BaseAdapter {
		
		private List<Background> mBgs;
		
	    public BackgroundsAdapter() {
	    	// Loads the list at construction so getCount never sees a null list.
	    	update();
		}

	    public void update() {
	    	 mBgs = mSceneManager.getAllBackgrounds();
	         notifyDataSetChanged();
		}
	    
	    @Override
	    public int getCount() {
	        return mBgs.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return mBgs.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    // inflate or reuse a thumbnail cell for each background
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView;
	        LinearLayout thumbLay;
	        if (convertView == null) {
	            thumbLay = (LinearLayout) LayoutInflater.from(BackgroundChooser.this).inflate(R.layout.bg_chooser_elem, null);
	        } else {
	            thumbLay = (LinearLayout) convertView;
	        }
            
            Background bg = (Background) getItem(position);
            imageView = (ImageView) thumbLay.findViewById(R.id.bg_thumb);
            Bitmap thumb = null;
            try {
                // If loading the thumbnail fails, the cell is returned without a new bitmap being
                // set.
                thumb = bg.getThumb(getApplicationContext());
            } catch (IOException e) {
                e.printStackTrace();
                return thumbLay;
            }
            
            // A thumbnail is rescaled to THUMB_SIZE square only when neither its width nor its
            // height already equals THUMB_SIZE.
            if (thumb.getWidth() != THUMB_SIZE && thumb.getHeight() != THUMB_SIZE) {
                thumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            }

            imageView.setImageBitmap(thumb);

	        return thumbLay;
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){    
            // A picked image goes straight to the move activity with its URI.
            if (requestCode == PICK_IMG) {
	        	startMoveActivity(data);
	        } else if (requestCode == CROP_IMG) {
	        	// create bg object
	    		String fn = data.getStringExtra("bm");
	    		// If the file cannot be decoded, the scene's background stays unchanged, but the
	    		// chooser still finishes.
	    		Bitmap bm = BitmapFactory.decodeFile(fn);
				if (bm != null) {
	    			Background curr = mSceneManager.getCurrentScene().getBg();
	    			curr.setBitmapBg(bm);
	    			curr.setDim(mDimCheckbox.isChecked());
    			}
				finish();
	    	} else if (requestCode == MOVE_IMG) {
	    	    finish();
	    	} else if (requestCode == DRAW_IMG) {
	    	    // The drawing comes back as an archive path. It is copied under a timestamped name
	    	    // with .zip, the grid is reloaded, and the new background opens in the animator as
	    	    // usermade:<name>.
	    	    String path = data.getStringExtra("path");
	    	    File src = new File(path);
	    	    String ownName = "bg" + System.currentTimeMillis();
	            File dst = new File(StickmanApp.CUSTOM_BG_DIR, ownName + ".zip");
	            try {
                    FileUtils.copyFile(src, dst, true);  
                    mAdapter.update();
                    Log.e("Background", "copied " + src.getName());
                    
                    String chosenBg = "usermade:" + ownName;
                    launchAnimator(chosenBg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
	    	} else if (requestCode == EDIT_IMG) {
	    	    // The edited archive overwrites the original one, whose file name comes from the
	    	    // meta extra echoed back by the editor.
	    	    String tempArch = data.getStringExtra("path");
	    	    String name = data.getStringExtra("meta");
                File src = new File(tempArch);
                String ownName = Scene.extractOwnName(name);
                File dst = new File(StickmanApp.CUSTOM_BG_DIR, ownName + ".zip");
                try {
                    FileUtils.copyFile(src, dst, true);  
                    mAdapter.update();
                    Log.e("Background", "edited " + src.getName());
                    String chosenBg = "usermade:" + ownName;

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
	    	}
		}
	}
	
	/**
	 * Passes the scene's width and height so the crop can match the scene size. The result returns
	 * under CROP_IMG.
	 */
	private void startCropActivity(Intent data) {
		Intent i = new Intent(BackgroundChooser.this, BgCropActivity2.class);
    	i.putExtra("ext", true);    	
    	i.setData(data.getData());
    	SceneSize size = mCurrentScene.mSize;
    	i.putExtra("w", size.w);
    	i.putExtra("h", size.h);
    	
    	startActivityForResult(i, CROP_IMG);
	}
	
	private void startMoveActivity(Intent data) {
		Intent i = new Intent(BackgroundChooser.this, BgAnimatorActivity.class);
    	i.putExtra("ext", true);    	
    	i.setData(data.getData());	
    	// Started without a request code, so no result comes back here and this chooser stays
    	// open.
    	startActivity(i);
	}

	private void makeOwnBg() {
		Analytics.event("bg", "make_own", "");
		// Uses the system picker for any image type, and the result returns under PICK_IMG.
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(i, PICK_IMG);
    }
	
	
    private void askSolidColor() {
   	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
   	  final ColorPickerView colorPicker = new ColorPickerView(this);
   	  builder.setView(colorPicker);
   	  
   	  builder.setNeutralButton(R.string.default_btn, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The default button records an undo step, then stores "-1" as the background
				// string. The sample renders -1 as the color int 0xFFFFFFFF.
				mCurrentScene.writeUndo();
				mCurrentScene.getBg().set("-1");
				setSample(-1);
				finish();
			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A chosen color is stored as its decimal string and the chooser closes.
				mCurrentScene.getBg().set("" + colorPicker.getColor());
				setSample(colorPicker.getColor());
				Analytics.event("bg", "solid_color", "" + colorPicker.getColor());
				finish();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing
			}
		});
   	  builder.create().show();
    }
    
	private void setSample(int color) {
		mSolidSample.setImageDrawable(new ColorDrawable(color));
	}



	
}

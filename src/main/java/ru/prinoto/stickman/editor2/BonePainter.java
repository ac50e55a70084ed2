/*
 * Activity that hosts a drawing surface where shapes are built as commands through the shared
 * ToolsManager and CommandsManager singletons. onCreate wires every button and installs a
 * tool-change listener that lights the matching tool button. It then selects the selector tool,
 * initializes CommandsManager, and, when an edge id is passed, replays that edge's stored commands
 * from CommandsHeap. Tool buttons go through ToolListener, which calls preToolChange before
 * switching tools. Other buttons go through onClick, which handles undo, layer order, copy, delete
 * and export; on apply it writes the drawn area as a PNG and returns its path with offsets
 * relative to the surface's first edge drawing point.
 */
package ru.prinoto.stickman.editor2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.fingerpaint.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

import ru.prinoto.stickman.editor2.commands.BaseCommand;
import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.commands.CommandsHeap;
import ru.prinoto.stickman.editor2.skeleton.BitmapCropper.Crop;
import ru.prinoto.stickman.editor2.tools.BaseTool;
import ru.prinoto.stickman.editor2.tools.SelectorTool;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.ToolsManager.TOOL;
import ru.prinoto.stickman.editor2.vector.CommandsManager;
import ru.prinoto.stickman.editor2.vector.ManagerTools;
import ru.prinoto.stickman.editor2.widget2.ColorButton;

/**
 * Main view to draw bones
 */
@Deprecated
public class BonePainter extends Activity implements View.OnClickListener  {

	/**
	 * Assigned in onCreate, so it refers to the most recently created instance.
	 */
	public static BonePainter sInstance;

    /**
     * Intent extra keys. Only the presence of EXTRA_EDGE_ID triggers loading stored commands.
     */
    public static String EXTRA_EDGE_LENGTH = "edge_length";
    public static String EXTRA_HEAP_ID = "commands_heap_id";
    public static String EXTRA_EDGE_ID = "edge_id";

	private ToolListener mToolListener;
	
    private Button mApply;
    private Button mTest;
    private Button mUndo;
    private Button mMakeChar;
    private Button mCopy;
    private Button mDelete;
    /**
     * Stays -1 unless an edge id extra arrives; it is the key used in CommandsHeap.
     */
    private int mEdgeId = -1;

    private ImageButton mSelector, mBezier, mOval, mFreeHand, mPolygon;

    private ColorButton mStrokeButton, mFillButton;

    public DrawingSurface mDrawingSurface;

    /**
     * All five tool buttons, kept so they can be switched off together before one is lit.
     */
    private List<ImageButton> mToolBtns = new LinkedList<>();
	
    DrawingSurfaceListener mListener;

    private Button mLevelUp, mLevelDown;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrProps.initialize(this);

		setContentView(R.layout.painter);
				
		mDrawingSurface = ((DrawingSurface) findViewById(R.id.surface));

		mApply = (Button) findViewById(R.id.sf_apply);
		mUndo = (Button) findViewById(R.id.sf_undo);
		mTest = (Button) findViewById(R.id.sf_test);
        mMakeChar = (Button) findViewById(R.id.makechar);
        
		mApply.setOnClickListener(this);
		mUndo.setOnClickListener(this);
		mTest.setOnClickListener(this);
        mMakeChar.setOnClickListener(this);

        mLevelUp = (Button) findViewById(R.id.level_up);
		mLevelDown = (Button) findViewById(R.id.level_down);
		
		mLevelUp.setOnClickListener(this);
		mLevelDown.setOnClickListener(this);

		mCopy = (Button) findViewById(R.id.copy);
		mCopy.setOnClickListener(this);

        mDelete = (Button) findViewById(R.id.delete);
        mDelete.setOnClickListener(this);

        mStrokeButton = (ColorButton) findViewById(R.id.tool_stroke);
        mFillButton = (ColorButton) findViewById(R.id.tool_fill);
        
        BonePainter.sInstance = this;

        mFillButton.setType(ColorButton.TYPE.FILL);
        mStrokeButton.setType(ColorButton.TYPE.STROKE);

        mFillButton.setColor(Color.RED);
        mStrokeButton.setColor(Color.BLUE);
        
        mSelector = (ImageButton) findViewById(R.id.tool_sel);
        mBezier = (ImageButton) findViewById(R.id.tool_bezier);
        mOval = (ImageButton) findViewById(R.id.tool_oval);
        mPolygon = (ImageButton) findViewById(R.id.tool_rectangle);
        mFreeHand = (ImageButton) findViewById(R.id.tool_freehand);

        mToolBtns.add(mSelector);
        mToolBtns.add(mBezier);
        mToolBtns.add(mOval);
        mToolBtns.add(mPolygon);
        mToolBtns.add(mFreeHand);
        
        mToolListener = new ToolListener();

        // Turns every tool button off, then lights the one for the chosen tool. A tool without a
        // case below leaves all of them off.
        ToolsManager.mOnToolChangedListener = new ToolsManager.OnToolChangedListener() {
			@Override
			public void onToolSelected(TOOL tool) {
				for (ImageButton ib : mToolBtns) {
					switchButton(ib, false);
				}
				switch (tool) {
				case SELECTOR:
					switchButton(mSelector, true);
					break;
				case BEZIER:
					switchButton(mBezier, true);
					break;
				case FREEHAND:
					switchButton(mFreeHand, true);
					break;
				case OVAL:
					switchButton(mOval, true);
					break;
				case RECTANGLE:
					switchButton(mPolygon, true);
					break;
				}
			}
		};
        
        for (ImageButton ib : mToolBtns) {
			ib.setOnClickListener(mToolListener);
			switchButton(ib, false);
		}
        
        // Start on the selector tool; the change listener above is already installed when this
        // runs.
        ToolsManager.setTool(TOOL.SELECTOR);


        mListener = new DrawingSurfaceListener();
        
        // Initialized before loadCommandsHeap so the replayed commands are committed into a
        // freshly initialized manager.
        CommandsManager.sInstance.init();
        
        if (getIntent().hasExtra(BonePainter.EXTRA_EDGE_ID)) {
            Bundle extras = getIntent().getExtras();
            // mEdgeId must be assigned first because loadCommandsHeap looks commands up by
            // mEdgeId.
            mEdgeId = extras.getInt(EXTRA_EDGE_ID);
            extras.getInt(EXTRA_EDGE_LENGTH);
            loadCommandsHeap(extras.getInt(EXTRA_HEAP_ID));
        }

        setToolsListeners();

	}

    private void loadCommandsHeap(int heapId) {
        // Commands stored for this edge are committed in list order; nothing happens when the heap
        // has no entry for it.
        if (CommandsHeap.sCommands.containsKey(mEdgeId)) {
            for (final BaseCommand com : CommandsHeap.sCommands.get(mEdgeId)) {
                CommandsManager.sInstance.commitCommand(com);
            }
        }
    }

    // state_pressed or state_enabled are not used anymore,
	// the LevelListDrawable level marks the selected tool
	private void switchButton(ImageButton btn, boolean on) {
		// Level 0 shows the button as selected and level 1 as not. The drawable must be a
		// LevelListDrawable or the cast throws ClassCastException.
		LevelListDrawable d =  (LevelListDrawable) btn.getDrawable();
		d.setLevel(on ? 0 : 1);
	}

    private void setToolsListeners() {
        SelectorTool selector = (SelectorTool) ToolsManager.getTool(ToolsManager.TOOL.SELECTOR);
        // On each selection change, a level button is enabled only when a command is selected and
        // CommandsManager says it can move that way; a null selection disables both.
        selector.mListener = new BaseTool.OnSelectionChanged() {
            @Override
            public void onSelected(BaseCommand command) {
                boolean canMoveDown = (command != null) && CommandsManager.sInstance.canGoDown(command);
                mLevelDown.setEnabled(canMoveDown);

                boolean canMoveUp = (command != null) && CommandsManager.sInstance.canGoUp(command);
                mLevelUp.setEnabled(canMoveUp);
            }
        };
    }
	
    /**
     * Every click first switches all five tool buttons off. Each branch then returns early if its
     * tool is already current; otherwise preToolChange runs before setTool.
     */
    private class ToolListener implements View.OnClickListener {			
		@Override
		public void onClick(View v) {
			
			// common actions
			switchButton(mFreeHand, false);
			switchButton(mOval, false);
			switchButton(mSelector, false);
			switchButton(mPolygon, false);
			switchButton(mBezier, false);

			if (v.getId() == R.id.tool_sel) {

				if (ToolsManager.getCurrentTool().getType() == TOOL.SELECTOR) return;

                CommandsManager.sInstance.preToolChange();
                
				ToolsManager.setTool(TOOL.SELECTOR);

			} else if (v.getId() == R.id.tool_bezier) {
				
				if (ToolsManager.getCurrentTool().getType() == TOOL.BEZIER) return;

                CommandsManager.sInstance.preToolChange();

				ToolsManager.setTool(TOOL.BEZIER);
				// Drawing tools get a new command created and committed to the manager right after
				// the switch.
				ToolsManager.getCurrentTool().createNewCommand();
				ToolsManager.getCurrentTool().commitNewCommand();
				
			} else if (v.getId() == R.id.tool_rectangle) {

				if (ToolsManager.getCurrentTool().getType() == TOOL.RECTANGLE) return;
                
                CommandsManager.sInstance.preToolChange();

                ToolsManager.setTool(TOOL.RECTANGLE);
				ToolsManager.getCurrentTool().createNewCommand();
				ToolsManager.getCurrentTool().commitNewCommand();
				
			} else if (v.getId() == R.id.tool_oval) {

				if (ToolsManager.getCurrentTool().getType() == TOOL.OVAL) return;
				
			} else if (v.getId() == R.id.tool_freehand) {

				if (ToolsManager.getCurrentTool().getType() == TOOL.FREEHAND) return;

                CommandsManager.sInstance.preToolChange();

				ToolsManager.setTool(TOOL.FREEHAND);
				ToolsManager.getCurrentTool().createNewCommand();
				ToolsManager.getCurrentTool().commitNewCommand();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sf_undo) {
            // Undo acts on the current tool, then the manager redraws its commands.
            ToolsManager.sCurrentTool.undo();
            CommandsManager.sInstance.redraw();
        } else if (v.getId() == R.id.sf_apply) {

            // This replaces the commands stored under mEdgeId before the screenshot is taken.
            saveCommands();
			
			Bitmap b1 = ManagerTools.screenshot();
			// Without a screenshot there is nothing to export, so the activity finishes with
			// RESULT_CANCELED.
			if (b1 == null) {
				setResult(RESULT_CANCELED, new Intent());
				finish();
				return;
			}
			// The joined bounding box of all commands, in screenshot pixels, selects the drawn
			// area. The int casts truncate: r = (12.7, 30.2, 112.9, 80.0) gives x 12, y 30, width
			// (int)100.2 = 100, height (int)49.8 = 49.
			RectF r = CommandsManager.sInstance.calculateJoinedBB();
			
			Bitmap bm = Bitmap.createBitmap(b1, 
					(int)r.left, 
					(int)r.top, 
					(int)r.width(), 
					(int)r.height());
			
			// res2 records the margins around the cut region. For example, a 480-pixel-wide
			// screenshot with r.right 112.9 gives mCropRight (int)367.1 = 367.
			Crop res2 = new Crop();
			res2.mBm = bm;
			res2.mCropTop = (int) r.top;
			res2.mCropBottom = (int) (b1.getHeight() - r.bottom);
			res2.mCropLeft = (int) r.left;
			res2.mCropRight = (int) (b1.getWidth() - r.right);
			
			Log.e("CROP1", res2.toString());

			Matrix reverse = new Matrix();
			 
			Intent intent = new Intent();			 
			
			if (b1 == null) {
				setResult(RESULT_CANCELED, intent);
			} else {
				// The crop is written as a lossless PNG to external storage. If the file cannot be
				// opened, the result is cancelled and the activity finishes; the finally block
				// closes the stream before that return.
				File file = new File(Environment.getExternalStorageDirectory(), "~pic.png");
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					setResult(RESULT_CANCELED);
					finish();
					return;
				} finally {
					IOUtils.closeQuietly(fos);
				}
				
				// top will change according to the specific pivot point
				// we shall consider it
				Point[] p = mDrawingSurface.edgeDrawingPoints();
				// The offsets are measured from the surface's first edge drawing point. For
				// example, mCropTop 30 with p[0].y 50 gives top -20, meaning the bitmap starts 20
				// pixels above that point.
				int top = (int) (res2.mCropTop - p[0].y);
				int left = (int) (res2.mCropLeft - p[0].x);

				Log.e(">>>", top + " " + left);

				// The caller receives the PNG path and both offsets, under the keys "bm",
				// "xpad_left" and "ypad_top".
				intent.putExtra("bm", file.getAbsolutePath());
				intent.putExtra("xpad_left", left);
				intent.putExtra("ypad_top", top);
				setResult(RESULT_OK, intent);				
			}
			
			
			finish();
		} else if (v.getId() == R.id.sf_test) {
			
			// Commits the current tool's work and invalidates the surface so it redraws.
			ToolsManager.sCurrentTool.commit();
			mDrawingSurface.invalidate();
			
		} else if (v.getId() == R.id.level_down) {
			// Layer moves act on the selector tool's command. After moving down, moving up is
			// possible, so up is enabled outright and only down is re-queried.
			SelectorTool st = (SelectorTool) ToolsManager.getTool(TOOL.SELECTOR);
			CommandsManager.sInstance.goDown(st.mCommand);
			mLevelDown.setEnabled(CommandsManager.sInstance.canGoDown(st.mCommand));
			mLevelUp.setEnabled(true);
		} else if (v.getId() == R.id.level_up) {
			SelectorTool st = (SelectorTool) ToolsManager.getTool(TOOL.SELECTOR);
			CommandsManager.sInstance.goUp(st.mCommand);
			mLevelUp.setEnabled(CommandsManager.sInstance.canGoUp(st.mCommand));
			mLevelDown.setEnabled(true);
		} else if (v.getId() == R.id.copy) {
			CommandsManager.sInstance.copyCurrent(null);
		} else if (v.getId() == R.id.delete) {
            // Delete acts on the current tool's command: it removes it, redraws, and ends editing.
            // When no command is held, nothing happens.
            BezierCommand s = ToolsManager.getCurrentTool().mCommand;
            if (s != null) {
                CommandsManager.sInstance.deleteCommand(s);
                CommandsManager.sInstance.redraw();
                ToolsManager.getCurrentTool().stopEditCommand();
            }
        } else if (v.getId() == R.id.makechar) {
			// Writes the cropped surface to external storage as src.png and starts another app's
			// activity by explicit package and class name, passing the path as "src". A write
			// failure is only printed, and the activity is still started.
			Bitmap bm = mDrawingSurface.crop();
			File file = new File(Environment.getExternalStorageDirectory(), "src.png");
			try {
				bm.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent();
            intent.setClassName("com.lansatro.rigid", "com.lansatro.rigid.CharMaker");
			intent.putExtra("src", file.getAbsolutePath());

			startActivity(intent);
		}
	}

    private void saveCommands() {
        // Maps mEdgeId to a new empty list, replacing whatever CommandsHeap held for that edge.
        CommandsHeap.sCommands.put(mEdgeId, new LinkedList<BaseCommand>());
    }
	
}

/*
 * Fingerpaint toolbar. It inflates its layout, wires the buttons to itself and forwards each
 * action to mFingerpaint. The shape tools sit in a row with two states: open, with all tools
 * visible after a long click, and collapsed, where a mode setter hides all but the active tool.
 * rearrangeToolsString moves the active tool to the end of the row and marks it with a triangle.
 * Touching the widget while the row is open collapses it back to the marked tool through close.
 */
package ru.prinoto.stickman.editor2.fingerpaint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.fingerpaint.FingerPaint.DRAW_MODE;

public class ControlsWidget extends RelativeLayout
        implements View.OnLongClickListener, View.OnClickListener {

    /**
     * Fields typed ToolStringButton can show the triangle marker; the ImageButton fields cannot.
     */
    private ToolStringButton mFill;
    private ToolStringButton mSquare;
    private ToolStringButton mCircle;
    private ToolStringButton mCut;
    private ToolStringButton mEraseAll;
    private ToolStringButton mBg;
    private ToolStringButton mCPicker;
	private ToolStringButton mLine;
    private ToolStringButton mBrush;
    private ImageButton mEraser;
	private ImageButton mDoCreate;
    private ImageButton mUndo;
    private ImageButton mMove;
    private LinearLayout mToolsString;
    private ToolStringButton mTempEditor;
    
    /**
     * Receives every tool action and must be set before init or any click, since no handler checks
     * it for null.
     */
    public FingerPaint mFingerpaint;
    /**
     * When true, which is the default, the background button is left out of the row and is not
     * shown by long clicks.
     */
    public boolean mHideBgBtn = true;

    private Paint mBgPaint = new Paint();
    
    public ControlsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.fingerpaint_controls, this);

        setupViews();
        
        mBgPaint.setColor(Color.DKGRAY);
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isOpen()) {
            close();
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * performClick runs onClick for the brush, which calls mFingerpaint.onClickBrush, so
     * mFingerpaint must already be set. rearrangeToolsString resets the fill triangle and sets it
     * again, but it never touches the brush triangle.
     */
    public void init() {
        mFill.mShowTriangle = true;
        mBrush.mShowTriangle = true;
        mBrush.performClick();
        rearrangeToolsString(DRAW_MODE.FILL);
    }
    
    /**
     * Open means both circle and square are visible; hideAllExcept keeps at most one row tool, so
     * after any collapsing mode setter this is false.
     */
    public boolean isOpen() {
        return mCircle.getVisibility() == View.VISIBLE
                && mSquare.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Restores whichever of these five tools has its triangle set. rearrangeToolsString sets at
     * most one triangle; when none is set, as after the temp editor is chosen, nothing changes.
     */
    public void close() {
        if (mFill.mShowTriangle) {
            setFillMode();
        } else if (mCircle.mShowTriangle) {
             setCircleMode();
        } else if (mSquare.mShowTriangle) {
             setSquareMode();
		} else if (mLine.mShowTriangle) {
             setLineMode();
        } else if (mCPicker.mShowTriangle) {
             setColorPickerMode();
        }
    }

    /**
     * Brush, eraser and move change selection only and leave the row's visibility alone.
     */
    public void setBrushMode() {
        unselectAllButtons();
        mBrush.setSelected(false);
    }
	
    public void setEraseMode() {
        unselectAllButtons();
        mEraser.setSelected(false);
    }
    
    public void setTempEditorMode() {
        unselectAllButtons();
        mTempEditor.setSelected(false);
        hideAllExcept(mTempEditor);
    }
    
    /**
     * Hides every row tool except v, including the background button. Brush, eraser, move, undo
     * and create are not in this list and keep their visibility. Nothing is made visible here, so
     * v stays hidden if it was already gone.
     */
    private void hideAllExcept(View v) {
        for (View vv : new View[] { mFill, mSquare, mCircle, mCut, mBg,
                mEraseAll, mCPicker, mLine, mTempEditor }) {
            if (vv != v) {
                vv.setVisibility(GONE);
            }
        }
    }
    
    public void setMoveMode() {
        unselectAllButtons();
        mMove.setSelected(false);
    }
	
    /**
     * Fill, square, line, circle and color picker each collapse the row to their own button and
     * then select it.
     */
    public void setFillMode() {
        unselectAllButtons();
        hideAllExcept(mFill);
        mFill.setSelected(false);
    }

    public void setSquareMode() {
        unselectAllButtons();
        hideAllExcept(mSquare);
        mSquare.setSelected(false);
    }
	
	public void setLineMode() {
        unselectAllButtons();
        hideAllExcept(mLine);
        mLine.setSelected(false);
    }
    
    public void setCircleMode() {
        unselectAllButtons();
        hideAllExcept(mCircle);
        mCircle.setSelected(false);
    }
    
    public void setColorPickerMode() {
        unselectAllButtons();
        hideAllExcept(mCPicker);
        mCPicker.setSelected(false);
    }
    
    /**
     * Sets all eight mode buttons to selected true; each mode setter then sets only its own button
     * to false, so the active button is the one whose selected state is false. mTempEditor is not
     * in this list.
     */
    private void unselectAllButtons() {
        mBrush.setSelected(true);
        mEraser.setSelected(true);
        mFill.setSelected(true);
        mSquare.setSelected(true);
        mCircle.setSelected(true);
        mMove.setSelected(true);
        mLine.setSelected(true);
        mCPicker.setSelected(true);
    }
    
    /**
     * Rebuilds the row from scratch so the active tool ends up last and is the only row tool with
     * a triangle. Example: CIRCLE gives TempEditor, CPicker, EraseAll, Cut, Line, Square, Fill,
     * Circle. FILL keeps the order as built because mFill is already last. TEMP_EDITOR falls to
     * default and leaves no triangle set. Visibility is not changed here.
     */
    private void rearrangeToolsString(DRAW_MODE active) {
        mToolsString.removeAllViews();
        
        // The background button joins the row first, and only when mHideBgBtn is false.
        if (!mHideBgBtn) {
            mToolsString.addView(mBg);
        }
        
        mToolsString.addView(mTempEditor);
        mToolsString.addView(mCPicker);
        mToolsString.addView(mEraseAll);
        mToolsString.addView(mCut);
		mToolsString.addView(mLine);
        mToolsString.addView(mCircle);
        mToolsString.addView(mSquare);
        mToolsString.addView(mFill);
        
        mFill.mShowTriangle = false;
        mSquare.mShowTriangle = false;
        mCircle.mShowTriangle = false;
		mLine.mShowTriangle = false;
        mCPicker.mShowTriangle = false;
        mTempEditor.mShowTriangle = false;
        
        switch (active) {
            case FILL:
                mToolsString.removeView(mFill);
                mToolsString.addView(mFill);
                mFill.mShowTriangle = true;
                break;
            case CIRCLE:
                mToolsString.removeView(mCircle);
                mToolsString.addView(mCircle);
                mCircle.mShowTriangle = true;
                break;
            case SQUARE:
                mToolsString.removeView(mSquare);
                mToolsString.addView(mSquare);
                mSquare.mShowTriangle = true;
                break;
		    case LINE:
                mToolsString.removeView(mLine);
                mToolsString.addView(mLine);
                mLine.mShowTriangle = true;
                break;
            case CPICKER:
                mToolsString.removeView(mCPicker);
                mToolsString.addView(mCPicker);
                mCPicker.mShowTriangle = true;
                break;
			default:
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long click on cut calls onClickCut with true; a plain click in onClick passes false.
        if (v.getId() == R.id.raster_cut) {
            mFingerpaint.onClickCut(true);  // this is real long click 
        } else {
            // Any other long-click tool opens the row by making every row tool visible, and the
            // background button only when it is not hidden.
            PrefUtils.cancel("fingerpaint.tools");
            mFill.setVisibility(View.VISIBLE);
            mCircle.setVisibility(View.VISIBLE);
			mLine.setVisibility(View.VISIBLE);
            mSquare.setVisibility(View.VISIBLE);
            mCut.setVisibility(View.VISIBLE);
            mCPicker.setVisibility(View.VISIBLE);
            mEraseAll.setVisibility(View.VISIBLE);
            mTempEditor.setVisibility(View.VISIBLE);
            if (!mHideBgBtn) {
                mBg.setVisibility(View.VISIBLE);
            }
        }
        // Returning true consumes the long click, so the button's click handler does not also
        // fire.
        return true;
    }
    
    private void setupViews() {
        mBrush = findViewById(R.id.raster_brush);
        mBrush.setOnClickListener(this);
        // A long click on the brush opens a dialog that sets the brush offset, kept in preferences
        // under last_brush_offset.
        mBrush.setOnLongClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View v2 = LayoutInflater.from(getContext()).inflate(R.layout.brush_offset, null);
            final SeekBar bar = (SeekBar) v2.findViewById(R.id.precise_brush_progress);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StaticContextHolder.mCtx);
            // The stored offset runs from 0 to MAX_BRUSH_OFFSET and the bar from 0 to getMax(), so
            // the value is scaled. For example, a stored half of MAX_BRUSH_OFFSET with a bar max
            // of 100 gives progress 50. The float cast avoids integer division, and the int cast
            // truncates.
            int prevVal = (int)((float) prefs.getInt("last_brush_offset", 0) / FingerDrawView.MAX_BRUSH_OFFSET * bar.getMax());
            bar.setProgress(prevVal);
            builder.setView(v2);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                // OK applies the inverse scaling, truncated to int, then saves the value and
                // passes it to mFingerpaint. Dismissing the dialog changes neither.
                int resultVal = (int)((float)bar.getProgress() / bar.getMax() * FingerDrawView.MAX_BRUSH_OFFSET);
                prefs.edit().putInt("last_brush_offset", resultVal).apply();
                mFingerpaint.setBrushOffset(resultVal);
            });
            AlertDialog d = builder.create();
            d.show();
            return true;
        });
        
        // Shape, picker, temp editor and cut buttons take long clicks through onLongClick. Eraser,
        // background, erase-all, move, undo and create handle plain clicks only.
        mFill = findViewById(R.id.raster_fill);
        mFill.setOnClickListener(this);
        mFill.setOnLongClickListener(this);
        
        mCircle = findViewById(R.id.raster_circle);
        mCircle.setOnClickListener(this);
        mCircle.setOnLongClickListener(this);
        
		mLine = findViewById(R.id.raster_line);
        mLine.setOnClickListener(this);
        mLine.setOnLongClickListener(this);
        
        mCPicker = findViewById(R.id.raster_cpicker);
        mCPicker.setOnClickListener(this);
        mCPicker.setOnLongClickListener(this);
        
        mTempEditor = findViewById(R.id.raster_temp_editor);
        mTempEditor.setOnClickListener(this);
        mTempEditor.setOnLongClickListener(this);
        
        mCut = findViewById(R.id.raster_cut);
        mCut.setOnClickListener(this);
        mCut.setOnLongClickListener(this);
        
        mSquare = findViewById(R.id.raster_square);
        mSquare.setOnClickListener(this);
        mSquare.setOnLongClickListener(this);
        
        mEraser = findViewById(R.id.raster_erase);
        mEraser.setOnClickListener(this);
        
        mBg = findViewById(R.id.raster_bg);
        mBg.setOnClickListener(this);
        
        mEraseAll = findViewById(R.id.raster_erase_all);
        mEraseAll.setOnClickListener(this);
        
        mMove = findViewById(R.id.raster_move);
        mMove.setOnClickListener(this);
        
        mUndo = findViewById(R.id.raster_undo);
        mUndo.setOnClickListener(this);
        
        mDoCreate = findViewById(R.id.do_create_item);
        mDoCreate.setOnClickListener(this);
        
        mToolsString = findViewById(R.id.tools_string);
    }

    @Override
    public void onClick(View v) {
        // Background and cut both collapse the row to fill, then select brush, so brush ends up
        // active while fill keeps the triangle.
        if (v.getId() == R.id.raster_bg) {
            setFillMode();
            setBrushMode();
            rearrangeToolsString(DRAW_MODE.FILL);
            mFingerpaint.onClickBg();
        } else if (v.getId() == R.id.raster_fill) {
            setFillMode();
            rearrangeToolsString(DRAW_MODE.FILL);
            mFingerpaint.onClickFill();
        } else if (v.getId() == R.id.raster_brush) {
            setBrushMode();
            mFingerpaint.onClickBrush();
        } else if (v.getId() == R.id.raster_erase) {
            setEraseMode();
            mFingerpaint.onClickErase();
        } else if (v.getId() == R.id.raster_undo) {
            mFingerpaint.onClickUndo();
        } else if (v.getId() == R.id.do_create_item) {
            mFingerpaint.onClickApply();
        } else if (v.getId() == R.id.raster_circle) {
            // Shape tools reorder the row first, then collapse it to the chosen tool and select
            // that tool.
            rearrangeToolsString(FingerPaint.DRAW_MODE.CIRCLE);
            setCircleMode();
            mFingerpaint.onClickCircle();
        } else if (v.getId() == R.id.raster_square) {
            rearrangeToolsString(FingerPaint.DRAW_MODE.SQUARE);
            setSquareMode();
            mFingerpaint.onClickSquare();
        } else if (v.getId() == R.id.raster_line) {
            rearrangeToolsString(FingerPaint.DRAW_MODE.LINE);
            setLineMode();
            mFingerpaint.onClickLine();
        } else if (v.getId() == R.id.raster_move) {
            setMoveMode();
            mFingerpaint.onClickMove();
        } else if (v.getId() == R.id.raster_cut) {
            setFillMode();
            setBrushMode();
            rearrangeToolsString(DRAW_MODE.FILL);
            mFingerpaint.onClickCut(false);
        } else if (v.getId() == R.id.raster_erase_all) {
            // Erase-all resets the row order and marks fill, but changes neither selection nor
            // visibility.
            rearrangeToolsString(DRAW_MODE.FILL);
            mFingerpaint.onClickEraseAll();
        } else if (v.getId() == R.id.raster_cpicker) {
            rearrangeToolsString(FingerPaint.DRAW_MODE.CPICKER);
            setColorPickerMode();
            mFingerpaint.onClickColorPicker();
        } else if (v.getId() == R.id.raster_temp_editor) {
            // Collapses the row first; the rearrange then clears every triangle, since TEMP_EDITOR
            // has no case there.
            setTempEditorMode();
            rearrangeToolsString(FingerPaint.DRAW_MODE.TEMP_EDITOR);
            mFingerpaint.onClickTempEditor();
        }
    }

	/**
	 * Tool button that draws a triangle marker in its bottom-left corner while mShowTriangle is
	 * set.
	 */
	public static class ToolStringButton extends ImageButton {
		
		public boolean mShowTriangle = false;
		private Bitmap mTriangle;

		public ToolStringButton(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			mTriangle = BitmapFactory
					.decodeResource(context.getResources(), R.drawable.triangle);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (!mShowTriangle) {
				return;
			}
			// The triangle sits 8 px from the left and bottom edges; for example, a height of 96
			// with a 24 px triangle puts its top at 64.
			int start = getHeight() - mTriangle.getHeight() - 8;
			canvas.drawBitmap(mTriangle, 8, start, null);
		}
		
	}
	
}

/*
 * Side panel of two seek bars that edit the Bezier curve selected in ToolsManager: one sets the
 * opacity of the fill or stroke colour depending on MODE, the other the stroke width. Each change
 * writes straight into the curve and posts ModelUpdated(false) on the default EventBus, and the
 * start of every drag first posts WriteUndoEvent so an undo point exists before the edit.
 * updateWidgets pulls the curve's values back into the bars and announces its pure colour with a
 * PaletteEvent.
 */
package ru.prinoto.stickman.editor2.widget2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.core.graphics.ColorUtils;

import com.lansatro.fingerpaint.R;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.events.ModelUpdated;
import ru.prinoto.stickman.editor2.events.PaletteEvent;
import ru.prinoto.stickman.editor2.events.WriteUndoEvent;
import ru.prinoto.stickman.editor2.tools.BezierTool;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;

public class SideColorTools extends FrameLayout {
	
	public enum MODE {
		FILL, STROKE
	};

	SideShapeTools mHost;
	
	private MODE mMode = MODE.FILL;

	private SeekBar mSeekOpacity;
	private SeekBar mSeekWidth;

	public MODE getMode() {
		return mMode;
	}

	public void setMode(MODE mMode) {
		this.mMode = mMode;
		// Fill has no width, so the width bar is hidden in FILL mode.
		mSeekWidth.setVisibility(mMode == MODE.FILL ? GONE : VISIBLE);
	}

	public SideColorTools(Context context) {
		super(context);
		initView();
	}
	
	public SideColorTools(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private BezierCommand selected() {
		return ToolsManager.selectedBC();
	}
	
	private void initView() {
		inflate(getContext(), R.layout.side_color_tool, this);
		
		mSeekOpacity = findViewById(R.id.seek_opacity);
		mSeekWidth = findViewById(R.id.seek_stroke_width);
		
		SeekBar[] seeks = new SeekBar[]{mSeekOpacity, mSeekWidth};
		for (SeekBar seek : seeks) {
			seek.setOnSeekBarChangeListener(mSeekBarListener);
		}
		
		// Clicking lid2 closes the whole panel and lets the host refresh; this relies on mHost
		// having been assigned.
		findViewById(R.id.lid2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setVisibility(GONE);
				mHost.updateWidgets();
			}
		});
	}
	
	private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Also runs for programmatic setProgress calls, since fromUser is not checked, so
			// updateWidgets setting the bars writes the same values back into the curve.
			if (selected() != null) {
				if (seekBar.getId() == R.id.seek_stroke_width) {
					// Bar progress is the width plus one, e.g. progress 5 sets width 4.
					selected().mCurve.mStrokeWidth = progress-1;
	            }
	            else if (seekBar.getId() == R.id.seek_opacity) {
	            	if (mMode==MODE.FILL) {
	            		int fillColor = selected().mCurve.mFillColor;
	            		// Progress becomes the alpha byte of the colour, keeping its RGB;
	            		// ColorUtils requires it in 0..255.
	            		selected().mCurve.mFillColor = ColorUtils.setAlphaComponent(fillColor, progress);
	            	} else {
	            		int strColor = selected().mCurve.mStrokeColor;
	            		selected().mCurve.mStrokeColor = ColorUtils.setAlphaComponent(strColor, progress);
	            	}
	            }
				EventBus.getDefault().post(new ModelUpdated(false));
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			EventBus.getDefault().post(new WriteUndoEvent());
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar.getId() == R.id.seek_stroke_width) {
				// Stores the chosen width as the default for curves drawn later.
				BezierTool.DEFAULT_STROKE_WIDTH = seekBar.getProgress() - 1;
            }
            else if (seekBar.getId() == R.id.seek_opacity) {
            }
		}
	};
	
	public void updateWidgets() {
		if (selected() != null) {
			BezierCurve curve = selected().mCurve;
			int width = (int) curve.mStrokeWidth + 1;
			// Clamps to the bar's maximum so a wider curve shows a full bar.
			mSeekWidth.setProgress(width > mSeekWidth.getMax() ? mSeekWidth.getMax() : width);
			mSeekOpacity.setProgress(mMode == MODE.FILL ? curve.getFillOpacity() : curve.getStrokeOpacity());
			EventBus.getDefault().post(new PaletteEvent(mMode == MODE.FILL ? curve.getFillPureColor() : curve.getStrokePureColor() ));
		}
		
		setEnabled(selected() != null);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// lid2 is shown when nothing is selected and hidden otherwise.
		findViewById(R.id.lid2).setVisibility(enabled ? GONE : VISIBLE); 
	}

	public void show() {
		setVisibility(VISIBLE);
	}
	
	public void hide() {
		setVisibility(GONE);
	}
}

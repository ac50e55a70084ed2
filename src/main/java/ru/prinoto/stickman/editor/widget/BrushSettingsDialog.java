/*
 * A titleless dialog that edits a copy of an EditView's drawing paint. Two seek bars set the
 * copy's stroke width and alpha, tapping the preview opens a colour picker, and every change
 * redraws the BrushPreview that draws the copy. Pressing OK copies the sample onto the original
 * paint, while cancel leaves the original untouched. The colour picker is not offered if the
 * EditView was in erase mode when the dialog was built.
 */
package ru.prinoto.stickman.editor.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;

import com.lansatro.animation.R;

import ru.prinoto.stickman.widgets.ColorPickerView;

public class BrushSettingsDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * The size bar's progress is offset by MIN_SIZE, so it runs from 0 to 60: progress 0 means
	 * width 3 and progress 60 means width 63.
	 */
	private static final int MIN_SIZE = 3;
	private static final int MAX_SIZE = 63;
	
	private SeekBar mSizeSeeker;
	private SeekBar mOpacitySeeker;
	private BrushPreview mBrushPreview;
	private Paint mSamplePaint; 
	private Paint mSrcPaint;
	private Button mOk;
	private Button mCancel;
	private boolean mIsEraser;
	
	public BrushSettingsDialog(Context context, EditView editView) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.brush_props);
		mBrushPreview = (BrushPreview) findViewById(R.id.brush_preview);
		mSizeSeeker = (SeekBar) findViewById(R.id.brush_size_seeker);
		mOpacitySeeker = (SeekBar) findViewById(R.id.brush_opacity_seeker);
		mOk = (Button) findViewById(R.id.brush_set_ok);
		mCancel = (Button) findViewById(R.id.brush_set_cancel);
		
		// The erase flag is read once here, so later changes to it on the EditView do not affect
		// this dialog.
		mIsEraser = editView.mErase;
		
		mSizeSeeker.setMax(MAX_SIZE - MIN_SIZE);
		mSizeSeeker.setOnSeekBarChangeListener(this);
		mOpacitySeeker.setOnSeekBarChangeListener(this);
		setPaint(editView.mDrawingPaint);
		
		mBrushPreview.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}
	
	public void setPaint(Paint paint) {
		// Edits go to a copy so the caller's paint stays unchanged until OK; mSrcPaint keeps the
		// original as the target of that final copy.
		mSamplePaint = new Paint(paint);
		mSrcPaint = paint;
		mBrushPreview.setPaint(mSamplePaint);
		// The float width is truncated before the offset is applied, so a width of 10.7 gives
		// progress 7.
		int width = (int) mSamplePaint.getStrokeWidth();
		mSizeSeeker.setProgress(width - MIN_SIZE);
		
		// The alpha value is used directly as the progress.
		mOpacitySeeker.setProgress(mSamplePaint.getAlpha());
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Both bars share this listener and are told apart by their view id.
		switch (seekBar.getId()) {
		case R.id.brush_size_seeker:
			mSamplePaint.setStrokeWidth(progress + MIN_SIZE);
			mBrushPreview.invalidate();
			break;
		case R.id.brush_opacity_seeker:
			mSamplePaint.setAlpha(progress);
			mBrushPreview.invalidate();
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.brush_preview:
			if (!mIsEraser) {
				askForColor();
			}
			break;
		case R.id.brush_set_cancel:
			cancel();
			break;
		case R.id.brush_set_ok:
			// Every setting of the sample, colour included, is copied onto the EditView's paint
			// before the dialog closes.
			mSrcPaint.set(mSamplePaint);
			cancel();
			break;
		}
		
	}
	
	private void askForColor() {
		// Opens a picker seeded with the sample's colour. OK applies the picked colour to the
		// sample only, and the negative button just closes the picker.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		final ColorPickerView colorPicker = new ColorPickerView(getContext());
		colorPicker.setColor(mSamplePaint.getColor());
		builder.setView(colorPicker)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSamplePaint.setColor(colorPicker.getColor());
						mBrushPreview.invalidate();
					}
				  })
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			  });
		
		final AlertDialog alert = builder.create();
		alert.show();
	}

}

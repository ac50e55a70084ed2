/*
 * Lets the user fit a picked image onto one edge of the figure and returns the result as a PNG
 * file path. onCreate reads the edge length and paddings from the extras, sizes the EdgeCropper to
 * match, and then opens the system image picker. onActivityResult loads the chosen image into the
 * cropper. The two seek bars and the cropper's own gestures keep each other in step through the
 * transform listener and onProgressChanged. Apply crops the image, writes it to a fixed file in
 * the utility directory and returns its path under the "bm" extra.
 */
package ru.prinoto.stickman.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.google.inject.internal.Preconditions;
import com.lansatro.animation.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor.widget.EdgeCropper;
import ru.prinoto.stickman.utils.BitmapUtils;
import ru.prinoto.stickman.utils.IOUtils;
import ru.prinoto.stickman.utils.ScrProps;
import ru.prinoto.stickman.widgets.AbstractCropper;

public class EdgeCropActivity extends RoboActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

	@InjectView(R.id.crop_face_cancel) private ImageButton mBack;
	@InjectView(R.id.crop_face_apply) private ImageButton mApply;
	@InjectView(R.id.face_cropper_widget) private EdgeCropper mCropper;
	@InjectView(R.id.face_scale) private SeekBar mScale;
	@InjectView(R.id.face_rotate) private SeekBar mRotate;
	public static final String XPAD = "xpad";
	public static final String YPAD = "ypad";
	public static final String LENGTH = "length";
	
	private Bitmap mBm;
	public static int PICK_IMG = 1;
	private int mWidth;
	private int mHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ScrProps.initialize(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edge_cropper);
		
		mCropper.setBackgroundColor(Color.WHITE);
		mApply.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mScale.setOnSeekBarChangeListener(this);
		mRotate.setOnSeekBarChangeListener(this);
		
		Bundle b = getIntent().getExtras();
		
		int length = b.getInt(LENGTH);
		int xpad = b.getInt(XPAD);
		int ypad = b.getInt(YPAD);
		
		mCropper.setSizes(length, xpad, ypad);
		
		// These match the bitmap size EditEdge builds for an edge, padding on both ends plus the
		// length by twice the vertical padding. For example, length 40 with both paddings 100
		// gives 240x200.
		mWidth = xpad * 2 + length;
		mHeight = ypad * 2;
		
		mCropper.setOnTransformListener(new AbstractCropper.OnTransformListener() {
			@Override
			public void onScale(float newScale) {
				// Inverse of the mapping in onProgressChanged: scale 1.0 gives progress 40, and
				// progress 40 gives (40+10)/50 = 1.0.
				mScale.setProgress((int) (newScale * 50 - 10));
			}

			@Override
			public void onRotate(float newRotate) {
				double rads = Math.toRadians(newRotate);
				rads = normalizeAngle(rads);
				// For example, 270 degrees normalizes to -90 degrees, which sets progress to 90.
				// Progress 180 means no rotation.
				mRotate.setProgress((int) Math.toDegrees(rads) + 180);
			}
		});
		
		final Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// The picker opens straight away, so the cropper has no image until onActivityResult runs.
		startActivityForResult(intent, PICK_IMG);
	}
	
	/**
	 * Проводит нормализацию вида mAngle $ in [-pi; +pi)
	 */
    private double normalizeAngle(double angle) {
	  	 // Only one 2π shift is applied, so the input must already be within one turn of the
	  	 // target range.
	  	 if (angle >= Math.PI){
	  		 angle -= Math.PI * 2;
	  	 }
	  	 else if (angle <= -Math.PI){
	  		 angle += Math.PI * 2;
	  	 } else {
	  		 Preconditions.checkState(angle >= -Math.PI && angle < Math.PI);
	  	 }
		 return angle;
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_face_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.crop_face_apply:
			
			Bitmap fbm = mCropper.crop();
			
			File f = new File(StickmanApp.UTIL_DIR, "~edge.png");
			FileOutputStream fos = null;
			try {
				// The finally block still closes the stream on the early return below.
				fos = new FileOutputStream(f);
				fbm.compress(Bitmap.CompressFormat.PNG, 100, fos);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A write failure is reported to the caller as a cancel and returns no path.
				setResult(RESULT_CANCELED);
				finish();
				return;
				
			} finally {
				IOUtils.closeQuietly(fos);
			}
			
			Intent kk = new Intent();
			kk.putExtra("bm", f.getAbsolutePath());
			setResult(RESULT_OK, kk);
			finish();
			
			break;

		default:
			break;
		}
		
		
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Changes made in code by the transform listener also call this method. Checking fromUser
		// keeps those changes from being sent back to the cropper.
		if (fromUser) {
			if (seekBar.getId() == R.id.face_rotate) {
				mCropper.rotate(progress - 180);
			} else {
				float scale = (float)(progress + 10) / 50.0f;
				mCropper.scale(scale);
			}
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK && requestCode == PICK_IMG) {
			Uri extUri = data.getData();
			getExternalBg(extUri);
			
			// If decoding fails, finish() runs without setResult, so the caller receives
			// RESULT_CANCELED.
			if (mBm != null) {
				mCropper.setImageBitmap(mBm);
			} else {
				finish();
			}
		}
	}
	
	private void getExternalBg(Uri extUri) {
		// The image is requested at twice the edge bitmap size, for example 480x400 for a 240x200
		// edge.
		mBm = BitmapUtils.getSafeOptimizedBitmap(this, extUri, mWidth * 2, mHeight * 2, true);
	}
	
	@Override
	protected void onDestroy() {
		// The bitmap belongs to this activity and is recycled here when the activity is destroyed.
		if (mBm != null) mBm.recycle();
		super.onDestroy();
	}

}

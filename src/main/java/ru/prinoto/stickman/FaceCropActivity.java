/*
 * Lets the user position a photo under a head mask and crop it into a face bitmap for the calling
 * activity. onCreate needs a current scene, an image Uri in the intent and a decodable bitmap, and
 * finishes early if any is missing. It then loads the image into the cropper and picks the mask
 * from the scene name in the "unitname" extra. The seek bars and the cropper's transform listener
 * convert values in both directions, so slider and gesture stay in step. Apply returns the cropped
 * bitmap in the "face" extra with RESULT_OK, and cancel returns RESULT_CANCELED.
 */
package ru.prinoto.stickman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.Analytics;
import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.UIUtils;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

import ru.prinoto.stickman.units.Face;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.widgets.AbstractCropper;
import ru.prinoto.stickman.widgets.FaceCropper2;

public class FaceCropActivity extends RoboActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

  @InjectView(R.id.face_cropper_widget) private FaceCropper2 mCropper;
  @InjectView(R.id.crop_face_apply) private ImageButton mApply;
  @InjectView(R.id.crop_face_cancel) private ImageButton mBack;
  @InjectView(R.id.face_scale) private SeekBar mScale;
  @InjectView(R.id.face_rotate) private SeekBar mRotate;
  
  private SceneManager mSceneManager = SceneManager.getInstance();
  private Scene mScene;
  private String mUnitname;
  
  private Bitmap mBm;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UIUtils.basicWindowSetup(this);
    setContentView(R.layout.face_cropper);

    mScene = mSceneManager.getCurrentScene();
    if (mScene == null) {
      finish();
      return;
    }
    
    mCropper.setBackgroundColor(Color.WHITE);
    mApply.setOnClickListener(this);
    mBack.setOnClickListener(this);
    mScale.setOnSeekBarChangeListener(this);
    mRotate.setOnSeekBarChangeListener(this);
    
    mBack.setVisibility(View.GONE);
    mScale.setVisibility(View.GONE);
    mRotate.setVisibility(View.GONE);
    
    Uri data = getIntent().getData();
    if (data == null) {
      finish();
      return;
    }
    
    mUnitname = getIntent().getStringExtra("unitname");

    
    mBm = BitmapUtils.getSafeOptimizedBitmap(this, data, false, true);
    if (mBm == null) {
      finish();
      return;
    }
    mCropper.setImageBitmap(mBm);
    mCropper.setOnTransformListener(new AbstractCropper.OnTransformListener() {      
      @Override
      public void onScale(float newScale) {
        // Inverse of the mapping in onProgressChanged: scale 1.0 gives progress 40, and (10 + 40)
        // / 50 gives 1.0 back. When the value changes, setProgress calls onProgressChanged, which
        // applies the same scale to the cropper again.
        mScale.setProgress((int)(50 * newScale - 10));
      }
      
      @Override
      public void onRotate(float newRotate) {
            double rads = Math.toRadians(newRotate);
            // normalize angle to (-PI..PI)
            rads = mCropper.normalizeAngle(rads);
            // The 180 offset turns the normalized angle into a non-negative slider value, and
            // onProgressChanged subtracts it again: 30 degrees becomes 210, and -90 becomes 90.
            mRotate.setProgress(180 + (int)Math.toDegrees(rads));
      }
    });

    if ("lansatro.pc".equals(Scene.extractSceneName(mUnitname))) {
      mCropper.setMaskId(R.drawable.headmask_pc);
    } else {
      mCropper.setMaskId(R.drawable.headmask);
    }
   
  }
  
  /**
   * Turns the bitmap a quarter turn and shrinks it to three quarters. It then stores the result as
   * a scene face and points the unit named mUnitname at it, so that unit must exist in the current
   * frame.
   */
  private void makeFace(Bitmap bm) {
    Matrix m = new Matrix();
    m.setRotate(90);
    m.postScale(0.75f, 0.75f);
    Bitmap bitmap = Bitmap.createBitmap(bm , 0, 0, bm.getWidth(), bm.getHeight(), m, true);
    Unit unit = mScene.currentFrame().findUnitByExactName(mUnitname);
    Face face = mScene.addFace(bitmap);
    unit.mFaceId = face.mId;
    unit.calculateBoundingBox();
  }

  @Override
  public void onClick(View arg0) {
    switch (arg0.getId()) {
    case R.id.crop_face_apply:
      Bitmap fbm = mCropper.crop();
      Intent id = new Intent();
      id.putExtra("face", fbm);
      setResult(Activity.RESULT_OK, id);
      
      if (mBm != null) 
        mBm.recycle();

      finish();
      
      break;
    case R.id.crop_face_cancel:
      setResult(Activity.RESULT_CANCELED);
      finish();
      break;
    }
  }
  
  @Override
  public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
    if (arg0.getId() == R.id.face_rotate) {
      mCropper.rotate(progress - 180);
    } else {
      // Progress 0 gives a scale of 0.2 and each step adds 0.02, so progress 40 is scale 1.0.
      float val = (10 + progress) / 50.0f;
      mCropper.scale(val);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar arg0) {}

  @Override
  public void onStopTrackingTouch(SeekBar arg0) {}
  
  @Override
  protected void onDestroy() {
    if (mBm != null) 
      mBm.recycle();
    
    super.onDestroy();
  }
  

  @Override
  protected void onStart() {
    super.onStart();
    // The analytics session covers the time the activity is started and is closed in onStop.
    Analytics.startSession(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    Analytics.endSession(this);
  }

}

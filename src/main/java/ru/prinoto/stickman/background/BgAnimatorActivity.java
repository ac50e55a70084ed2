/*
 * Lets the user place a background picture on the current scene and move, scale or rotate it frame
 * by frame. onCreate takes the scene from the injected SceneManager and loads the bitmap named by
 * the launching intent through setupBitmap. It then wires that scene into a StickmanView, a
 * BgMovingView and a SeekFramesBar. A finished gesture reaches onFinish, which copies the final
 * PictureMove onto every later frame while the apply-to-all flag is set, and seeking redraws the
 * picture from the current frame's stored move. The flag is kept in default shared preferences,
 * and the buttons step frames, reset moves, reopen BackgroundChooser or finish with RESULT_OK.
 */
package ru.prinoto.stickman.background;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.lansatro.animation.R;

import java.io.IOException;
import java.io.InputStream;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

import ru.prinoto.stickman.BackgroundChooser;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.units.Background;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.utils.BitmapUtils;
import ru.prinoto.stickman.utils.SVGUtils;
import ru.prinoto.stickman.utils.UIUtils;
import ru.prinoto.stickman.utils.ZipUtils;
import ru.prinoto.stickman.widgets.SeekFramesBar;
import ru.prinoto.stickman.widgets.StickmanView;

/**
 * Activity
 * used to apply background image to the scene
 * and move the picture
 * from frame to frame
 * 
 * A move may be applied to the current frame only, or to
 * all following frames as well
 *
 */
public class BgAnimatorActivity extends RoboFragmentActivity implements View.OnClickListener {
			
	@InjectView(R.id.bg_animator)
	private BgMovingView mBgView;
	
	@InjectView(R.id.scene_view)
	public StickmanView mStickmanView;
	
	@InjectView(R.id.frame_seekbar)
	private SeekFramesBar mSeekBar;
	
	@InjectView(R.id.bg_choose_fill)
	private CheckBox mToAllFrames;
	
	@InjectView(R.id.bg_choose_reset)
	private Button mReset;
	
	@InjectView(R.id.btn_fwd)
	private ImageButton mNextFrame;
	
	@InjectView(R.id.btn_back)
	private ImageButton mPrevFrame;
	
	@InjectView(R.id.bg_choose_another)
	private Button mChooseAnother;
	
	@InjectView(R.id.apply)
	private ImageButton mApply;

    @InjectView(R.id.seekbar_margin)
    private LinearLayout mSeekbarLayout;
	
	@Inject
	private SceneManager mSceneManager;
	
	/**
	 * Intent extra keys that pick the background source in setupBitmap; they are checked in the
	 * order embedded, custom, usermade, and the first one present wins.
	 */
	public static final String EXTRA_EMBEDDED = "embedded";
	public static final String EXTRA_CUSTOM = "ext";
	public static final String EXTRA_USERMADE = "usermade";
	
	/**
	 * Mirrors the checkbox; while true, a finished gesture is copied to every frame after the
	 * current one. It is overwritten from preferences at the end of onCreate.
	 */
	private boolean mApplyToAllFrames = true;
	
	private Scene mCurrentScene;
	
	/**
	 * Passed unchanged to both the stickman view and the background view as their default
	 * multiplier; nothing in this class changes it.
	 */
	private float mMultiplier = 1;

	private static final String PREF_NEXT_FRAMES = "bg_apply_to_next";
    private SharedPreferences mPrefs;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.basicWindowSetup(this);
		setContentView(R.layout.bg_animator);
		
		// Without a current scene there is nothing to edit, so the activity closes at once.
		mCurrentScene = mSceneManager.getCurrentScene();

        if ( mCurrentScene == null ) {
            finish();
            return;
        }


        // A bitmap that could not be loaded also closes the activity, before any view is set up.
        if (!setupBitmap()) {
            finish();
            return;
        }

        // The stickman view does not draw the background itself, because BgMovingView draws the
        // moving picture; bounds and the bound frame are drawn instead.
        mStickmanView.mDrawBackground = false;
        mStickmanView.mDrawBound = true;
        mStickmanView.mDrawBoundFrame = true;

        mStickmanView.mDefaultMultiplier = mMultiplier;
        mStickmanView.setPreviewMode(true);
        mStickmanView.setScene(mCurrentScene);
        mSeekBar.setScene(mCurrentScene);

        // BgMovingView gets the same scene and multiplier as the stickman view, and its constant
        // offsets are copied from the stickman view after setPreviewMode and setScene have been
        // called on it.
        mBgView.mScene = mCurrentScene;
        mBgView.mStickmanView = mStickmanView;
        mBgView.mDefaultMultiplier = mMultiplier;
        mBgView.mConstantXOffset = mStickmanView.mConstantXOffset;
        mBgView.mConstantYOffset = mStickmanView.mConstantYOffset;


        mBgView.setOnTransformListener(new PictureMoverView.OnTransformListener() {

            @Override
            public void onScale(float newScale) {
            }

            @Override
            public void onRotate(float newRotate) {
            }

            @Override
            public void onMove(float[] newTranslate) {
            }

            @Override
            public void onStart() {
                // At gesture start the seek bar highlights the frames that will be affected, from
                // the current index to the end.
                if (mApplyToAllFrames) {
                    mSeekBar.highlightToEnd(mCurrentScene.getCurrentIndex());
                }
            }

            @Override
            public void onFinish(PictureMove last) {
                // The highlight is cleared first. With apply-to-all on, the move is written into
                // each later frame with set: with 5 frames and current index 1, frames 2, 3 and 4
                // receive it, while this loop leaves the current and earlier frames alone.
                mSeekBar.highlightRange(null);

                if (mApplyToAllFrames) {
                    for (int i = mCurrentScene.getCurrentIndex() + 1; i < mCurrentScene.getFramesNumber(); i++) {
                        mCurrentScene.getFrameByIndex(i).mBgMove.set(last);
                    }
                }
            }
        });

        mSeekBar.updateFrames();

        mSeekBar.setOnSeekListener(new SeekFramesBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekFramesBar seekBar, int newIndex,
                                          boolean fromTouch) {
                // Only touch-driven changes switch the scene's frame; changes from code still
                // refresh the picture below from whichever frame is current.
                if (fromTouch) {
                    int oldIndex = mCurrentScene.getCurrentIndex();
                    mCurrentScene.setFrame(newIndex);
                    mStickmanView.onFrameChanged(oldIndex, newIndex);
                }

                // The picture's matrix is rebuilt from the move stored on the current frame, so
                // each frame shows its own position.
                PictureMove mfr = mCurrentScene.currentFrame().mBgMove;
                mBgView.updateMatrix(mfr);
                mBgView.invalidate();
            }

        });

        mToAllFrames.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mApplyToAllFrames = isChecked;
                // Each toggle is saved with commit, which writes synchronously.
                mPrefs.edit().putBoolean(PREF_NEXT_FRAMES, mApplyToAllFrames).commit();
            }
        });

        mNextFrame.setOnClickListener(this);
        mPrevFrame.setOnClickListener(this);
        mChooseAnother.setOnClickListener(this);
        mReset.setOnClickListener(this);
        mApply.setOnClickListener(this);

        mSeekbarLayout.setBackgroundColor(Color.parseColor("#aaeeeeee"));

        // The preferences are loaded before setChecked because setChecked fires the listener above
        // whenever the stored value differs from the box, and that listener writes through mPrefs;
        // when nothing is stored the default is true.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mToAllFrames.setChecked(mPrefs.getBoolean(PREF_NEXT_FRAMES, true));

	}
	
	/**
	 * Loads the bitmap chosen by the intent and installs it on the scene, returning false when no
	 * bitmap results. With no extras the scene keeps its current background and moves. A newly
	 * loaded picture replaces the background, clears every frame's move and rewinds the scene to
	 * its first frame.
	 */
	private boolean setupBitmap() {
		Bitmap bm = null;
		boolean loadNewBg = true;
		Bundle data = getIntent().getExtras();

		// The scene size in pixels is the target size for rasterizing or scaling the picture.
		int width = mCurrentScene.mSize.w;
		int height = mCurrentScene.mSize.h;
		
		if ( data == null ) {
			bm = mCurrentScene.getBg().getBm();
			loadNewBg = false;
		}  else if ( data.containsKey(EXTRA_EMBEDDED) ) {

            String bgString = data.getString(EXTRA_EMBEDDED);
			Background bg = new Background(bgString);
			// Background types not listed here leave bm null, so setupBitmap returns false.
			switch ( bg.getType() ) {
				case BG_EMBEDDED:
					String sceneName = Scene.extractSceneName(bgString);
					String ownName = Scene.extractOwnName(bgString);
					
					// Backgrounds from the "common" set are SVG files rasterized to the scene
					// size; other embedded ones are PNG assets under their own path.
					if ( "common".equals(sceneName) ) { 
						String path = Background.makePathToOwn(sceneName, ownName) + "/bg.svg";
						bm = getEmbeddedSvgBg(path, width, height);
					} else {
						String path = Background.makePathToOwn(sceneName, ownName) + "/bg.png";
						bm = getEmbeddedPngBg(path, width, height);
					}

					break;
				case BG_EXTERNAL:
					String epath = Background.prepareExternalPackBg(bgString);
					bm = getExternalPngBg(epath, width, height);
					break;
			}
			
		} else if ( data.containsKey(EXTRA_CUSTOM) ) {
			// A custom picture is read from the intent's data URI, not from the extra's value.
			final Uri ext = getIntent().getData();
			bm = fromAlbums(ext, width, height);
		} else if (data.containsKey(EXTRA_USERMADE)) {
            String bgString = data.getString(EXTRA_USERMADE);
            String bgPath = Background.makePathToUsermade(Scene.extractOwnName(bgString));
            // An IOException is only logged; bm stays null and the activity finishes.
            try {
                bm = ZipUtils.getBitmap(bgPath, "bg.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		if ( bm == null ) {
			return false;
		}
		
		if ( loadNewBg ) {
			mCurrentScene.setBackground(new Background(bm));
			mCurrentScene.resetBackgroundMoves();
			mCurrentScene.ffToStart();
		} 
		
		return true;
	}
	
	/**
	 * Custom and external pictures are decoded as RGB_565, which stores two bytes per pixel and
	 * has no alpha channel.
	 */
	private Bitmap fromAlbums(Uri extUri,int w,int h) {
		return BitmapUtils.getReasonableBitmap(extUri, w, h, Bitmap.Config.RGB_565);
	}
	
	private Bitmap getExternalPngBg(String path, int width, int height) {
		return BitmapUtils.getReasonableBitmap(path, width, height, Bitmap.Config.RGB_565);
	}
	
	/**
	 * Returns null when rasterizing throws, which makes setupBitmap fail.
	 */
	private Bitmap getEmbeddedSvgBg(String assetPath, int sceneWidth, int sceneHeight) {
		Bitmap bm = null;
		try {
			bm = SVGUtils.rasterSVG(sceneWidth, sceneHeight, assetPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bm;
	}
	
	/**
	 * Decodes the asset at its stored size, since width and height are not used here; returns null
	 * on any exception.
	 */
	private Bitmap getEmbeddedPngBg(String path, int width, int height) {
		Bitmap bm = null;
		try {
			InputStream is = getAssets().open(path);
			bm = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_fwd:
			// Forward on the last frame appends a new one. If addFrame succeeds, the seek bar
			// recounts frames and the stickman view is told of a change from the previous index to
			// the new current one.
			if ( mCurrentScene.isEnd() ) {
				if (mCurrentScene.addFrame()) {
                    mSeekBar.updateFrames();

                    int index = mCurrentScene.getCurrentIndex();
                    mStickmanView.onFrameChanged(index - 1, index);
                }

			} else {
				int oldFrame = mCurrentScene.getCurrentIndex();
				mCurrentScene.showNext();
				mStickmanView.onFrameChanged(oldFrame, mCurrentScene.getCurrentIndex());
			}
			
			break;
		case R.id.btn_back:
			int oldFrame = mCurrentScene.getCurrentIndex();
			// showPrevious reports whether the frame changed, so nothing is notified on the first
			// frame.
			if ( mCurrentScene.showPrevious() ) {
				mStickmanView.onFrameChanged(oldFrame, mCurrentScene.getCurrentIndex());
			}
			break;
		case R.id.bg_choose_another:
            Intent intent = new Intent(this, BackgroundChooser.class);
            // CLEAR_TOP brings an existing BackgroundChooser to the front and drops the activities
            // above it, and this one then finishes.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
			finish();
			break;
		case R.id.bg_choose_reset:
			// Reset clears the moves of all frames and rewinds to the start, the same steps
			// setupBitmap takes for a new picture.
			mCurrentScene.resetBackgroundMoves();
			mCurrentScene.ffToStart();
			break;
		case R.id.apply:
			// RESULT_OK tells the caller that the background changes are accepted.
			setResult(RESULT_OK);
			finish();
			break;
		}
		
		mSeekBar.refresh();
		mSeekBar.invalidate();
	
	}

}

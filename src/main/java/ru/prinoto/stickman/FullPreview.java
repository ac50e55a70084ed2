/*
 * Plays a full-screen preview of one scene and, when playback ends, offers share and add-music
 * actions. onCreate picks the scene: a content URI copied to a file, a saved scene by name, a file
 * path, or else the SceneManager's current scene. A missing scene or one with fewer than two
 * frames ends the activity; otherwise the scene goes to the PreviewWidget and preparePreviewAsync
 * starts. When preparation finishes, play() starts video and audio, and the widget reports back
 * through a Handler whose messages show progress, start playback or reveal the actions. onStop
 * cancels a running preparation and onStart restarts it.
 */
package ru.prinoto.stickman;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatro.animation.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.inject.Inject;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

import ru.prinoto.stickman.audio.SoundMakerActivity;
import ru.prinoto.stickman.share.ShareFragment;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.utils.AdsUtils;
import ru.prinoto.stickman.utils.Analytics;
import ru.prinoto.stickman.utils.IOUtils;
import ru.prinoto.stickman.utils.ScrProps;
import ru.prinoto.stickman.utils.UIUtils;
import ru.prinoto.stickman.widgets.PreviewWidget;

/**
 * Preview of the scene, with share and add music actions after playback.
 */
public class FullPreview extends RoboFragmentActivity {
	
	/**
	 * Renders and plays the scene, and receives the Handler built in onCreate.
	 */
	@InjectView(R.id.scene_preview)
	protected PreviewWidget mPreviewWidget;
	
	/**
	 * Serves both as the status label (preparing text and percentage) and as the replay button;
	 * its tag stays null until preparation succeeds, so earlier taps do nothing.
	 */
	@InjectView(R.id.tap_replay)
	private TextView mTap;
	
	/**
	 * Shown when playback finishes and hidden again by play().
	 */
	@InjectView(R.id.tap_n_ad)
	private LinearLayout mTapNAd;
	
	@InjectView(R.id.preview_next_action)
	private Button mShare;
	
	/**
	 * Not injected: only some layouts contain preview_add_music, so this stays null when the view
	 * is absent, and every use checks for null.
	 */
	private Button mAddMusic;
	
	/**
	 * SceneManager is bound as an eager singleton in RoboguiceModule, so the current scene set
	 * here is shared with the rest of the app.
	 */
	@Inject
	protected SceneManager mSceneManager;
	
	// ad fragment
	private AdmobFragment mAdFragment;
	
	/**
	 * Latest preparation task; each preparePreviewAsync call replaces it, and onStop cancels it
	 * while it is running.
	 */
	private AsyncTask<Void, Void, Boolean> mTask;
	// clear the current scene onDestroy
	private boolean mPreviewSaved = false;
	
	/**
	 * When true, the end of playback closes the activity instead of showing the actions; it is
	 * read from EXTRA_AUTOEXIT near the end of onCreate, before any playback message can arrive.
	 */
	private boolean mAutoExit = false;
	
	// load a scene from file
	public static final String ACTION_FULL_PATH	 = "ru.prinoto.stickman.PREVIEW_FULL_PATH";
	
	/**
	 * Absolute path of a scene file; readFromUri also writes this extra, so URI input is loaded by
	 * the same branch.
	 */
	public static final String EXTRA_FULL_PATH	 = "full_path";
	
	/**
	 * Name passed to SceneManager.loadSavedScene; it is checked before EXTRA_FULL_PATH, so it wins
	 * when both are present.
	 */
	public static final String EXTRA_PREVIEW_SAVED = "preview_saved";
	public static final String EXTRA_AUTOEXIT = "autoexit";
	
	private static final String TAG = "FullPreview";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ScrProps.initialize(this);
        UIUtils.basicWindowSetup(this);
        
        // The data URI is handled first because readFromUri turns it into an EXTRA_FULL_PATH
        // extra, which the branch below then loads.
        if(getIntent().getData() != null) {
        	Uri uri = getIntent().getData();
        	readFromUri(uri);
        } 
        
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_PREVIEW_SAVED)) {
        	String name = getIntent().getStringExtra(EXTRA_PREVIEW_SAVED);
        	mSceneManager.setCurrentScene(mSceneManager.loadSavedScene(name));
        	// Both loading branches set this, so onDestroy clears the scene that was made current
        	// here.
        	mPreviewSaved = true;
        	
        } else if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_FULL_PATH)) {
        	String path = getIntent().getStringExtra(EXTRA_FULL_PATH);
        	// A null result means the file could not be loaded, and the activity closes without
        	// showing anything.
        	Scene s = mSceneManager.loadFromPath(path);
        	if(s != null) {
        		mSceneManager.setCurrentScene(s);
        	} else {
        		finish();
        		return;
        	}
        	
        	mPreviewSaved = true;
        }
        
        Scene current = mSceneManager.getCurrentScene();
        // Playback needs at least two frames.
        if(current == null || current.getFramesNumber() < 2) {
        	finish();
        	return;
        }
        
        // The ad layout is tried first; any failure, such as a null or wrongly typed ad fragment,
        // falls back to the ad-free layout with mAdFragment null, which later code checks before
        // touching ads.
        try {
            setContentView(R.layout.preview);
            mAdFragment = (AdmobFragment) getSupportFragmentManager().findFragmentById(R.id.ad_fragment);
            mAdFragment.setRetainInstance(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            setContentView(R.layout.preview_no_ad);
            mAdFragment = null;
        }
        
        mTap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTap.getTag() != null)
					play();
			}
		});
        
        // The actions stay hidden until the Handler reports the end of playback.
        mShare.setVisibility(View.GONE);
        View am = findViewById(R.id.preview_add_music);
        if (am != null) {
        	mAddMusic = (Button) am;
        	mAddMusic.setVisibility(View.GONE);
        }
        
        
        // Created on the UI thread, so the widget's messages are handled there and may touch
        // views.
        Handler h = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// playback finished
					if (mAutoExit) {
						finish();
					} else {
						mTapNAd.setVisibility(View.VISIBLE);
						mShare.setVisibility(View.VISIBLE);
						if (mAddMusic != null)
							mAddMusic.setVisibility(View.VISIBLE);
					}
					break;
				// Progress comes as arg1 done out of arg2 total, e.g. arg1 3 and arg2 12 give
				// 3*100/12 = 25 percent; multiplying before the integer division keeps precision,
				// and arg2 must be non-zero.
				case 101:
					// preparation progress
					int val = msg.arg1 * 100 / msg.arg2;
					mTap.setText(getString(R.string.preparing) + " " + val + "%");
					break;
				// Starts playback when the widget asks, bypassing play(), so the tap label and
				// actions keep their visibility.
				case 2:
					// start playback
					mPreviewWidget.playVideoAudio();
					break;
				default:
					break;
				}
				return true;
			}
		});
        
        mPreviewWidget.setHandler(h);

        Scene ret = null;
		mPreviewWidget.setScene(ret != null ? ret: current);
		// The viewport is sized and the scene fitted before preparation; onPostExecute repeats
		// both once preparation is done.
		mPreviewWidget.updateViewportProps();
        mPreviewWidget.fitSceneIntoScreen();
        preparePreviewAsync();
        
        mShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Each tap creates a new ShareFragment that replaces whatever preview_share_cont
				// holds.
				ShareFragment shareFrag = new ShareFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.preview_share_cont, shareFrag).commit();
			}
		});
    	
    	if (mAddMusic != null) {
	        mAddMusic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Analytics.event("ui", "audio_from_preview", "");
					Intent i = new Intent(FullPreview.this, SoundMakerActivity.class);
					startActivity(i);
					// The preview closes once SoundMakerActivity has been started.
					FullPreview.this.finish();
				}
			});
    	}
        
        mAutoExit = getIntent().getBooleanExtra(EXTRA_AUTOEXIT, false) ;
        // Ads are hidden when AdsUtils.hideAds() says so or in auto-exit mode; nothing is done
        // when the ad-free layout is in use.
        if (mAdFragment != null && (AdsUtils.hideAds() || mAutoExit)) {
        	FragmentManager fm = getSupportFragmentManager();
    		fm.beginTransaction().hide(mAdFragment).commit();
        }
	}
	
	/**
	 * Copies the URI's content into StickmanApp.UTIL_DIR under a random int plus .ats, e.g.
	 * -1234567.ats, deleting any file of that name first. The path extra is set only after the
	 * copy completes; a failed open or copy logs the error and calls finish().
	 */
	private void readFromUri(Uri uri) {
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			File tempFile = new File(StickmanApp.UTIL_DIR, new Random().nextInt() + ".ats"); 
			tempFile.delete();
			tempFile.createNewFile();
			IOUtils.copyLarge(is, new FileOutputStream(tempFile));
			// from here on it is loaded like a full path extra
			getIntent().putExtra(EXTRA_FULL_PATH, tempFile.getAbsolutePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.startSession(this);
		// restart a preparation that was cancelled in onStop
		if (mTask != null && mTask.isCancelled())
			preparePreviewAsync();
		// reload ad
        if (mAdFragment != null && !AdsUtils.hideAds() && ((System.currentTimeMillis() - AdmobFragment.mLastLoaded) / 1000) > 60) {
        	// mLastLoaded is static, so the 60-second limit is shared by all instances; whole
        	// seconds are compared, so 60999 ms counts as 60 and skips the refresh, while 61000 ms
        	// refreshes.
        	AdmobFragment.mLastLoaded = System.currentTimeMillis();
        	mAdFragment.refresh();
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Analytics.endSession(this);
		// Only a RUNNING task is cancelled (with interruption), and onStart then sees isCancelled
		// and starts a new preparation; a finished task is left alone.
		if (mTask != null)
			if (mTask.getStatus() == AsyncTask.Status.RUNNING)
				mTask.cancel(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops whenever the activity leaves the foreground; a tap on mTap starts it
		// again.
		mPreviewWidget.stop();
	}
	
	
	/**
	 * Prepares a non-movie scene off the UI thread through preparePreview(null), and a null result
	 * ends the activity; movie scenes skip that step. On success the replay tag is set and
	 * playback starts.
	 */
	private void preparePreviewAsync() {
		mTask = new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
					
				if (!mPreviewWidget.getScene().isMovie()) {
					Scene s = mPreviewWidget.preparePreview(null);
					if (s == null)
						return false;
				}

				// Switches the label to the audio stage before doInBackground returns.
				publishProgress((Void)null);
				return true;
			}
			
			@Override
			protected void onPreExecute() {
				mTap.setText(R.string.preparing);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (!result) {
					finish();
				} else {
					// Marks preparation as done, so mTap clicks now call play().
					mTap.setTag(true);
					mTap.setText(R.string.tap_to_replay);
	        		mPreviewWidget.updateViewportProps();
	    	        mPreviewWidget.fitSceneIntoScreen();
					play();
				}
			}
			
			@Override
			protected void onProgressUpdate(Void... values) {
				mTap.setText(R.string.preparing_audio);
			}
		};
		mTask.execute();
	}
    
    /**
     * Hides the tap label and the actions before starting playback; the Handler shows them again
     * when playback finishes.
     */
    public void play() {
        mTapNAd.setVisibility(View.GONE);
        mShare.setVisibility(View.GONE);
        if (mAddMusic != null)
        	mAddMusic.setVisibility(View.GONE);
        mPreviewWidget.playVideoAudio();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a scene loaded by this activity is cleared; a scene made current elsewhere stays
		// untouched.
		if (mPreviewSaved)
			mSceneManager.setCurrentScene(null);
	}
	
	/**
	 * Does not call super, so no activity or fragment state is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// no state is saved
	}



}

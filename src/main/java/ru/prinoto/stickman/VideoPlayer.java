/*
 * Plays a local video file whose path arrives in the FILE_TO_PLAY intent extra, and once playback
 * completes shows a control row whose share button offers the file to other apps. onCreate stores
 * the path in mFilename, which share() and processVk() reuse to build file URIs; with no path the
 * activity closes before any view setup. Sharing first asks the media scanner to index the file,
 * then opens a chooser for ACTION_SEND. The VK path initializes the SDK and either starts
 * authorization or passes the file to processVideo; authorization results come back through
 * onActivityResult.
 */
package ru.prinoto.stickman;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.Analytics;
import com.lansatro.commons.utils.UIUtils;

import java.io.File;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

import ru.prinoto.stickman.social.vk.VKAccessToken;
import ru.prinoto.stickman.social.vk.VKSdk;
import ru.prinoto.stickman.social.vk.VKSdkListener;
import ru.prinoto.stickman.social.vk.VKUIHelper;
import ru.prinoto.stickman.social.vk.api.VKError;
import ru.prinoto.stickman.social.vk.dialogs.VKCaptchaDialog;

public class VideoPlayer extends RoboActivity implements View.OnClickListener {

	/**
	 * Intent extra holding the file path; onCreate closes the activity when it is missing or
	 * empty.
	 */
	public static final String FILE_TO_PLAY = "play";

	public static final String FILE_URI_TO_PLAY = "play_uri";

	@InjectView(R.id.video_view)
	private VideoView mVideoView;

	@InjectView(R.id.video_controls)
	private LinearLayout mControls;

	@InjectView(R.id.video_share)
	private Button mShare;

	/**
	 * Set once in onCreate and read again by share() and processVk() to build file URIs.
	 */
	private String mFilename;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UIUtils.basicWindowSetup(this);

		setContentView(R.layout.videoview);

		mFilename = getIntent().getStringExtra(FILE_TO_PLAY);
		if (TextUtils.isEmpty(mFilename)) {
			finish();
			return;
		}

		// The controls stay hidden while the video plays and appear only from the completion
		// listener below.
		mControls.setVisibility(View.GONE);

		// Setup video control view
		mVideoView.setVideoURI(Uri.fromFile(new File(mFilename)));
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		mVideoView.start();

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mControls.setVisibility(View.VISIBLE);
			}
		});

		mShare.setOnClickListener(this);

		Analytics.event("share", "video_player", "view");

	}

	@Override
	public void onClick(View v) {
		// Only the share button is registered with this listener, so any other id does nothing.
		if (v.getId() == R.id.video_share) {
			share();
		}
	}

	private void share() {
		Uri videoFileUri = Uri.fromFile(new File(mFilename));

		Analytics.event("share", "video_player", "share");

		// The scan broadcast asks the system media scanner to index the file before it is offered
		// to other apps.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, videoFileUri));
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("video/mp4");
		intent.putExtra(Intent.EXTRA_STREAM, videoFileUri);

		try {
			// The chooser lets the user pick a target each time; if no app accepts video/mp4 the
			// exception is caught and a short toast is shown instead.
			startActivity(Intent.createChooser(intent, "Upload video via:"));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(VideoPlayer.this, "cannot share", Toast.LENGTH_SHORT).show();
		}
	}

	private void processVk() {
		String[] myScope = new String[] { "friends", "wall", "photos", "" };
		VKUIHelper.onCreate(this);
		// Of the listener callbacks only the captcha one acts, by showing a dialog for the error;
		// token and access events are ignored.
		VKSdk.initialize(new VKSdkListener() {

			@Override
			public void onTokenExpired(VKAccessToken expiredToken) {
			}

			@Override
			public void onReceiveNewToken(VKAccessToken newToken) {
			}

			@Override
			public void onRenewAccessToken(VKAccessToken token) {
			}

			@Override
			public void onAcceptUserToken(VKAccessToken token) {
			}

			@Override
			public void onAccessDenied(VKError authorizationError) {
			}

			@Override
			public void onCaptchaError(VKError captchaError) {
				new VKCaptchaDialog(captchaError).show();
			}
		}, VKSdk.ID);
		// If no stored session can be resumed, authorization is started and the method returns
		// without calling processVideo.
		if (!VKSdk.wakeUpSession()) {
			VKSdk.authorize(myScope, true, false);
			return;
		} else {
			processVideo(mFilename);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// VK authorization result
		if (requestCode == 61992) {
			// Only results carrying this request code are forwarded to VKUIHelper; all others are
			// dropped.
			VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	private void processVideo(String keyFile) {
	}
}

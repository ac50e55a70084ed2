/*
 * Dialog fragment promoting another app. It plays a bundled video in a loop and shows
 * HTML-formatted text from a string resource; the download button logs an analytics event and
 * hands off to EnvUtils.installRigid.
 */
package ru.prinoto.stickman;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.Analytics;
import com.lansatro.commons.utils.EnvUtils;

public class RigidAd extends DialogFragment {
  private View mRoot;
  private TextView mText;
  private ImageButton mDownload;
  private VideoView mVideo;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout is inflated without a parent, so layout params from the dialog container are not
    // applied to the root view.
    mRoot = inflater.inflate(R.layout.rigid_ad, null);
    return mRoot;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    mText = (TextView) mRoot.findViewById(R.id.rigid_text);
    mDownload = (ImageButton) mRoot.findViewById(R.id.rigid_dl);
    mVideo = (VideoView) mRoot.findViewById(R.id.rigid_vid);
    
    // The video is addressed by a fixed numeric resource id inside an android.resource Uri for
    // this package, so the number must match the id of the packaged video.
    String vpath = "android.resource://" +getActivity().getPackageName()+ "/2131165186";
    mVideo.setVideoURI(Uri.parse(vpath));
    mVideo.start();
    // loop the promo video
    mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        mVideo.start();
      }
    });

    // Html.fromHtml renders the markup stored in the ad_rigid string instead of showing it as raw
    // text.
    mText.setText(Html.fromHtml(getString(R.string.ad_rigid)));
    
    mDownload.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View view) {
        Analytics.event("ads", "rigid_ad_market", "");
        EnvUtils.installRigid(getActivity());
      }
    });
  }

}

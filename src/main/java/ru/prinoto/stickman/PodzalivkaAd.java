/*
 * Dialog fragment that inflates podzalivka_ad, removes the dialog title and shows an
 * HTML-formatted string. Its download button logs an analytics event and calls
 * EnvUtils.installPodzalivka with the host activity.
 */
package ru.prinoto.stickman;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.animation.R;

import ru.prinoto.stickman.utils.Analytics;
import ru.prinoto.stickman.utils.EnvUtils;

public class PodzalivkaAd extends DialogFragment {

	private View mRoot;
	
	private TextView mText;
	
	private ImageButton mDownload;
	
	private ImageView mScr;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params are not applied; the root is kept
		// for the lookups in onViewCreated.
		mRoot = inflater.inflate(R.layout.podzalivka_ad, null);
		return mRoot;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// getDialog() is non-null only while the fragment is shown as a dialog.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		mText = (TextView) mRoot.findViewById(R.id.podzalivka_text);
		mDownload = (ImageButton) mRoot.findViewById(R.id.podzalivka_dl);
		mScr = (ImageView) mRoot.findViewById(R.id.podzalivka_scr);
		
		mText.setText(Html.fromHtml(getString(R.string.ad_podzalivka)));
		mDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Analytics.event("ads", "podzalivka_ad_market", "");
				EnvUtils.installPodzalivka(getActivity());
			}
		});
	}

}

/*
 * Abstract landing fragment that handles clicks on its load, editor and settings buttons itself,
 * starting SavedChooser, Adminka or Settings. It also pushes the controls down by a quarter of the
 * header image's height. Subclasses supply the layout, which must hold the injected ids and put
 * landing_controls inside a RelativeLayout.
 */
package ru.prinoto.stickman;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lansatro.animation.R;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import ru.prinoto.stickman.utils.Analytics;
import ru.prinoto.stickman.widgets.NewSceneChooser;

public abstract class LandingFragmentAbstract extends RoboFragment implements View.OnClickListener {

	protected View mRoot;
	
	@InjectView(R.id.land_new)
	protected NewSceneChooser mChooser;
	
	@InjectView(R.id.home_load)
	protected Button mLoad;
	
	@InjectView(R.id.home_editor)
	protected Button mEditor;
	
	@InjectView(R.id.home_settings)
	protected Button mSettings;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLoad.setOnClickListener(this);
        mSettings.setOnClickListener(this);
        mEditor.setOnClickListener(this);
        mRoot = view;

        // The header bitmap is decoded only to read its height: the controls get a top margin of a
        // quarter of it, e.g. 400 px gives 100, plus a right margin of 10.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.header_head);
        
        View controls = mRoot.findViewById(R.id.landing_controls);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controls.getLayoutParams();
        params.setMargins(0, bm.getHeight() / 4, 10, 0);
	}

	@Override
	public void onClick(View view) {
		// Ids other than the three buttons match no case, and the empty Intent goes unused.
		Intent i = new Intent();
		switch (view.getId()) {
		case R.id.home_load:
			Analytics.event("ui2", "home_load", "");
			i.setClass(getActivity(), SavedChooser.class);
			startActivity(i);
			break;
		case R.id.home_editor:
			i.setClass(getActivity(), Adminka.class);
			startActivity(i);
			break;
		case R.id.home_settings:
			i.setClass(getActivity(), Settings.class);
			startActivity(i);
			break;
		}
	}
}

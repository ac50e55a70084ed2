/*
 * Builds the landing screen: a three-page pager with a tab indicator bound to it, where page 0
 * holds a scene chooser and every other page a saved-scene chooser. The adapter stores the
 * fragments it creates or restores in the activity's fields. Context menus raised on list rows
 * carry the row's position as the group id, and a chosen item turns that position back into a
 * scene name on the saved chooser, which then opens, deletes or shares it.
 */
package ru.prinoto.stickman;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.UIUtils;

import roboguice.activity.RoboFragmentActivity;

import ru.prinoto.stickman.tabs.TabPageIndicator;

public class TabLandingActivity extends RoboFragmentActivity {
	
	private SavedChooserFragment mSavedChooser;
	private SceneChooserFragment mSceneChooser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtils.basicWindowSetup(this);
		
		setContentView(R.layout.landing_3);
        
        // The adapter is an inner class, so the fragments it builds are written straight into this
        // activity's chooser fields.
        FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());

		
       ViewPager pager = (ViewPager)findViewById(R.id.pager);
       pager.setAdapter(adapter);
       
       TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
       // The indicator takes its tabs from the pager's adapter, so the adapter must be set first.
       indicator.setViewPager(pager);

       
	}
	class GoogleMusicAdapter extends FragmentPagerAdapter {
		public GoogleMusicAdapter(FragmentManager fm) {
	            super(fm);
	    }
		@Override 
	    public Fragment getItem(int position) { 
	    	// Position 0 gives a scene chooser; positions 1 and 2 both give a saved chooser, and
	    	// the later one overwrites the field.
	    	Fragment f = null;
	    	if (position == 0) {
		        f = mSceneChooser = new SceneChooserFragment();
	    	} else {
	    		f = mSavedChooser = new SavedChooserFragment();
	    	}
	    	return f;
	    }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// When the fragment manager already holds a fragment for this page, for example after
			// recreation, getItem is skipped, so the saved-chooser reference is taken again here.
			Object f = super.instantiateItem(container, position);
			if (position != 0) {
				mSavedChooser = (SavedChooserFragment) f;
			}
			return f;
		}
	  
		@Override 
		public CharSequence getPageTitle(int position) {
			// For example, position 1 gives "LOAD".
			return CONTENT[position % CONTENT.length].toUpperCase();
		}
		  
		@Override
		public int getCount() { 
		    return CONTENT.length; 
		}
	} 
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// the view's tag holds its list position, passed on as the menu group id
		int index = (Integer)v.getTag();
		// Item ids 0, 1 and 2 match the branches in onContextItemSelected.
		menu.add(index, 0, 0, getString(R.string.open));
		menu.add(index, 1, 0, getString(R.string.delete));
		menu.add(index, 2, 0, getString(R.string.share));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Before any saved chooser exists the selection is still consumed but has no effect.
		if (mSavedChooser == null)
			return true;
		
		String sceneName = mSavedChooser.getNameByPosition(item.getGroupId());
		
		if (item.getItemId() == 0) {
			mSavedChooser.openSceneByName(sceneName);
		} else if (item.getItemId() == 1) {
			mSavedChooser.deleteScene(sceneName);
		} else  if (item.getItemId() == 2) {
			mSavedChooser.share(sceneName);
		}
		
		return true;
	}
	
	
	
	/**
	 * Its length sets the page count, and its order sets the tab titles.
	 */
	private static final String[] CONTENT = new String[] { "Create", "Load", "Discover" };
}

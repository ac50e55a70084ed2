/*
 * Shows the available scenes as a paged strip of icons and reports taps to a listener. The adapter
 * takes scene names from SceneManager and may append the marker entries "~rigid" and
 * "~podzalivka". getView turns a marker into a button that opens a dialog fragment, and any other
 * name into a thumbnail button whose tap goes to the listener.
 */
package ru.prinoto.stickman.widgets;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lansatro.animation.R;

import greendroid.widget.PagedAdapter;
import greendroid.widget.PagedView;

import java.util.List;

import ru.prinoto.stickman.PodzalivkaAd;
import ru.prinoto.stickman.RigidAd;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.utils.EnvUtils;
import ru.prinoto.stickman.utils.Market;

public class NewSceneChooser extends PagedView {

	private SceneManager mSceneManager;

	public interface OnItemClickListener {
		void onItemClicked(String scene);
	}

	private OnItemClickListener mItemListener;

	private PodzalivkaAd mPodzalivkaAd;

	private RigidAd mRigidAd;

	public SceneIconsAdapter mAdapter;

	public NewSceneChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor init is skipped, so mAdapter stays null and the application-wide
		// scene manager is not read.
		if (!isInEditMode())
			init();
	}

	private void init() {
		mSceneManager = StickmanApp.sInstance.mSceneManager;
		mAdapter = new SceneIconsAdapter();
		setAdapter(mAdapter);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mItemListener = l;
	}
	
	public void scrollToPack(String pack) {
		// indexOf gives -1 for a name not in the list, and that value is passed to scrollToPage
		// unchanged.
		int index = mAdapter.mScenes.indexOf(pack);
		scrollToPage(index);
	}

	public class SceneIconsAdapter extends PagedAdapter {

		private List<String> mScenes;

		SceneIconsAdapter()
		{
			update();
		}

		public void update() {
			mScenes = SceneManager.getAvailableScenes();

			// The "~rigid" marker is added only on tablets with API 14 or higher, when
			// Market.isPaid() is false and the other app is not installed; markers always follow
			// the real scenes.
			if (EnvUtils.isTablet(getContext()) && Build.VERSION.SDK_INT >= 14
					&& !Market.isPaid() && !EnvUtils.isRigidInstalled()) {
				mScenes.add("~rigid");
			}

			if (Build.VERSION.SDK_INT >= 11) {
				mScenes.add("~podzalivka");
			}

			// Calling update() again refetches the list, re-adds the markers and makes the view
			// rebuild its pages.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mScenes.size();
		}

		@Override
		public Object getItem(int position) {
			return mScenes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.new_scene_chooser, null);
			}

			final String sceneName = getItem(position).toString();
			ImageButton icon = ((ImageButton) convertView
					.findViewById(R.id.scene_icon));

			// A click listener is set on every call, so a recycled view never keeps the handler of
			// the entry it showed before.
			if (sceneName.equals("~rigid")) {
				// show ad
				icon.setImageResource(R.drawable.rigid_ad);
				icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mRigidAd == null)
							mRigidAd = new RigidAd();

						// The cast requires the view to be hosted by a FragmentActivity.
						FragmentManager fm = ((FragmentActivity) getContext())
								.getSupportFragmentManager();
						// The tag lookup stops a second tap from showing the dialog while it is
						// already attached, and the lazily created fragment is reused.
						if (fm.findFragmentByTag("rigid") == null) {
							mRigidAd.show(fm, "rigid");
						}
					}
				});
			} else if (sceneName.equals("~podzalivka")) {
				icon.setImageResource(R.drawable.anglerfish);
				icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mPodzalivkaAd == null)
							mPodzalivkaAd = new PodzalivkaAd();

						FragmentManager fm = ((FragmentActivity) getContext())
								.getSupportFragmentManager();
						if (fm.findFragmentByTag("podzalivka") == null) {
							mPodzalivkaAd.show(fm, "podzalivka");
						}
					}
				});
			} else {
				// regular scene
				icon.setImageBitmap(mSceneManager.getSceneThumb(sceneName, false));

				icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is called without a null check, so setOnItemClickListener
						// must be called before a scene icon can be tapped.
						mItemListener.onItemClicked(sceneName);
					}
				});
			}

			return convertView;
		}
	}

}

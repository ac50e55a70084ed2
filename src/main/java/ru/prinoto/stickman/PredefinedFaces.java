/*
 * Shows a dialog with a grid of face images read from the assets folder faces/<sceneName>, leaving
 * out the faces.xml entry. Thumbnails are decoded on first display and cached by file name for the
 * life of the adapter. The number of columns is worked out once, after the first layout, from the
 * root width. Tapping a cell dismisses the dialog.
 */
package ru.prinoto.stickman;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.ScrProps;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PredefinedFaces extends Dialog {
	private GridView mGrid;
	private FacesAdapter mAdapter;
	/**
	 * The thumbnail side is 90 units scaled by ScrProps and computed once, when the class loads.
	 */
	private static int THUMB_SIZE = ScrProps.scale(90);
	private String mSceneName;

	class FacesAdapter extends BaseAdapter {

		private List<String> mFaces = new LinkedList<>();
		private Context mCtx;
		private Map<String, Bitmap> mCache = new HashMap<>();

		/**
		 * Reads mSceneName from the dialog, so the dialog constructor assigns it before creating
		 * the adapter. If the asset listing fails, the list stays empty and the grid shows
		 * nothing.
		 */
		public FacesAdapter() {
			mCtx = getContext();
			try {
				mFaces.clear();
				final String[] list = mCtx.getAssets().list("faces/" + mSceneName);
				mFaces.addAll(Arrays.asList(list));
				// faces.xml sits in the same folder but is not an image, so its entry is dropped
				// from the list.
				mFaces.remove("faces.xml");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return mFaces.size();
		}

		@Override
		public Object getItem(int position) {
			return mFaces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView v;
			if (convertView == null) {
				v = new ImageView(getContext());
			} else {
				v = (ImageView) convertView;
			}

			v.setLayoutParams(new AbsListView.LayoutParams(THUMB_SIZE, THUMB_SIZE));
			final String resName = getItem(position).toString();
			Bitmap bitmap;
			// A failed decode is cached as null too, and containsKey is true for it, so it is not
			// retried and that cell shows no image.
			if (mCache.containsKey(resName)) {
				bitmap = mCache.get(resName);
			} else {
				bitmap = getThumb(resName);
				mCache.put(resName, bitmap);
			}

			v.setImageBitmap(bitmap);
			return v;
		}

		/**
		 * Returns null when the asset cannot be opened; BitmapFactory.decodeStream also yields
		 * null for data it cannot decode.
		 */
		private Bitmap getThumb(String resName) {

			InputStream is = null;
			try {
				is = mCtx.getAssets().open("faces/" + mSceneName + '/' + resName);
				return BitmapFactory.decodeStream(is);

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(is);
			}
			return null;
		}

	}

	public PredefinedFaces(Context context, String sceneName) {
		super(context);
		mSceneName = sceneName;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.predefined_faces);

		mGrid = (GridView) findViewById(R.id.predefined_faces);
		mAdapter = new FacesAdapter();
		mGrid.setAdapter(mAdapter);
		mGrid.setBackgroundColor(Color.WHITE);

		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.getThumb(mAdapter.getItem(position).toString());
				dismiss();
			}

		});

		final View root = findViewById(android.R.id.content);

		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Integer division drops the remainder; at a scale of 1, a 1000 px root gives 1000
				// / (90 + 10) = 10 columns.
				int cols = root.getWidth() / (THUMB_SIZE + ScrProps.scale(10));
				mGrid.setNumColumns(cols);
				// The listener removes itself, so the column count is set from the first layout
				// only.
				root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

	}
}

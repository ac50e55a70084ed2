/*
 * A grid of brush icons that tracks one selected brush name. Tapping a cell stores that cell's
 * name, reports it to an optional listener and refreshes the grid. setBrush and select change the
 * selection without notifying the listener. The adapter builds one ImageView per cell and shows
 * the active icon only for the cell whose name equals the selection. hasBrushSize is a static
 * check on a brush id and does not depend on the grid.
 */
package ru.prinoto.stickman.editor.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lansatro.animation.R;

import java.util.LinkedList;
import java.util.List;

public class BrushTypePicker extends GridView {
	
	private BrushAdaper mAdapter = new BrushAdaper();
	private OnBrushTypeChangedListener mListener;
	/**
	 * getView compares this by name, so a null or unknown name leaves every cell showing its
	 * normal icon.
	 */
	private String mSelected;
	
	public interface OnBrushTypeChangedListener {
		public void onBrushChanged(String brushId);
	}
	
	public void setOnBrushTypeChangedListener(OnBrushTypeChangedListener list) {
		mListener = list;
	}
	
	public BrushTypePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(mAdapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter's list directly, so each cell's brush follows
				// the order in which the items were added.
				String brush = ((BrushIcon) mAdapter.getItem(position)).mName;
				mSelected = brush;
				if (mListener != null) {
					mListener.onBrushChanged(brush);
				}
				// Makes getView run again so the newly selected cell switches to its active icon.
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	public static boolean hasBrushSize(String brushId) {
		// Returns true only for these three exact ids; null or any other id gives false.
		return "common".equals(brushId) || "line".equals(brushId) || "erase".equals(brushId);
	}
	
	public void setBrush(String brushId) {
		mSelected = brushId;
		// Unlike a tap, this does not call the listener.
		mAdapter.notifyDataSetChanged();
	}
	
	public void select(String brushId) {
		mSelected = brushId;
		mAdapter.notifyDataSetChanged();		
	}
	
	class BrushAdaper extends BaseAdapter {
		
		public static final String CIRCLE = "circle";
		
		List<BrushIcon> mBrs = new LinkedList<BrushIcon>();
		
		BrushAdaper() {
			BrushIcon common = new BrushIcon();
			common.mName = "common";
			common.mIcon = R.drawable.brush_hand;
			common.mActiveIcon = R.drawable.brush_hand_s;
			
			BrushIcon line = new BrushIcon();
			line.mName = "line";
			line.mIcon = R.drawable.brush_line;
			line.mActiveIcon = R.drawable.brush_line_s;
			
			BrushIcon circle = new BrushIcon();
			circle.mName = CIRCLE;
			circle.mIcon = R.drawable.brush_circle;
			circle.mActiveIcon = R.drawable.brush_circle_s;
			
			BrushIcon rect = new BrushIcon();
			rect.mName = "rectangle";
			rect.mIcon = R.drawable.brush_rect;
			rect.mActiveIcon = R.drawable.brush_rect_s;
			
			BrushIcon lansatro = new BrushIcon();
			lansatro.mName = "lansatro";
			lansatro.mIcon = R.drawable.brush_lansatro;
			lansatro.mActiveIcon = R.drawable.brush_lansatro_s;
			
			BrushIcon eraser = new BrushIcon();
			eraser.mName = "eraser";
			eraser.mIcon = R.drawable.brush_eraser;
			eraser.mActiveIcon = R.drawable.brush_eraser_s;
			
			// Only the items added here appear in the grid, in this order.
			mBrs.add(common);
			mBrs.add(line);
			mBrs.add(circle);
			mBrs.add(rect);
			mBrs.add(lansatro);
		}

		@Override
		public int getCount() {
			return mBrs.size();
		}

		@Override
		public Object getItem(int position) {
			return mBrs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BrushIcon bi = (BrushIcon) getItem(position);
			// A new ImageView is made for every call and convertView is not reused.
			ImageView btn = new ImageView(BrushTypePicker.this.getContext());
			btn.setImageResource(bi.mName.equals(mSelected) ? bi.mActiveIcon : bi.mIcon);
			btn.setBackgroundColor(Color.TRANSPARENT);
			return btn;
		}		
	}
	
	public static class BrushIcon {
		public String mName;
		public int mIcon;
		public int mActiveIcon;
	}

}

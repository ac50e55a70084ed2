/*
 * A grid of colour swatches that reports a tapped colour to a listener. The adapter holds eleven
 * fixed colours followed by a 0 entry. Tapping the 0 entry opens a ColorPickerView dialog: its OK
 * button reports the picked colour and its default button reports white. Tapping any other cell
 * reports that cell's value. Each swatch is drawn into a small bitmap when its view is built, and
 * the 0 entry shows an image resource instead. With no listener set, taps do nothing, and the
 * custom entry opens no dialog.
 */
package ru.prinoto.stickman.editor.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lansatro.animation.R;

import java.util.ArrayList;
import java.util.List;

import ru.prinoto.stickman.utils.ScrProps;
import ru.prinoto.stickman.widgets.ColorPickerView;

public class ColorSelector extends GridView {
	
	private ColorsAdapter mAdapter = new ColorsAdapter();
	private OnColorSelectedListener mListener;

	public interface OnColorSelectedListener {
		public void onColorChanged(int color);
	}
	
	public void setOnColorChangedListener(OnColorSelectedListener listener) {
		mListener = listener;
	}
	
	public ColorSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(mAdapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mListener != null) {
					int color = (Integer) mAdapter.getItem(position);
					// The value 0 cannot clash with the listed colours, because all of them have
					// alpha 255 and so are non-zero, Color.BLACK included.
					if (color == 0x00) {
						askCustomColor();
					} else {
						mListener.onColorChanged(color);
					}
				}
			}
		});
	}
	
	
	private void askCustomColor() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		final ColorPickerView colorPicker = new ColorPickerView(getContext());
		// No initial colour is set on the picker here, unlike the brush dialog, which seeds it
		// with the current colour.
		builder.setView(colorPicker);
		
		// The default button reports plain white without reading the picker.
		builder.setNeutralButton(R.string.default_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				if (mListener != null) {
					mListener.onColorChanged(Color.WHITE);
				}
			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				if (mListener != null) {
					mListener.onColorChanged(colorPicker.getColor());
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
			}
		});
		
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	private class ColorsAdapter extends BaseAdapter {

		/**
		 * A capacity of 12 fits the eleven colours plus the custom marker.
		 */
		List<Integer> mColors = new ArrayList<Integer>(12);
		
		ColorsAdapter() {
			mColors.add(Color.RED);
			mColors.add(Color.YELLOW);
			mColors.add(Color.parseColor("#ff7100"));
			mColors.add(Color.GREEN);
			mColors.add(Color.CYAN);
			mColors.add(Color.BLUE);
			mColors.add(Color.MAGENTA);
			mColors.add(Color.WHITE);
			mColors.add(Color.LTGRAY);
			mColors.add(Color.DKGRAY);
			mColors.add(Color.BLACK);			
			// 0 marks the custom color entry
			mColors.add(0x000);
		}
		
		@Override
		public int getCount() {
			return mColors.size();
		}

		@Override
		public Object getItem(int position) {
			return mColors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView thumb = new ImageView(ColorSelector.this.getContext());
			
			Drawable dr;
			int color = (Integer) getItem(position);
			if (color == 0) {
				// The marker cell shows the custom_color drawable, decoded from resources on each
				// call.
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.custom_color);
				dr = new BitmapDrawable(bm);
			} else {
				dr = new BitmapDrawable(makeThumb(color));
			}
			thumb.setImageDrawable(dr);
			return thumb;
		}
		
		private Bitmap makeThumb(int clr) {
			// The swatch is 60 by 40 units passed through ScrProps.scale. RGB_565 has no alpha
			// channel, which is enough for these opaque fills.
			Bitmap bm = Bitmap.createBitmap(ScrProps.scale(60), ScrProps.scale(40), Bitmap.Config.RGB_565);
			Canvas c = new Canvas(bm);
			c.drawColor(clr);
			// Only dark gray gets a 2-pixel white outline around the whole bitmap; every other
			// swatch is a plain fill.
			if (clr == Color.DKGRAY) {
				Paint p = new Paint();
				p.setStyle(Paint.Style.STROKE);
				p.setColor(Color.WHITE);
				p.setStrokeWidth(2);
				c.drawRect(0, 0, ScrProps.scale(60), ScrProps.scale(40), p);
			}
			return bm;
		} 
		
	}
}

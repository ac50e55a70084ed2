/*
 * Shows an editing screen for a cropped picture and its outline path. Both are taken from
 * AppStatic when the screen opens, and the screen closes at once if either is missing. The nested
 * preview view draws the picture over a checkerboard with a stroked outline and a horizontal edge
 * line. A seek bar sets the outline width, and colour changes arrive as local "color_changed"
 * broadcasts, which are received only between onStart and onStop. The preview can also crop and
 * scale the drawn result into a bitmap with the edge line's offsets.
 */
package ru.prinoto.stickman.editor2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.fingerpaint.SaveTools;
import ru.prinoto.stickman.editor2.holocolorpicker.PaletteFragment;
import ru.prinoto.stickman.editor2.holocolorpicker.PickerFragment;
import ru.prinoto.stickman.editor2.widget2.PictureMoverView;

@Deprecated
public class CroppedSetupActivity extends BaseActivity {

	public static final String EXTRA_RESULT_ACTION = "extra_result_action";
	
	public ItemPreview mPreview;
	
	public Bitmap mCropped;
	public Path mBorderPath;
	
	SeekBar mSeekBorder;
	
	private PickerFragment mPickerFragment;
	private PaletteFragment mPaletteFragment;
	private ImageButton mColor;
	private ImageButton mDoCreate;
	boolean mColorFragUsed = false;
	RelativeLayout mColorContainer;
	
	private int mEdgeId;
	
	private static float SCALE = ScrProps.getMultiplier();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrProps.initialize(this);
		UIUtils.basicWindowSetup(this);
		setContentView(R.layout.cut_item_setup);
		mPreview = (ItemPreview)findViewById(R.id.item_preview);
		
		// The picture and outline are read from static fields rather than intent extras, so they
		// must be set before this screen starts.
		mCropped = AppStatic.sResult;
		mBorderPath = AppStatic.sResultBorder;
		
		if ( (mCropped == null) || (mBorderPath == null)) {
			finish();
			return;
		}
		
		mPreview.setData(mCropped, mBorderPath);
		
		mPickerFragment = new PickerFragment();
		mPaletteFragment = new PaletteFragment();
	
		mSeekBorder = (SeekBar) findViewById(R.id.seek_border_width);
		// Each progress change is passed straight to the preview as the outline width in pixels,
		// so 0 hides the outline.
		mSeekBorder.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {}
			
			public void onStartTrackingTouch(SeekBar arg0) {}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				CroppedSetupActivity.this.onWidthChanged(progress);
			}
		});
		
		mColor = (ImageButton) findViewById(R.id.select_color);
		mColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPalette();
				// On the first click, the width is set to half the bar maximum and the colour to
				// red, so the outline becomes visible. For example, a maximum of 100 gives a width
				// of 50. Later clicks only reopen the panel.
				if (!mColorFragUsed) {
					int max = mSeekBorder.getMax();
					mSeekBorder.setProgress(max/2);
					onWidthChanged(max/2);
					onColorChanged(Color.RED, Paint.Style.STROKE);
				}
				mColorFragUsed = true;
			}
		});
	
		mDoCreate = (ImageButton) findViewById(R.id.do_create_item);
		mDoCreate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				broadcastResult();
				finish();
			}
		});
		
		mColorContainer = (RelativeLayout) findViewById(R.id.drawing_settings_container);
		
		ImageButton closeColor = (ImageButton) findViewById(R.id.close_brush_sett);
		closeColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mColorContainer.setVisibility(View.GONE);
			}
		});
		

		// The palette starts with the preview's default border colour, which is red.
		mPaletteFragment.setCurrentColor(mPreview.mBorderColor);

		// The "edge_bundle" extra is optional, and without it the preview keeps its edge length of
		// 300.
		if (getIntent().hasExtra("edge_bundle")) {
			processEditEdge();
		}
		
		mColorContainer.setVisibility(View.GONE);
	}
	
	private void processEditEdge() {
		
		Intent i = getIntent();
		Bundle b = i.getBundleExtra("edge_bundle");
		
		// If the key is absent, the length falls back to 200, not the field's 300.
		mPreview.mEdgeLength = b.getFloat("edge_length", 200);
		mEdgeId = b.getInt("edge_id", -1);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open colour panel and only leaves the screen when the panel is
		// already hidden.
		if (mColorContainer.getVisibility() == View.VISIBLE) {
			mColorContainer.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Preview that draws the cropped picture through matrix(), which puts the base view's mMatrix
	 * under a centring translation.
	 */
	public static class ItemPreview extends PictureMoverView {
		
		private Path mBorderPath;
		private Bitmap mCropped;
		private Matrix mOpMatrix = new Matrix();
		private Paint mPaint = new Paint();
		private Paint mEdgePaint = new Paint();
		private Paint mBgPaint = new Paint();
		
		private int mBorderWidth = 0;
		private int mBorderColor = Color.RED;
		private float mEdgeLength = 300;
		
		private Path mDimArea = new Path();
		private Paint mDimPaint = new Paint();
		
		private float[] mInitialOffset = new float[2];
		
		public ItemPreview(Context context, AttributeSet attrs) {
			super(context, attrs);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setAntiAlias(true);
	
			// The frame is set to the full screen size, so mBmX and mBmY are 0. Each of the four
			// dim rectangles then has zero width or height, and nothing is dimmed.
			mBmWidth = ScrProps.screenWidth;
			mBmHeight = ScrProps.screenHeight;
			
			mBmX = (ScrProps.screenWidth - mBmWidth)/2;
			mBmY = (ScrProps.screenHeight - mBmHeight)/2;
			
			mDimArea.addRect(0, 0, ScrProps.screenWidth, mBmY, Path.Direction.CCW);
			mDimArea.addRect(0, 0, mBmX, ScrProps.screenHeight, Path.Direction.CCW);
			mDimArea.addRect(0, mBmY+mBmHeight, ScrProps.screenWidth, ScrProps.screenHeight, Path.Direction.CCW);
			mDimArea.addRect(mBmX+mBmWidth, 0, ScrProps.screenWidth, ScrProps.screenHeight, Path.Direction.CCW);
			
			mDimPaint.setColor(Color.parseColor("#ff444444"));
			mDimPaint.setStyle(Paint.Style.FILL);
			
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.checkers_weak);
	        BitmapShader shader = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	        mBgPaint.setShader(shader);
		}
		
		/**
		 * Centres a horizontal line of length mEdgeLength in the view. For example, a width of
		 * 1080 and a length of 300 give x = 390.
		 */
		private PointF calcEdgeLineStart() {
			float x = getWidth()/2 - mEdgeLength/2;
			float y = getHeight()/2;
			
			return new PointF(x, y);
		}
		
		private void doDraw(Canvas c, Matrix m, boolean edge) {
			mPaint.setColor(mBorderColor);
			mPaint.setStrokeWidth(mBorderWidth);
			mPaint.setStyle(Paint.Style.STROKE);
			
			// Works on a copy, so closing and transforming the path never changes the shared
			// outline.
			Path bp = new Path(mBorderPath);
			bp.close();
			bp.transform(m);
			// Android draws a hairline for stroke width 0, so a zero width must skip the stroke
			// rather than draw it thin.
			if (mBorderWidth != 0) {
				c.drawPath(bp, mPaint);
			}
			// The picture is painted after the stroke, so where its pixels are opaque it covers
			// the inner half of the centred stroke.
			c.drawBitmap(mCropped, m, null);
			
			if (edge && (mEdgeLength != 0)) {
				mEdgePaint.setColor(Color.BLACK);
				mEdgePaint.setStyle(Paint.Style.STROKE);
				mEdgePaint.setStrokeWidth(10);
				PointF start = calcEdgeLineStart();
				c.drawLine(start.x, start.y, start.x + mEdgeLength, start.y, mEdgePaint);
			}

		}
		
		@Override
		public void onDraw(Canvas canvas) {
			canvas.drawColor(Color.WHITE);
			
			// The layout editor has no picture data, so it gets only the white background.
			if (isInEditMode()) {
				return;
			}
			
			canvas.drawPaint(mBgPaint);
			doDraw(canvas, matrix(), true);
			
			canvas.drawPath(mDimArea, mDimPaint);
		}
		
		/**
		 * preConcat applies mMatrix first and the centring offset second. The shared mOpMatrix is
		 * rebuilt on every call, so it must not be kept between calls.
		 */
		private Matrix matrix() {
			mOpMatrix.reset();
			mOpMatrix.setTranslate(mInitialOffset[0], mInitialOffset[1]);
			mOpMatrix.preConcat(mMatrix);
			return mOpMatrix;
		}
		
		private RectF getResultBB() {
			// The negative inset grows the bounds by the border width on every side. For example,
			// a 100x80 picture with border 5 becomes (-5,-5)-(105,85) before mapping.
			RectF r = new RectF(0, 0, mCropped.getWidth(), mCropped.getHeight());
			r.inset(-mBorderWidth, -mBorderWidth);
			matrix().mapRect(r);
			
			/* +1 because horizontal segment has zero height */
			PointF start = calcEdgeLineStart();
			r.union(start.x, start.y + 1);
			r.union(start.x + mEdgeLength, start.y + 1);
			
			// The result is clipped to the frame, so the later crop stays inside the screen-sized
			// source bitmap.
			r.intersect(new RectF(mBmX, mBmY, mBmX + mBmWidth, mBmY + mBmHeight));
			return r;
		}
		
		int mBmWidth;
		int mBmHeight;
		int mBmX;
		int mBmY;
		
		/**
		 * The source is a fresh blank bitmap that has nothing drawn on it.
		 */
		private Bitmap getItemBitmap() {
			Bitmap source = Bitmap.createBitmap(ScrProps.screenWidth, ScrProps.screenHeight, Bitmap.Config.ARGB_8888);

			Bitmap ret = Bitmap.createBitmap(source, mBmX, mBmY, mBmX+mBmWidth, mBmY+mBmHeight);
			
			return ret;
		}
		
		private Bitmap makeResultBitmap() {
			Bitmap source = Bitmap.createBitmap(ScrProps.screenWidth, ScrProps.screenHeight, Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(source);
			
			// The edge line is left out of the result, and only its position is reported through
			// getEdgeResult.
			doDraw(c, matrix(), false);
			
			RectF result = getResultBB();
			
			// Float bounds are truncated to int pixels before cropping. The crop is then divided
			// by SCALE; for example, 400x300 with SCALE 2 gives 200x150.
			Bitmap ret = Bitmap.createBitmap(source, (int)result.left, (int)result.top, (int)result.width(), (int)result.height());
			ret = Bitmap.createScaledBitmap(ret, (int)(ret.getWidth()/SCALE), (int)(ret.getHeight()/SCALE), true);
			return ret;
		}

		private SaveTools.Edge getEdgeResult() {
			SaveTools.Edge edge = new SaveTools.Edge();
			
			RectF result = getResultBB();
			PointF start = calcEdgeLineStart();
			edge.mBitmap = makeResultBitmap();
			// Pads are in scaled units, matching the bitmap from makeResultBitmap, while mLength
			// stays in unscaled view pixels.
			edge.mXPad = (start.x - result.left)/SCALE;
			edge.mYPad = (start.y - result.top)/SCALE;
			edge.mLength = mEdgeLength;
			
			return edge;
		}
		
		@Override
		public void commit() {}
		
		/**
		 * Both must be non-null, because the centring offset reads the bitmap size. For example, a
		 * screen width of 1080 and a bitmap width of 400 give an x offset of 340.
		 */
		public void setData(Bitmap bm, Path border) {
			mCropped = bm;
			mBorderPath = border;
			
			mInitialOffset[0] = ScrProps.screenWidth/2 - mCropped.getWidth()/2;
			mInitialOffset[1] = ScrProps.screenHeight/2 - mCropped.getHeight()/2;
		}
	}
	
	/**
	 * Fields of the nested view are set directly, and invalidate schedules a redraw with the new
	 * value.
	 */
	public void onWidthChanged(int w) {
		mPreview.mBorderWidth = w;
		mPreview.invalidate();
	}
	
	public void onColorChanged(int col, Paint.Style style){
		mPreview.mBorderColor = col;
		mPreview.invalidate();
	}
	
	public void showPalette() {
		mColorContainer.setVisibility(View.VISIBLE);
	}


	final void broadcastResult() {
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	private BroadcastReceiver mFragmentsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing colour extra falls back to red.
			if("color_changed".equals(intent.getAction())){
				int new_color = intent.getIntExtra("color_changed_extra", Color.RED);
				onColorChanged(new_color, Paint.Style.STROKE);
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("color_changed");
		// Registration in onStart, paired with removal in onStop, limits colour updates to the
		// time the screen is visible.
		LocalBroadcastManager.getInstance(this).registerReceiver(mFragmentsReceiver, filter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mFragmentsReceiver);
	}
}

/*
 * Lets the user place a cropped bitmap against a horizontal reference edge, add a stroked border
 * around its outline, and export the framed result. ItemPreview draws the bitmap through the
 * mover's transform, offset so that a fixed-length edge line sits centred in the view. It computes
 * the export rectangle as the transformed bitmap plus border, joined with that edge line and
 * clipped to the bitmap area. The fragment receives crop results through setup, feeds the first
 * one to the preview, and wires the border-width seek bar and colour events to it. returnData
 * renders each result through the same preview, stores it, and returns the stored paths and the
 * edge padding in an intent.
 */
package ru.prinoto.stickman.editor2.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.fingerpaint.R;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.editor2.data.assets.SvgBitmapsRepository;
import ru.prinoto.stickman.editor2.events.ColorEvent;
import ru.prinoto.stickman.editor2.widget2.core.PictureMoverView;

public class CropSetupFragment extends Fragment {

    public static class ItemPreview extends PictureMoverView {

        private static final String TAG = "CropItemFrag";

        private Bitmap mCropped;
        private Path mBorderPath;
        private Matrix mOpMatrix = new Matrix();

        /**
         * Divisor applied to both the exported bitmap size and the padding; a value of 2 halves
         * both.
         */
        float mReturnScale = 1;

        private Paint mPaint = new Paint();
        private Paint mEdgePaint = new Paint();
        private Paint mBgPaint = new Paint();
        /**
         * Border stroke width in pixels; 0 skips drawing the border.
         */
        private int mBorderWidth = 0;
        private int mBorderColor = Color.RED;
        /**
         * Length of the reference edge line; the fragment overwrites it from the "edge_length"
         * argument.
         */
        private float mEdgeLength = 300;
        private Path mDimArea = new Path();
        private Paint mDimPaint = new Paint();

        int mBmX;
        int mBmY;
        private int mBmWidth;
        private int mBmHeight;
        private float[] mInitialOffset = new float[2];

        public ItemPreview(Context context, AttributeSet attrs) {
            super(context, attrs);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setAntiAlias(true);

            mBmWidth = ScrProps.screenWidth;
            mBmHeight = ScrProps.screenHeight;
            // Because the bitmap area is the full screen, mBmX and mBmY come out as 0. As a result
            // the four dim rectangles have zero area, and the clip in getResultBB covers the whole
            // screen.
            mBmX = (ScrProps.screenWidth - mBmWidth) / 2;
            mBmY = (ScrProps.screenHeight - mBmHeight) / 2;
            // The dim area is the four bands outside the bitmap area, painted over everything
            // after the bitmap is drawn.
            mDimArea.addRect(0, 0, ScrProps.screenWidth, mBmY, Path.Direction.CCW); // top
            mDimArea.addRect(0, 0, mBmX, ScrProps.screenHeight, Path.Direction.CCW); // left
            mDimArea.addRect(0, mBmY + mBmHeight, ScrProps.screenWidth, ScrProps.screenHeight, Path.Direction.CCW); // bot
            mDimArea.addRect(mBmX + mBmWidth, 0, ScrProps.screenWidth, ScrProps.screenHeight, Path.Direction.CCW); // right
            mDimPaint.setColor(Color.parseColor("#ff444444"));
            mDimPaint.setStyle(Paint.Style.FILL);

            // A checkerboard tile repeated across the view as a backdrop behind transparent
            // pixels.
            Bitmap bgBm = BitmapFactory.decodeResource(getResources(), R.drawable.checkers_weak);
            mBgPaint.setShader(new BitmapShader(bgBm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }

        /**
         * The outline is drawn with the same matrix as the bitmap, so both must use the same
         * coordinates.
         */
        public void setData(Bitmap bm, Path bp) {
            mCropped = bm;
            mBorderPath = bp;
            mInitialOffset[0] = 0;
            mInitialOffset[1] = 0;
        }

        /**
         * Rebuilds the single shared mOpMatrix from the mover state, so each call overwrites the
         * matrix returned by the previous call.
         */
        private Matrix matrix() {
            mOpMatrix.reset();
            mMove.toMatrix(mOpMatrix);
            return mOpMatrix;
        }


        @Override
        public void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            // In the layout editor, only the white background is drawn.
            if (isInEditMode()) {
                return;
            }

            canvas.drawPaint(mBgPaint);
            doDraw(canvas, matrix(), true);
            canvas.drawPath(mDimArea, mDimPaint);
        }

        /**
         * Renders at full screen size without the edge line, cuts out the result rectangle, then
         * divides its size by mReturnScale with truncation. For example, a 400x300 cut at scale 2
         * becomes 200x150.
         */
        private Bitmap makeResultBitmap() {
            Matrix m = matrix();

            Bitmap src = Bitmap.createBitmap(ScrProps.screenWidth, ScrProps.screenHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(src);
            doDraw(c, m, false);

            RectF bb = getResultBB();
            Bitmap result = Bitmap.createBitmap(src, (int)bb.left, (int)bb.top, (int)bb.width(), (int)bb.height());

            result = Bitmap.createScaledBitmap(result, (int)(result.getWidth()/mReturnScale), (int)(result.getHeight()/mReturnScale), true);

            return result;
        }

        /**
         * Starts from the bitmap rectangle, grows it by the border width on every side, maps it
         * through the matrix, and shifts it to the edge start just as doDraw translates the
         * canvas. It is then widened to include the edge line and clipped. Example: a 1080-wide
         * view with a 300 edge always spans at least x 390 to 690.
         */
        private RectF getResultBB() {
            RectF output = new RectF(0, 0, mCropped.getWidth(), mCropped.getHeight());
            output.inset(-mBorderWidth, -mBorderWidth);
            matrix().mapRect(output);

            PointF edgeStart = calcEdgeLineStart();
            output.offset(edgeStart.x, edgeStart.y);
            output.union(edgeStart.x, edgeStart.y + 1);
            output.union(edgeStart.x + mEdgeLength, edgeStart.y + 1);

            RectF clip = new RectF(mBmX, mBmY, mBmX + mBmWidth, mBmY + mBmHeight);
            // RectF.intersect leaves the rectangle unchanged when there is no overlap, so a box
            // lying fully off the area is returned unclipped.
            output.intersect(clip);

            return output;
        }


        /**
         * Translates the canvas to the edge start and draws the closed, transformed outline before
         * the bitmap, so the bitmap covers the stroke's inner half.
         */
        private void doDraw(Canvas c, Matrix m, boolean drawEdge) {
            mPaint.setColor(mBorderColor);
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setStyle(Paint.Style.STROKE);

            PointF edgeStart = calcEdgeLineStart();
            c.translate(edgeStart.x, edgeStart.y);
            if (mBorderWidth != 0) {
                // Works on a copy, so closing and transforming the path leaves the stored outline
                // unchanged.
                Path bp = new Path(mBorderPath);
                bp.close();
                bp.transform(m);
                c.drawPath(bp, mPaint);
            }

            // The border is drawn even when no bitmap is set; only the bitmap and edge line are
            // skipped.
            if (mCropped == null) {
                return;
            }

            c.drawBitmap(mCropped, m, null);
            // Clears the translation so the edge line is drawn in view coordinates, at the same
            // point the translation targeted.
            c.setMatrix(null);

            if (drawEdge) {
                if (mEdgeLength != 0) {
                    mEdgePaint.setColor(Color.BLACK);
                    mEdgePaint.setStyle(Paint.Style.STROKE);
                    mEdgePaint.setStrokeWidth(10);
                    PointF edgeDrawStart = calcEdgeLineStart();
                    c.drawLine(edgeDrawStart.x, edgeDrawStart.y, edgeDrawStart.x + mEdgeLength, edgeDrawStart.y, mEdgePaint);
                }
            }
        }

        /**
         * Centres the line horizontally at mid-height. For example, a 1080x1920 view with a 300
         * edge gives (390, 960). The result depends on the view size, so it is zero-based before
         * layout.
         */
        private PointF calcEdgeLineStart() {
            float ex = getWidth() / 2f - mEdgeLength / 2f;
            float ey = getHeight() / 2f;
            return new PointF(ex, ey);
        }

        /**
         * The padding is the distance from the result box's top-left corner to the edge start,
         * divided by the return scale. For example, a box left of 340, an edge start of 390 and a
         * scale of 2 give an xpad of 25.
         */
        public CropResult result() {
            RectF bb = getResultBB();
            Bitmap bitmap = makeResultBitmap();
            PointF edgeStart = calcEdgeLineStart();
            float xpad = edgeStart.x - bb.left;
            float ypad = edgeStart.y - bb.top;
            xpad /= mReturnScale;
            ypad /= mReturnScale;
            return new CropResult(bitmap, null, xpad, ypad);
        }

        @Override
        public void commit() {
        }
    }

    public ItemPreview mPreview;
    private ImageButton mOpenColorBtn;

    private RelativeLayout mColorContainer;

    /**
     * Set through setup before the view is created; only the first entry is previewed.
     */
    private List<CropResult> mCropResults;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vector_setup, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mPreview = view.findViewById(R.id.fragment_vector_setup_preview);
        if (mCropResults != null) {
            // findFirst().get() throws when the list is empty.
            CropResult firstAndOnly = mCropResults.stream().findFirst().get();
            // The crop's curve path becomes the border outline drawn around the bitmap.
            Path vector = firstAndOnly.curve.updatePath(false);
            mPreview.setData(firstAndOnly.bitmap, vector);
        }

        Bundle args = getArguments();
        Preconditions.checkNotNull(args);
        // Falls back to 200 and 1 when the bundle lacks these keys.
        mPreview.mEdgeLength = args.getFloat("edge_length", 200);
        mPreview.mReturnScale = args.getFloat("return_scale", 1f);

        setupBorderPanel();
    }

    /**
     * The repository and source intent are fetched here, on the calling thread, while the callable
     * runs later on the subscriber's thread. Each bitmap is rendered with the preview's current
     * transform, border and edge, so all results share one placement. One path goes under
     * "crop_command"; any other count goes under "crop_command_multi".
     */
    public Single<Intent> returnData() {
        SvgBitmapsRepository repository = new SvgBitmapsRepository(requireContext());
        Intent source = requireActivity().getIntent();
        return Single.fromCallable(() -> {
            List<String> resultPaths = FluentIterable.from(mCropResults)
                    .transform(r -> r.bitmap)
                    .transform(arg -> {
                        // The transform is lazy and toList runs it in order. Each step swaps the
                        // preview's bitmap before rendering, so the preview ends holding the last
                        // bitmap.
                        mPreview.mCropped = arg;
                        return repository.storeEmbeddedBitmap(mPreview.result().bitmap);
                    })
                    .toList();

            // Renders the last bitmap once more only to read its padding; that rendered bitmap is
            // discarded.
            CropResult nodeCropResult = mPreview.result();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("xpad", nodeCropResult.xpad);
            resultIntent.putExtra("ypad", nodeCropResult.ypad);
            if (resultPaths.size() == 1) {
                resultIntent.putExtra("crop_command", resultPaths.get(0));
            } else {
                resultIntent.putExtra("crop_command_multi", new ArrayList<>(resultPaths).toArray(new String[0]));
            }

            // pass the caller's payload through
            if (source.hasExtra("payload")) {
                resultIntent.putExtra("payload", source.getBundleExtra("payload"));
            }
            return resultIntent;
        });
    }

    public void setup(List<CropResult> bitmap) {
        mCropResults = bitmap;
    }

    /**
     * The controls live in the activity layout, so they are looked up from the content view. The
     * palette container starts hidden, and the colour button is shown here but hidden again at the
     * end.
     */
    private void setupBorderPanel() {
        Activity activity = getActivity();
        final View colorView = activity.findViewById(android.R.id.content);

        mOpenColorBtn = (ImageButton) colorView.findViewById(R.id.crop_fragment_color_btn);
        mOpenColorBtn.setVisibility(View.VISIBLE);

        final SeekBar seek = (SeekBar) colorView.findViewById(R.id.seek_border_width);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onWidthChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mOpenColorBtn.setOnClickListener(v -> {
            showPalette();
            // On first use, the width is set to half the seek bar's maximum and the colour to red;
            // later presses keep the user's choices.
            if (!mColorFragUsed) {
                int def = seek.getMax() / 2;
                seek.setProgress(def);
                onWidthChanged(def);
                onColorChanged(Color.RED, Paint.Style.STROKE);
            }
            mColorFragUsed = true;
        });

        colorView.findViewById(R.id.close_brush_sett)
                .setOnClickListener(v -> mColorContainer.setVisibility(View.GONE));

        mColorContainer = (RelativeLayout) colorView.findViewById(R.id.drawing_settings_container);
        mColorContainer.setVisibility(View.GONE);

        mOpenColorBtn.setVisibility(View.GONE);
    }

    public void showPalette() {
        mColorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Flips to true on the first press of the colour button.
     */
    private boolean mColorFragUsed = false;
    public void onWidthChanged(int value) {
        mPreview.mBorderWidth = value;
        mPreview.invalidate();
    }


    /**
     * The style argument is ignored; only the colour is applied.
     */
    public void onColorChanged(int color, Paint.Style style) {
        mPreview.mBorderColor = color;
        mPreview.invalidate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration is tied to pause and resume, so colour events sent while the fragment is
        // paused are not received.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ColorEvent e) {
        onColorChanged(e.color, Paint.Style.STROKE);
    }

}

/*
 * Paints the vector editor's canvas each frame in scene coordinates. The navigable presenter's
 * matrix is applied first, then a background pane with guide lines, then the cutout source image,
 * then the active Bezier or freehand tool. Line widths go through a scale provider that divides
 * screen density by the current zoom, so guides keep a steady on-screen thickness at any zoom.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;

import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.UIMatrices;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.tools.BaseTool;
import ru.prinoto.stickman.editor2.tools.BezierTool;
import ru.prinoto.stickman.editor2.tools.IScaleProvider;
import ru.prinoto.stickman.editor2.tools.SelectorTool;
import ru.prinoto.stickman.editor2.tools.ToolsManager;

public class KurwaDrawer {

    private final KurwaPresenter mPresenter;

    private IScaleProvider mScaleProvider;

    private PaintFlagsDrawFilter mPaintFilter;

    private Style mStyle = Style.get(Style.THEME.DARK);

    private Paint mPaint = new Paint();
    private Paint mColorPaint = new Paint();
    private RectF mPoolRectf = new RectF();
    private Path mViewportPath = new Path();

    public KurwaDrawer(KurwaPresenter presenter) {
        mPresenter = presenter;
        // With density 2 and zoom 4 the scale is 0.5, so a 1-unit line becomes 0.5 scene units,
        // which the zoom turns back into 2 screen pixels, one density-independent pixel.
        mScaleProvider = () -> ScrProps.getDensity() / mPresenter.navigablePresenter().scale();
        mPaintFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

        mPaint.setAntiAlias(true);
        mColorPaint.setColor(Color.GRAY);
    }

    public void draw(Canvas canvas) {
        draw(canvas, true, true);
    }

    /**
     * drawBg and drawPane let callers skip the source image or the grid pane; the current tool is
     * always drawn.
     */
    public void draw(Canvas canvas, boolean drawBg, boolean drawPane) {
        Matrix matrix = UIMatrices.matrix();
        syncMatrices(matrix, null);
        // setMatrix replaces the canvas's current matrix, so everything after this point is drawn
        // in scene coordinates.
        canvas.setMatrix(matrix);
        if (drawPane) {
            drawEndlessPane(canvas);
        }

        if (mPresenter.mCutoutPresenter.mSourceImage != null && drawBg) {
            // The image sits at the scene origin, so its pixels line up with scene coordinates
            // under the navigation matrix.
            float left = 0;
            float top = 0;
            Bitmap bm = mPresenter.mCutoutPresenter.mSourceImage;
            canvas.drawBitmap(bm, left, top, mColorPaint);
        }

        drawCurrentTool(canvas);
    }

    void drawCurrentTool(Canvas canvas) {
        BaseTool tool = ToolsManager.getCurrentTool();

        // The cast relies on both BEZIER and FREEHAND being served by a BezierTool; the scale
        // provider is handed over again each frame before drawing.
        if (ToolsManager.is(ToolsManager.TOOL.BEZIER)
                || ToolsManager.is(ToolsManager.TOOL.FREEHAND)) {
            BezierTool btool = ((BezierTool)tool);
            btool.mScaleProvider = mScaleProvider;
            btool.draw(canvas, mPresenter.mSelectedPointId);
        } else if (tool instanceof SelectorTool) {
        }
    }

    private void drawEndlessPane(Canvas canvas) {
        canvas.drawColor(mStyle.PANE_COLOR_IN);
        int W = mPresenter.mSceneSize.width, H = mPresenter.mSceneSize.height;

        // The central cross runs 3096 units past the origin in each direction, far beyond the
        // scene, so it looks endless when panning.
        final float SIZE = 3096;

        float[] centralNet = new float[] {
                W / 2.0f, -SIZE, W / 2.0f, SIZE,
                -SIZE, H / 2.0f, SIZE, H / 2.0f
        };

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mStyle.GRID);
        mPaint.setStrokeWidth(1 * mScaleProvider.getScale());
        mPaint.setAlpha(255);
        canvas.drawLines(centralNet, mPaint);

        // Quarter lines stay inside the scene at low alpha; for an 800 by 600 scene the verticals
        // are at x 200 and 600 and the horizontals at y 150 and 450.
        float[] quarterLines = new float[] {
                W / 4.0f, 0, W / 4.0f, H,
                W * 3 / 4.0f, 0, W * 3 / 4.0f, H,
                0, H / 4.0f, W, H / 4.0f,
                0, H * 3 / 4.0f, W, H * 3 / 4.0f
        };
        mPaint.setAlpha(64);
        canvas.drawLines(quarterLines, mPaint);

    }

    /**
     * Fills everything with the outer color, paints the scene rectangle in the inner color, and
     * limits the center cross to the scene bounds.
     */
    private void drawBoundedPane(Canvas canvas) {
        canvas.drawColor(mStyle.PANE_COLOR_OUT);
        int W = mPresenter.mSceneSize.width, H = mPresenter.mSceneSize.height;
        mColorPaint.setColor(mStyle.PANE_COLOR_IN);
        canvas.drawRect(0, 0, W, H, mColorPaint);

        float[] centralNet = new float[] {
                W / 2.0f, 0, W / 2.0f, H,
                0, H / 2.0f, W, H / 2.0f
        };

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mStyle.GRID);

        mPaint.setStrokeWidth(1 * mScaleProvider.getScale());
        canvas.drawLines(centralNet, mPaint);
    }

    /**
     * Fills main, and optional when it is given, from the navigable presenter's current pan and
     * zoom.
     */
    private void syncMatrices(@Nonnull Matrix main, @Nullable Matrix optional) {
        mPresenter.navigablePresenter().getMatrix(main, optional);
    }
}

/*
 * Renders the stickman editor canvas and off-screen bitmaps of a scene. draw() reads everything
 * through the presenter: the drawing config flags, the current scene and frame, the navigation
 * matrix and the selection pointer. It composes the navigation transform with the frame's camera
 * move, then hands the frame to drawFrame, which layers the background, grid, onions, units and
 * editor-only overlays. The screenshot and thumbnail methods reuse draw() after forcing preview
 * mode and a fixed navigation state on the presenter. Those config changes stay on the presenter
 * afterwards.
 */
package ru.prinoto.stickman.features.editor.widgets.presenters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.GeneralMatrixUtils;
import com.lansatro.commons.utils.GraphicUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.UIMatrices;

import java.util.Collection;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.core.PictureMove;
import ru.prinoto.stickman.units.BackgroundData;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneSize;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.drawers.DefaultSkeletonDrawer;
import ru.prinoto.stickman.units.drawers.frame.FrameDrawer;
import ru.prinoto.stickman.units.drawers.frame.FrameDrawer.FrameDrawerConfig;

public class StickmanViewDrawer {

    private static final int GRID_LIGHT_COLOR = StickmanApp.sInstance.getResources().getColor(R.color.light_grey);
    private static final int GRID_DARK_COLOR = StickmanApp.sInstance.getResources().getColor(R.color.light_grey);
    private static final int PANE_COLOR = StickmanApp.sInstance.getResources().getColor(com.lansatro.commons.R.color.pane);
    private static final int BOUND_FRAME_COLOR =  StickmanApp.sInstance.getResources().getColor(com.lansatro.commons.R.color.pane_contrast);

    private SVPresenter mPresenter;

    /**
     * Shared by every overlay method; each one sets the colour, style and alpha it needs before
     * drawing, so no setting carries over reliably between them.
     */
    private final Paint mPaint = new Paint();
    private final Paint mColorPaint = new Paint();

    private final RectF mPoolRectf = new RectF();
    private final Path mViewportPath = new Path();

    public DefaultSkeletonDrawer mSkeletonDrawer = new DefaultSkeletonDrawer();
    /**
     * Its first argument clears no paint flags and its second sets bitmap filtering, so every draw
     * on a canvas using this filter gets smoothed bitmap scaling.
     */
    private final PaintFlagsDrawFilter mPaintFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

    public StickmanViewDrawer(@Nonnull SVPresenter presenter) {
        mPaint.setAntiAlias(true);
        mColorPaint.setColor(PANE_COLOR);
        setPresenter(presenter);
    }

    public StickmanViewDrawer setPresenter(@Nonnull SVPresenter presenter) {
        mPresenter = presenter;
        return this;
    }

    private DrawingConfig config() {
        return mPresenter.getDrawingConfig();
    }

    private boolean isPreview() {
        return config().mIsPreview;
    }

    /**
     * With no scene it fills the canvas with one fixed colour and returns. Otherwise the matrix is
     * set before save(), so restore() drops the clip and camera matrix and puts back the
     * navigation matrix for the bound and debug text.
     */
    public void draw(@Nonnull Canvas canvas) {
        if (scene() == null) {
            canvas.drawColor(0xFF00FF00);
            return;
        }
        Matrix m = UIMatrices.matrix();

        syncMatrices(m, null);
        // transform SCENE -> SCREEN coordinates

        // light background or palette
        canvas.setDrawFilter(mPaintFilter);
        canvas.setMatrix(m);
        canvas.save();

        // Clipping to the scene rectangle hides anything outside the movie area. The pane colour
        // is painted only when not clipping, and only in the interactive editor.
        if (config().mClipMovieArea) {
            mPoolRectf.set(0, 0, scene().mSize.w, scene().mSize.h);
            canvas.clipRect(mPoolRectf);
        } else {
            // draw unit pallet
            if (!isPreview() && !config().mTransparentPane) {
                canvas.drawPaint(mColorPaint);
            }
        }
        // move and scale the physical pool
        if (config().mApplyCamera) {
            makeCameraMatrix(m); // final camera
        }
        canvas.setMatrix(m);

        // draw frame itself
        drawFrame(frame(), canvas, m);

        // draw pointer
        Matrix mm = UIMatrices.matrix();
        syncMatrices(mm, null);
        canvas.setMatrix(mm);

        PointF pointerPos = mPresenter.selectionPresenter().mPointer;
        if (!isPreview() && pointerPos != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFFF00FF);
            // Dividing by the scene scale keeps the dot a constant 16 screen pixels; at scale 2
            // the scene-space radius is 8.
            canvas.drawCircle(pointerPos.x, pointerPos.y, 16.0F / getSceneScale(), mPaint);
        }

        // restore to the screen canvas
        canvas.restore();

        // draw view port frame
        if (config().mBoldBoundFrame) {
            drawBound(canvas, true);
        }

        if (config().mPointsDebug) {
            UPoint capturedPoint = mPresenter.selectionPresenter().capturedPoint(frame()).orNull();
            if (capturedPoint != null) {
                String renderText = String.format(Locale.getDefault(), "%d(%f, %f)", capturedPoint.getId(), capturedPoint.x, capturedPoint.y);
                canvas.drawText(renderText, 20, 20, mPaint);
            }
        }
    }

    /**
     * Layers are painted back to front: background, grid, onions, units, then bound, skeletons,
     * camera rectangle and handlers. The early return in preview keeps the last four out of
     * screenshots and thumbnails.
     */
    private void drawFrame(@Nonnull Frame frame, @Nonnull Canvas canvas, @Nonnull Matrix workMatrix) {
        if ((StickmanApp.getSettings().mShowBg || config().mIsPreview) && !config().mNoBackground) {
            // The background is drawn with the pale filter when this frame is not the selected one
            // or the scene's unit latch is held.
            boolean unselected = frame.isUnselected() || mPresenter.scene().getUnitLatch().has();
            ColorFilter filter = unselected ? GraphicUtils.sPaleFilter : null;
            // draw background
            BackgroundData.BgDrawer.draw(frame.getBg(), canvas, frame.mBgMove, this.mPresenter.scene(), filter,
                    this.mPresenter.frame().mCameraMove);
        }

        if (StickmanApp.getSettings().mShowGrid && !isPreview()) {
            drawGrid(canvas);
        }


        FrameDrawerConfig frameDrawerConfig = new FrameDrawerConfig(new Matrix(workMatrix),
                new RectF(0, 0, ScrProps.screenWidth, ScrProps.screenHeight));
        frameDrawerConfig.mIsFrameSelected = !frame.isUnselected();
        frameDrawerConfig.mIsPreview = isPreview();
        frameDrawerConfig.mRestrictDrawAreaByCamera = config().mRestrictDrawAreaByCamera;

        // Inverting the work matrix maps the screen rectangle back into scene coordinates, so
        // mVisibleScreen becomes the part of the scene actually on screen.
        Matrix mInv = GeneralMatrixUtils.auxMatrix();
        workMatrix.invert(mInv);
        mInv.mapRect(frameDrawerConfig.mVisibleScreen);

        Collection<Unit> selectedElements = mPresenter.selectionPresenter().getCapturedStructure(frame);
        // Units in the captured structure are added to the no-alpha set.
        frameDrawerConfig.mNoAlphaSet.addAll(selectedElements);

        // paint onion
        FrameDrawer.drawOnions(mPresenter, canvas, frameDrawerConfig);

        // draw units
        FrameDrawer.drawUnits(mPresenter, canvas, frameDrawerConfig);

        if (isPreview()) return;

        if (config().mDrawBound) {
            drawBound(canvas, false);
        }

        if (!frame.isUnselected()) {
            FrameDrawer.drawSkeletons(frame, canvas, mSkeletonDrawer, frameDrawerConfig);
        }

        // camera rectangle
        if (!frame.mCameraMove.isZero()) {
            int idx = scene().getIndexOf(frame);

            drawCameraRectangle(frame, canvas, false, workMatrix);
        }

        if (config().mUseHandlers) {
            FrameDrawer.drawHandlers(mPresenter, canvas, mPresenter.navigablePresenter().scale());
        }
    }

    /**
     * The outline is drawn only when the config asks for it, or in the editor when the frame's
     * background is solid. bold chooses a 6-pixel stroke and a fixed blue; otherwise it uses a
     * 2-pixel stroke in the contrast colour.
     */
    private void drawBound(Canvas canvas, boolean bold) {
        mPaint.setColor(PANE_COLOR);
        mPaint.setAlpha(160);

        mPaint.setStyle(Paint.Style.FILL);
        int w = scene().mSize.w;
        int h = scene().mSize.h;
        mPaint.setAlpha(255);
        if (config().mDrawBoundFrame || (!isPreview() && BackgroundData.isSolid(frame().getBg()))) {
            int color = bold ? Color.parseColor("#1c5ea3")  : BOUND_FRAME_COLOR;
            mPaint.setColor(color);
            mPaint.setStrokeWidth(bold ? 6 : 2);
            mPaint.setStrokeCap(Paint.Cap.SQUARE);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(0, 0, w, 0, mPaint);
            canvas.drawLine(w, 0, w, h, mPaint);
            canvas.drawLine(w, h, 0, h, mPaint);
            canvas.drawLine(0, h, 0, 0, mPaint);
        }
    }

    /**
     * Column width is a thirtieth of the scene width, and rows reuse it so cells are square. For a
     * 600 by 400 scene secX is 20, giving 29 vertical lines and rows at 20, 40 … 400.
     */
    private void drawGrid(Canvas canvas) {
        int w = scene().mSize.w;
        int h = scene().mSize.h;

        float secX = w / 30f;
        float secY = secX;
        float sizeY = h / secY;

        mPaint.setAlpha(80);

        for (int tkX = 1; tkX < 30; tkX++) {
            // Every fourth line is drawn with GRID_DARK_COLOR.
            mPaint.setColor(tkX % 4 == 0 ? GRID_DARK_COLOR : GRID_LIGHT_COLOR);
            canvas.drawLine(tkX * secX, 0, tkX * secX, h, mPaint);
        }
        for (int tkY = 1; tkY <= sizeY; tkY++) {
            mPaint.setColor(tkY % 4 == 0 ? GRID_DARK_COLOR : GRID_LIGHT_COLOR);
            canvas.drawLine(0, tkY * secY, w, tkY * secY, mPaint);
        }

        mPaint.setAlpha(255);
    }

    /**
     * The inverted camera move shows where the camera's view of the scene lies.
     */
    private void drawCameraRectangle(Frame frame, Canvas canvas, boolean onion, Matrix transform) {
        Matrix mInvCamera = UIMatrices.ops();
        frame.mCameraMove.toMatrix(mInvCamera);

        mInvCamera.invert(mInvCamera);
        // Five corner points, with the first repeated at the end, so the two drawLines calls can
        // share one array.
        float pts[] = new float[] {
                0, 0,
                scene().mSize.w, 0,
                scene().mSize.w, scene().mSize.h,
                0, scene().mSize.h,
                0, 0

        };
        mInvCamera.mapPoints(pts);

        mPaint.setStrokeWidth(8.0F / mPresenter.navigablePresenter().scale());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(onion ? Color.parseColor("#555555") : Color.parseColor("#1c5ea3"));

        // Floats 0–7 draw edges p0→p1 and p2→p3. Floats 2–9 draw p1→p2 and p3→p4. Together they
        // close all four sides.
        canvas.drawLines(pts, 0, 8, mPaint);
        canvas.drawLines(pts, 2, 8, mPaint);
    }

    private void syncMatrices(@Nonnull Matrix m, @Nullable Matrix mInv) {
        mPresenter.navigablePresenter().getMatrix(m, mInv);
    }

    /**
     * Merges the frame's camera move with the view navigation: the camera's scale is multiplied by
     * the scene scale, and its offset is scaled and then shifted by the view offset. A camera
     * offset of 10 at scene scale 2 with view offset 5 becomes 25.
     */
    private void makeCameraMatrix(@Nonnull Matrix m) {
        float[] camTranslate = mPresenter.navigablePresenter().getState().translate;
        float sceneScale = getSceneScale();
        PictureMove finalCamera = new PictureMove(frame().mCameraMove);

        finalCamera.scale *= getSceneScale();
        finalCamera.translate[0] = (finalCamera.translate[0] * sceneScale + camTranslate[0]);
        finalCamera.translate[1] = (finalCamera.translate[1] * sceneScale + camTranslate[1]);

        finalCamera.toMatrix(m);
    }

    private float getSceneScale() {
        return mPresenter.navigablePresenter().scale();
    }

    private Frame frame() {
        return mPresenter.frame();
    }
    private Scene scene() {
        return mPresenter.scene();
    }

    /**
     * Puts the presenter into preview-with-camera mode and sets navigation to scale baseScale with
     * a zero offset, so one scene unit maps to baseScale bitmap pixels. These settings are left in
     * place after the call.
     */
    public void drawFrameOn(@Nonnull Bitmap destBmp, float baseScale) {
        mPresenter.getDrawingConfig().mApplyCamera = true;
        mPresenter.getDrawingConfig().mIsPreview = true;

        PictureMove pm = new PictureMove();
        pm.scale = baseScale;
        pm.translate = new float[2];
        mPresenter.navigablePresenter().setState(pm);
        Canvas c = new Canvas(destBmp);
        // The black fill is skipped for transparent output.
        if (!config().mNoBackground) {
            c.drawColor(0xFF000000);
        }
        draw(c);
    }

    /**
     * The frame argument only sizes the bitmap; its contents come from the presenter's current
     * frame. RGB_565 has no alpha channel.
     */
    public Bitmap screenshot(@Nonnull Frame frame, float baseScale) {
        SceneSize scrSize = frame.getScene().mSize;
        Bitmap bmp = Bitmap.createBitmap(scrSize.w, scrSize.h, Bitmap.Config.RGB_565);
        drawFrameOn(bmp, baseScale);
        return bmp;
    }

    public Bitmap transparentScreenshot(@Nonnull Frame frame) {
        SceneSize scrSize = frame.getScene().mSize;
        // ARGB_8888 keeps an alpha channel. With the black fill and background both skipped, only
        // drawn units show up.
        Bitmap bmp = Bitmap.createBitmap(scrSize.w, scrSize.h, Bitmap.Config.ARGB_8888);
        config().mNoBackground = true;
        drawFrameOn(bmp, 1);
        // Resetting the flag keeps later screenshots from this presenter opaque.
        config().mNoBackground = false;
        return bmp;
    }


    /**
     * @return small and big thumb
     */
    public static Bitmap[] pairOfThumbs(@Nonnull Scene scene) {
        Resources res = StickmanApp.sInstance.getResources();
        int smallSize = (int) res.getDimension(R.dimen.small_scene_thumb_size);
        Bitmap small = makeSceneThumb(scene, smallSize, smallSize);
        Bitmap big = makeSceneThumb(scene, (int) res.getDimension(R.dimen.saved_scene_thumb_width),
                (int) res.getDimension(R.dimen.saved_scene_thumb_height));
        return new Bitmap[] {small, big};
    }

    /**
     * Renders the current frame at scale 1, then scales it to the requested width and centres it
     * vertically. A 1280 by 720 render into 320 by 240 gives a factor of 0.25 and a scaled height
     * of 180. The shift is −30, so the image moves down 30 pixels. A taller result would give a
     * positive shift and crop the top and bottom equally.
     */
    public static Bitmap makeSceneThumb(@Nonnull Scene scene, int width, int height) {
        SVPresenter presenter = SVPresenter.fromScene(scene);
        presenter.getDrawingConfig().mIsPreview = true;
        StickmanViewDrawer svd = new StickmanViewDrawer(presenter);
        // for the original size thumbnail use this
        Bitmap fullSizeThumb = svd.screenshot(scene.currentFrame(), 1f);

        Bitmap resultThumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float factorX = (float) width / fullSizeThumb.getWidth();

        int xAxisShift = (int) ((fullSizeThumb.getHeight() * factorX - height) / 2 );
        Matrix matrix = new Matrix();
        matrix.setScale(factorX, factorX);
        matrix.postTranslate( 0 , -xAxisShift );

        Canvas canvas = new Canvas(resultThumb);
        canvas.drawBitmap(fullSizeThumb, matrix, null);

        return resultThumb;
    }
}

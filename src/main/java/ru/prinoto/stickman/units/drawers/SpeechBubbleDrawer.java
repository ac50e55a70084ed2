/*
 * Draws a speech bubble. For each edge it draws a nine-patch box stretched to the bubble's width
 * and height, then the bubble's text layout; both are placed in the edge's rotated frame and then
 * mapped through the scene matrix. draw wraps this in canvas layers: a mask layer when a mask unit
 * is set, and an alpha layer when the bubble is translucent. The mask's shape is then erased
 * through UnitDrawer. Nine-patch drawables are cached statically by edge key plus asset state.
 */
package ru.prinoto.stickman.units.drawers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.lansatro.commons.utils.GeneralMatrixUtils;
import com.lansatro.commons.utils.ScrProps;

import java.util.HashMap;
import java.util.Map;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.SpeechBubble;
import ru.prinoto.stickman.units.UEdge;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitAssets;

public class SpeechBubbleDrawer extends AbstractDrawer {

    /**
     * This cache is static, so every instance shares it. Entries are only added, never removed.
     */
    private static Map<ExtEdgeKey, NinePatchDrawable> sLocalDrawableCash = new HashMap<>();

    @Override
    public void update() {}

    @Override
    public void draw(SVPresenter svPresenter, Unit _unit, Canvas canvas, UnitDrawerConfig cfg) {
        // Drawers.of routes units of type SPEECH_BUBBLE here. A unit of any other class fails this
        // cast.
        SpeechBubble bubble = (SpeechBubble) _unit;
        // The text layout is built lazily because doDrawBubble dereferences mTextLayout for every
        // edge.
        if (bubble.mTextLayout == null) {
            bubble.update();
        }

        mOpsPaint.reset();
        mOpsPaint.setColorFilter(cfg.mColorFilter);

        UPoint[] bbox = bubble.getBoundingBox();

        if (cfg.mMask == null) {
            canvas.save();
        } else {
            // The layer is bounded by the bubble box, and its paint carries the color filter,
            // which is applied when the layer is composited on the final restore.
            canvas.saveLayer(bbox[0].x, bbox[0].y, bbox[1].x, bbox[1].y, mOpsPaint, CANVAS_FLAG);
        }

        boolean useAlpha = !cfg.mNoAlpha && bubble.getAlpha() < 1;
        if (useAlpha) {
            // Example: alpha 0.5 gives 128 and alpha 0.999 gives 255. An alpha of exactly 1 would
            // give 256, but the check above excludes it.
            int a = (int)(bubble.getAlpha() * 256);
            mAlphaPaint.setAlpha(a);
            canvas.saveLayer(bbox[0].x, bbox[0].y, bbox[1].x, bbox[1].y, mAlphaPaint, CANVAS_FLAG);
        }

        doDrawBubble(bubble, canvas, cfg);

        // The mask is drawn with srcOut true, clipped to the bubble box, so its edge bitmaps clear
        // pixels inside the mask layer before that layer is composited.
        if (cfg.mMask != null) {
            UnitDrawer drawer = new UnitDrawer();

            canvas.save();
            canvas.setMatrix(cfg.mSceneMatrix);
            canvas.clipRect(bbox[0].x, bbox[0].y, bbox[1].x, bbox[1].y);
            drawer.doDrawUnit(cfg.mMask, canvas, cfg.mSceneMatrix, true);
            canvas.restore();
        }

        // Restores happen in reverse order: the alpha layer first, then the first save or
        // saveLayer.
        if (useAlpha) {
            canvas.restore();
        }

        canvas.restore();
    }


    
    /**
     * Each edge matrix scales by the bubble scale, moves to the edge start plus the scaled asset
     * offset, rotates by the edge angle around the edge start, then applies the scene matrix.
     * Without an asset, the offsets are 0 and only the text is drawn.
     */
    private void doDrawBubble(SpeechBubble bubble, Canvas canvas, UnitDrawerConfig cfg) {
        //т.к. NINE_PATCH не может менять свой размер, применяем к canvas трансформацию и перерисовываем картинку для
        // каждого ребра
        canvas.save();

        for (UEdge edge: bubble.getEdges()) {
            UnitAssets.EdgeKey key = new UnitAssets.EdgeKey();
            key.start = edge.mStart.getId();
            key.end = edge.mEnd.getId();
            key.unitName = SceneHelper.removeNumber(bubble.getName());
            key.flipped = bubble.isFlipped();

            UnitAssets.EdgeAsset asset = bubble.getScene().getDrawable(key, bubble.getAssetsState());
            float x_off = asset == null ? 0 : (asset.x_offset * bubble.getScale());
            float y_off = asset == null ? 0 : (asset.y_offset * bubble.getScale());

            // The shared matrix is reset for each edge because every step after this one is a
            // post-operation that would otherwise stack on the previous edge.
            GeneralMatrixUtils.matrix().reset();
            float angle = edge.getAngle();

            Matrix textMatrix = new Matrix();

            GeneralMatrixUtils.matrix().setScale(bubble.getScale(), bubble.getScale());
            GeneralMatrixUtils.matrix().postTranslate(edge.mStart.x + x_off, edge.mStart.y + y_off);
            // The text matrix is copied before rotation, so the text offset added later is applied
            // in canvas pixels before the text turns with the edge.
            textMatrix.set(GeneralMatrixUtils.matrix());
            GeneralMatrixUtils.matrix().postRotate(angle, edge.mStart.x, edge.mStart.y);
            GeneralMatrixUtils.matrix().postConcat(cfg.mSceneMatrix);

            canvas.setMatrix(GeneralMatrixUtils.matrix());
            //рисуем боксы
            if (asset != null) {
                ExtEdgeKey extKey = new ExtEdgeKey(key);
                extKey.state = bubble.getAssetsState();

                // On a cache miss, the drawable is built from the nine-patch chunk of the asset's
                // bitmap and stored under the extended key.
                NinePatchDrawable nd = sLocalDrawableCash.get(extKey);

                if (nd == null) {
                    nd = create9Patch(asset.bitmap);
                    sLocalDrawableCash.put(extKey, nd);
                }

                //локальный кэш нужен для каждого пузыря иначе детекшн 9патчей содранный с assets
                //одинаков для каждого бокса

                nd.setBounds(new Rect(0,0, bubble.mWidth, bubble.mHeight));
                // The drawable is shared through the cache, so its color filter is set again on
                // every draw.
                nd.setColorFilter(cfg.mColorFilter);
                nd.draw(canvas);
            }

            // The text sits 15 pixels along and 7 scaled units below the offset edge start, before
            // the rotation.
            textMatrix.postTranslate(15, ScrProps.scale(7));
            textMatrix.postRotate(angle, edge.mStart.x, edge.mStart.y);
            textMatrix.postConcat(cfg.mSceneMatrix);
            canvas.setMatrix(textMatrix);

            //рисуем текст по краю
            bubble.mTextLayout.getPaint().setColorFilter(cfg.mColorFilter);
            bubble.mTextLayout.draw(canvas);
            bubble.mTextLayout.getPaint().setColorFilter(null);
        }

        canvas.restore();
    }

    /**
     * Application resources are passed so the drawable gets the app's display metrics.
     */
    private static NinePatchDrawable create9Patch(Bitmap bitmap) {
        byte[] chunk = bitmap.getNinePatchChunk();
        NinePatch np = new NinePatch(bitmap, chunk, null);
        return new NinePatchDrawable(StickmanApp.sInstance.getResources(), np);
    }

    /**
     * Adds the asset state to EdgeKey, so one edge in different asset states maps to different
     * cached drawables. The hash is the base hash plus state times 9178193. equals requires the
     * exact class ExtEdgeKey, so a plain EdgeKey never equals one.
     */
    private static class ExtEdgeKey extends UnitAssets.EdgeKey {

        int state;

        ExtEdgeKey(UnitAssets.EdgeKey edgeKey) {
            super(edgeKey);
        }

        @Override
        public int hashCode() {
            return super.hashCode() + state * 9178193;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || o.getClass() != ExtEdgeKey.class) {
                return false;
            }

            ExtEdgeKey another = (ExtEdgeKey)o;

            return super.equals(another) && another.state == state;
        }
    }

}

/*
 * Draws an ordinary unit by placing each edge's bitmap asset along that edge in scene coordinates.
 * draw sets up an optional mask layer and an optional alpha layer, calls doDrawUnit for the unit,
 * then calls it again in erase mode for the mask. It can also draw translucent circles over the
 * attachment points that the presenter exposes for this unit.
 */
package ru.prinoto.stickman.units.drawers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.lansatro.commons.utils.UIMatrices;

import java.util.Map;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.SlavesRegistry;
import ru.prinoto.stickman.units.UEdge;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.UnitAssets;

public class UnitDrawer extends AbstractDrawer {

    private String TAG = "unitdrawer";

    /**
     * Zone circles use alpha 170 out of 255, and OPAQUE puts the paint back afterwards.
     */
    private static final int EXPOSE_OPACITY = 170;
    private static final int OPAQUE = 255;

    UnitDrawer() {

    }

    @Override
    public void draw(SVPresenter svPresenter, Unit unit, Canvas canvas, UnitDrawerConfig cfg) {

        // The filter on mOpsPaint is applied to every edge bitmap that doDrawUnit draws with this
        // paint.
        ColorFilter complementaryFilter = cfg.mColorFilter;

        mOpsPaint.reset();
        mOpsPaint.setColorFilter(complementaryFilter);


        UPoint[] bbox = unit.getBoundingBox();

        // a separate layer is needed only when there is a mask
        if (cfg.mMask == null) {
            canvas.save();
        } else {
            canvas.saveLayer(bbox[0].x, bbox[0].y, bbox[1].x, bbox[1].y, mOpsPaint,
                    AbstractDrawer.CANVAS_FLAG); // for bitmaps
        }

        // Example: alpha 0.25 gives a layer alpha of 64.
        boolean useAlpha = !cfg.mNoAlpha && unit.getAlpha() < 1;
        if (useAlpha) {
            int a = (int)(unit.getAlpha() * 256);
            mAlphaPaint.setAlpha(a);
            canvas.saveLayer(bbox[0].x, bbox[0].y, bbox[1].x, bbox[1].y, mAlphaPaint, CANVAS_FLAG);
        }

        doDrawUnit(unit, canvas, cfg.mSceneMatrix, false);

        // if there is a mask, cut it out of the drawn unit
        if (cfg.mMask != null) {
            canvas.save();
            canvas.setMatrix(cfg.mSceneMatrix);
            // The clip uses scene coordinates, limiting the mask's erasing to the unit's bounding
            // box.
            canvas.clipRect(bbox[0].x, bbox[0].y, bbox[1].x, bbox[1].y);
            doDrawUnit(cfg.mMask, canvas, cfg.mSceneMatrix, true);
            canvas.restore();
        }

        if (useAlpha) {
            canvas.restore();
        }

        // After the last restore the canvas matrix is back to what it was on entry, and the paint
        // is reset to drop the filter before the zone circles are drawn.
        canvas.restore();

        mOpsPaint.reset();

        // draw master/slave zones
        if (cfg.mDrawMasterSlaveAreas) {
            // svPresenter is only dereferenced when this flag is set. The map gives each exposed
            // point id an attach kind: ATTACHABLE_MASTER gets green and any other kind gets
            // orange. Each circle has radius 25 in the entry coordinates.
            Map<Integer, SlavesRegistry.ATTACH> cMasterPoints = svPresenter.pointsToExpose().exposedOf(unit.getName());
            mOpsPaint.setStyle(Paint.Style.FILL);
            for (Integer pointId : cMasterPoints.keySet()) {
                SlavesRegistry.ATTACH at = cMasterPoints.get(pointId);
                final int color = Color.parseColor(at == SlavesRegistry.ATTACH.ATTACHABLE_MASTER ? "#56e8a4" : "#ff5000");
                mOpsPaint.setColor(color);
                mOpsPaint.setAlpha(EXPOSE_OPACITY);
                UPoint point = unit.findPointById(pointId);
                canvas.drawCircle(point.x, point.y, 25, mOpsPaint);
            }
            mOpsPaint.setAlpha(OPAQUE);
        }

    }

    /**
     * Every edge reuses one key. The head branch resets the key and sets only faceId, while the
     * other branch sets faceId back to -1, so fields from one edge do not carry into the next
     * lookup.
     */
    void doDrawUnit(@Nonnull Unit unit, @Nonnull Canvas canvas, @Nonnull Matrix sceneMatrix, boolean srcOut) {
        canvas.save();

        // depending on the settings, assets can vary
        // specifically, flipped Stickman has different assets from the natural one
        UnitAssets.EdgeKey temporaryEdgeKey = new UnitAssets.EdgeKey();
        for (UEdge edge : unit.getEdges()) {
            // An edge ending at a point named head uses the unit's face asset whenever the unit
            // has a face id other than -1.
            if ("head".equals(edge.mEnd.mSemanticName) && unit.getFaceId() != -1) {
                temporaryEdgeKey.reset();
                temporaryEdgeKey.faceId = unit.getFaceId();
            } else {
                temporaryEdgeKey.unitName = SceneHelper.removeNumber(unit.getName());
                temporaryEdgeKey.start = edge.mStart.getId();
                temporaryEdgeKey.end = edge.mEnd.getId();
                temporaryEdgeKey.flipped = unit.isFlipped();
                temporaryEdgeKey.faceId = -1;
            }

            UnitAssets.EdgeAsset asset = unit.getScene().getDrawable(temporaryEdgeKey, unit.getAssetsState());

            //if asset == null then edge do not have an asset and will not be drawn
            if (asset == null)
                continue;

            float x_off = asset.x_offset * unit.getScale();
            float y_off = asset.y_offset * unit.getScale();

            Matrix m = UIMatrices.ops();
            m.reset();
            float angle = edge.getAngle();
            // A flipped unit whose asset is not drawn flipped already is mirrored by a negative y
            // scale, with the y offset negated to match. Example: scale 2 and y_offset 5 translate
            // to start.y minus 10 instead of plus 10.
            if (unit.isFlipped() && !asset.nativeFlipped) {
                m.setScale(unit.getScale(),-unit.getScale());
                m.postTranslate(edge.mStart.x + x_off, edge.mStart.y - y_off);
            } else {
                m.setScale(unit.getScale(),unit.getScale());
                m.postTranslate(edge.mStart.x + x_off, edge.mStart.y + y_off);
            }

            // The rotation pivots on the edge start after placement, and the scene matrix comes
            // last so asset coordinates map to the canvas.
            m.postRotate(angle, edge.mStart.x, edge.mStart.y);
            m.postConcat(sceneMatrix);
            canvas.setMatrix(m);
            // In SRC_OUT the result alpha is the source alpha times one minus the destination
            // alpha, so wherever the layer already holds opaque unit pixels under the bitmap, the
            // result is transparent. The xfermode is cleared right after, so later draws with this
            // paint blend normally.
            if (srcOut) {
                mOpsPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                mOpsPaint.setStyle(Paint.Style.FILL);
                mOpsPaint.setColor(Color.TRANSPARENT);
                canvas.drawBitmap(asset.bitmap, 0, 0, mOpsPaint);
                mOpsPaint.setXfermode(null);
                mOpsPaint.setColor(Color.RED);
            } else {
                canvas.drawBitmap(asset.bitmap, 0, 0, mOpsPaint);
            }
        }

        canvas.restore();
    }

    @Override
    public void update() {}

}

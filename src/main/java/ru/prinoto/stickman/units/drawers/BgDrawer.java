/*
 * Paints a scene background onto a canvas, either as a bitmap positioned by the given PictureMove
 * or as a solid colour filling the scene size. While the scene has an unlocked unit name and this
 * is not a preview, it is greyed out with the shared pale filter.
 */
package ru.prinoto.stickman.units.drawers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import ru.prinoto.stickman.background.PictureMove;
import ru.prinoto.stickman.units.Background;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.utils.GraphicUtils;

public class BgDrawer {

    private Background mBg;
    private Matrix mOpMatrix = new Matrix();

    public BgDrawer(Background bg) {
        mBg = bg;
    }

    public void draw(Canvas canvas, Paint paint, PictureMove bgMove, Scene scene, boolean isPreview) {
        boolean lockExceptOn = !TextUtils.isEmpty(scene.getUnlockedUnitName());
        paint.setColorFilter(lockExceptOn && !isPreview ? GraphicUtils.sPaleFilter : null);

        if (mBg.isBm()) {
            bgMove.applyToMatrix(mOpMatrix);
            canvas.drawBitmap(mBg.getBm(), mOpMatrix, paint);
        }
        else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mBg.getSolid());
            canvas.drawRect(0, 0, scene.mSize.w, scene.mSize.h, paint);
        }


        // Cleared so the caller's paint does not pale whatever is drawn with it next.
        paint.setColorFilter(null);
    }
}

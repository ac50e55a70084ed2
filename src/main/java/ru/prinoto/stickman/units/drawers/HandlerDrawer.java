/*
 * Draws the move, scale and rotate handle icons centered on a handler. The three bitmaps are
 * decoded once at construction and looked up by handler name on each draw. Each icon is scaled by
 * the inverse of the scene multiplier, so it keeps its on-screen size when the scene is zoomed.
 */
package ru.prinoto.stickman.units.drawers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.UIMatrices;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ru.prinoto.stickman.units.handlers.AbstractHandler;

public class HandlerDrawer {

    /**
     * Keyed by AbstractHandler.mName. A name other than the three keys makes draw throw a
     * NullPointerException through requireNonNull.
     */
    private final Map<String, Bitmap> mHandlersBms = new HashMap<>();
    private final static Paint sOpsPaint = new Paint();

    HandlerDrawer(Context ctx) {
        mHandlersBms.put("move_handler", get(ctx, R.drawable.mover));
        mHandlersBms.put("scale_handler", get(ctx, R.drawable.scaler));
        mHandlersBms.put("rotate_handler", get(ctx, R.drawable.rotator));
    }

    private Bitmap get(Context ctx, int resId) {
        return BitmapFactory.decodeResource(ctx.getResources(), resId);
    }

    /**
     * Example: with sceneMultiplier 2 and a 64-pixel-wide icon, the scale is 0.5, the drawn width
     * is 32, and the translation is center minus 16 on both axes. Both offsets use the width, so a
     * square icon ends up centered.
     */
    public void draw(AbstractHandler handler, Canvas canvas, float sceneMultiplier) {
        sOpsPaint.reset();

        // The matrix is cleared first so no earlier transform leaks into this draw.
        Matrix m = UIMatrices.ops();
        m.reset();
        float multi = 1 / sceneMultiplier;
        m.setScale(multi, multi);

        Bitmap handlerBm = Objects.requireNonNull(mHandlersBms.get(handler.mName));

        m.postTranslate(handler.center().x - handlerBm.getWidth() / sceneMultiplier / 2 ,
                handler.center().y - handlerBm.getWidth() / sceneMultiplier / 2);
        // A null paint draws the bitmap with default paint settings.
        canvas.drawBitmap(handlerBm, m, null);

        Paint p = new Paint();
        p.setColor(Color.BLACK);
    }


    private void drawBoundingBox(AbstractHandler handler, Canvas canvas, Paint p) {
        p.setStyle(Paint.Style.STROKE);
        // mBoundingBox is read as left, top, right and bottom, in that order.
        RectF brect = new RectF(handler.mBoundingBox[0],
                handler.mBoundingBox[1],
                handler.mBoundingBox[2],
                handler.mBoundingBox[3]);
        canvas.drawRect(brect, p);
        canvas.drawCircle(handler.center().x, handler.center().y, 30, p);
    }

}

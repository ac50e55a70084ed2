/*
 * Rasterises an SVG asset into a white-backed bitmap large enough to cover the requested size. It
 * returns null when the asset fails to load or parse, or when the document gives no width.
 */
package ru.prinoto.stickman.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;

import ru.prinoto.stickman.StickmanApp;

public class SVGUtils {

    public static Bitmap rasterSVG(int bmWidth, int bmHeight, String assetPath) {
        Bitmap newBM = null;
        SVG svg;
        try {
            svg = SVG.getFromAsset(StickmanApp.sInstance.getAssets(), assetPath);
        } catch (SVGParseException e) {
            e.printStackTrace();
            return newBM;
        } catch (IOException e) {
            e.printStackTrace();
            return newBM;
        }

        if (svg.getDocumentWidth() != -1) {
            int width = (int) svg.getDocumentWidth();
            int height = (int) svg.getDocumentHeight();
            // The scale covers both target sides with 20% extra. For example, a 100x50 document
            // for 300x300 gives max(3, 6) × 1.2 = 7.2, so the bitmap is 720x360.
            float scale = 1.2f * Math.max((float) bmWidth / width, (float) bmHeight / height);
            newBM = Bitmap.createBitmap((int) (width * scale), (int) (height * scale),
                    Bitmap.Config.ARGB_8888);
            // The bitmap is filled white first, so transparent areas of the picture come out
            // white.
            newBM.eraseColor(Color.WHITE);
            Canvas bmcanvas = new Canvas(newBM);
            // The view box keeps the document size and the viewport matches the bitmap, so the picture is enlarged to fill it.
            svg.setDocumentViewBox(0, 0, width, height);
            svg.setDocumentWidth(newBM.getWidth());
            svg.setDocumentHeight(newBM.getHeight());
            svg.renderToCanvas(bmcanvas);
        }

        return newBM;
    }
}

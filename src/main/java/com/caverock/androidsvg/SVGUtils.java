package com.caverock.androidsvg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.lansatro.commons.utils.StaticContextHolder;

import java.io.IOException;

public class SVGUtils {


    /**
     * Scales the SVG to cover bmWidth x bmHeight, keeping its aspect ratio, and then multiplies by
     * scale. Returns null if the asset fails to load or the document has no width.
     */
    public static Bitmap rasterSVG (int bmWidth, int bmHeight, String assetName, int background, float scale ) {
        // Load SVG
        SVG svg = null;
        try {
            svg = SVG.getFromAsset(StaticContextHolder.mCtx.getAssets(), assetName);
        } catch (SVGParseException | IOException e) {
            e.printStackTrace();
            return null;
        }

        // -1 means the document has no width. Without one no scale can be worked out.
        if ( svg.getDocumentWidth() != -1 ) {
            int svgWidth = (int) svg.getDocumentWidth();
            int svgHeight = (int) svg.getDocumentHeight();

            // The larger ratio makes the result cover both target sizes. For example, a 100x50
            // document with a 200x200 target gives r=4 and a 400x200 bitmap.
            float r = Math.max((float)bmWidth/svgWidth, (float)bmHeight/svgHeight) * scale;

            // Create a blank bitmap and Canvas
            Bitmap mBitmap = Bitmap.createBitmap((int) (svgWidth * r), (int) (svgHeight * r), Bitmap.Config.ARGB_8888);
            mBitmap.eraseColor( background );
            Canvas canvas = new Canvas(mBitmap);
            // Draw the SVG to the background Canvas

            // The view box keeps the document size and the viewport matches the bitmap, so the
            // picture is enlarged to fill it.
            svg.setDocumentViewBox(0, 0, svgWidth, svgHeight);
            svg.setDocumentWidth(mBitmap.getWidth());
            svg.setDocumentHeight(mBitmap.getHeight());
            svg.renderToCanvas(canvas);

            svg.getRootElement().getChildren();

            Log.d( "rasterSVG", mBitmap.getWidth() + " " + mBitmap.getHeight());

            return mBitmap;
        }

        return null;
    }

    /**
     * Works like rasterSVG but parses a string. Any parse error returns null.
     */
    public static Bitmap rasterSVGFromString (int bmWidth, int bmHeight, String bodyString, int background, float scale ) {
        // Load SVG
        SVG svg = null;
        try {
            svg = SVG.getFromString(bodyString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if ( svg.getDocumentWidth() != -1 ) {
            int svgWidth = (int) svg.getDocumentWidth();
            int svgHeight = (int) svg.getDocumentHeight();

            float r = Math.max((float)bmWidth/svgWidth, (float)bmHeight/svgHeight) * scale;

            // Create a blank bitmap and Canvas
            Bitmap mBitmap = Bitmap.createBitmap((int) (svgWidth * r), (int) (svgHeight * r), Bitmap.Config.ARGB_8888);
            mBitmap.eraseColor( background );
            Canvas canvas = new Canvas(mBitmap);
            // Draw the SVG to the background Canvas

            // The view box keeps the document size and the viewport matches the bitmap, so the
            // picture is enlarged to fill it.
            svg.setDocumentViewBox(0, 0, svgWidth, svgHeight);
            svg.setDocumentWidth(mBitmap.getWidth());
            svg.setDocumentHeight(mBitmap.getHeight());
            svg.renderToCanvas(canvas);

            svg.getRootElement().getChildren();

            Log.d( "rasterSVG", mBitmap.getWidth() + " " + mBitmap.getHeight());

            return mBitmap;
        }

        return null;
    }

    /**
     * Uses scale 1, and any runtime error during rasterising becomes null.
     */
    public static Bitmap rasterizeSvgFromAssets(String assetName, int w, int h, int backgroundColor) {
        try {
            return SVGUtils.rasterSVG (w, h , assetName, backgroundColor, 1 );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap rasterizeSvgFromString(String svgString, int w, int h, int backgroundColor) {
        try {
            return SVGUtils.rasterSVGFromString(w, h , svgString, backgroundColor, 1 );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

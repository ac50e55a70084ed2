/*
 * Static helpers that render a scene's current frame through a throwaway StickmanView in preview
 * mode, at scale 1, and then post-process the bitmap. makeBigIcon scales the render to a given
 * width and crops it vertically around its centre. makeThumb cuts out a square around a randomly
 * chosen unit point. screenshot writes the render as a PNG, registers it with MediaStore and opens
 * a share chooser.
 */
package ru.prinoto.stickman.widgets;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Random;

import roboguice.util.Ln;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.UPoint;
import ru.prinoto.stickman.units.Unit;

public class StickmanViewUtils {

    public static Bitmap makeBigIcon(final Context mContext, final Scene mScene, int w, int h) {
        StickmanView scaledView = new StickmanView(mContext);
        scaledView.setPreviewMode(true);
        scaledView.setScene(mScene);

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        Bitmap big_bmp = scaledView.makeBitmapFromCurrentFrame(1);
        // Example: an 800x480 render with w=200 and h=100 gives scale 0.25 and a scaled height of
        // 120, so offset is 10 and the image is shifted up 10 to centre the crop. If the scaled
        // height is below h, the offset is negative and the image moves down instead.
        float scaleFactor = w / (float) big_bmp.getWidth();
        int offset = (int) ((big_bmp.getHeight() * scaleFactor - h) / 2);
        Matrix m = new Matrix();
        m.setScale(scaleFactor, scaleFactor);
        m.postTranslate(0, -offset);
        canvas.drawBitmap(big_bmp, m, null);

        return bmp;
    }

    /**
     * Makes a square thumbnail centered on a randomly chosen unit point.
     */
    public static Bitmap makeThumb(Context mContext, final Scene mScene, int w, Frame frame) {
        StickmanView scaledView = new StickmanView(mContext);
        scaledView.setPreviewMode(true);
        scaledView.setScene(mScene);

        Bitmap bmp = scaledView.makeBitmapFromCurrentFrame(1);

        // The margin is the full thumbnail width, twice the w/2 that the crop needs, so accepted
        // points lie well inside the render.
        int edge_offset = w;
        int subscriber_point_idx = -1;
        int subscriber_unit_idx = -1;
        UPoint active_point = null;

        // find active point
        if (frame.getUnits().size() > 0) {
            Random randomGenerator = new Random();

            // try_n starts at 4 and is pre-decremented in the loop test, so at most three random
            // points are tried.
            final int ATTEMPTS = 4;
            int try_n = ATTEMPTS - 0;

            // try to find point with acceptable coordinates
            boolean found = false;
            while (--try_n != 0) {
                subscriber_unit_idx = randomGenerator.nextInt(frame.getUnits().size());

                Unit activeUnit = frame.getUnits().get(subscriber_unit_idx);

                // Each chosen unit must have at least one point, because nextInt throws for a
                // bound of zero.
                subscriber_point_idx = randomGenerator.nextInt(activeUnit.getPoints().size());
                active_point = activeUnit.getPoints().get(subscriber_point_idx);

                // keep the thumbnail away from the bitmap edges
                if (active_point.x > edge_offset && active_point.y > edge_offset
                        && active_point.x < bmp.getWidth() - edge_offset && active_point.y < bmp.getHeight() - edge_offset) {
                    found = true;
                    break;
                }
            }
            // If no attempt passed the edge test, the last rejected point is discarded so the
            // centre fallback is used.
            if (!found) {
                active_point = null;
            }
        }

        // The fallback crop still needs the render to be at least w pixels in each dimension, or
        // createBitmap throws.
        if (active_point == null) {
            // any point at any place
            active_point = new UPoint(bmp.getWidth() / 2, bmp.getHeight() / 2);
        }

        // The top-left corner is the point minus half the side. For example, a point at (300,200)
        // with w=100 crops from (250,150).
        return Bitmap.createBitmap(bmp, (int) active_point.x - w / 2, (int) active_point.y - w / 2,
                w, w, null, true);
    }

    public static void screenshot(Context mContext, Scene mScene) {
        StickmanView scaledView2 = new StickmanView(mContext);
        scaledView2.setPreviewMode(true);
        scaledView2.setScene(mScene);
        Bitmap bmp2 = scaledView2.makeBitmapFromCurrentFrame(1);
        File newf = null;
        String path = null;
        // Picks random file names under the internal util directory until one does not exist yet.
        while (newf == null || newf.exists()) {
            path = StickmanApp.INTERNAL_UTIL + "/scr" + new Random().nextInt() + ".png";
            newf = new File(path);
        }

        FileOutputStream outstr;
        try {
            outstr = new FileOutputStream(newf);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        bmp2.compress(Bitmap.CompressFormat.PNG, 100, outstr);
        ContentValues values = new ContentValues(6);
        values.put(MediaStore.Video.Media.TITLE, "Test");
        // MediaStore expects DATE_ADDED in seconds, hence the division by 1000.
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000L);
        values.put(MediaStore.Video.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "Animating Touch");
        values.put(MediaStore.Video.Media.DATA, path);
        Context context = mContext;
        ContentResolver contentResolver = context.getContentResolver();
        // The PNG is registered under the images media table, matching the image/png MIME type.
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri newUri = contentResolver.insert(base, values);
        // Asks the media scanner to index the newly inserted entry.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
        Ln.i("Sharing uri: " + newUri);

        Intent theIntent = new Intent();
        theIntent.setAction(Intent.ACTION_SEND);
        theIntent.setType("image/png");
        theIntent.putExtra(Intent.EXTRA_STREAM, newUri);
        // If no app can handle ACTION_SEND, a short toast is shown instead of failing.
        try {
            context.startActivity(Intent.createChooser(theIntent, "Upload the image via:"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "cannot share", Toast.LENGTH_SHORT).show();
        }
    }

}

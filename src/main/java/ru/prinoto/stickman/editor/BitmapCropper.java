/*
 * Trims fully transparent rows and columns from the edges of a bitmap and records how many were
 * cut from the top and the left. crop cuts rows from the top and bottom first, then cuts columns
 * from the left and right of that result. The left count is therefore measured on the bitmap whose
 * rows are already trimmed.
 */
package ru.prinoto.stickman.editor;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapCropper {

    /**
     * Result holder for the trimmed bitmap and the number of rows and columns cut from the top and
     * the left; -1 means the step did not set that value.
     */
    public static class Crop {
        Bitmap mBm;
        int mCropTop = -1;
        int mCropLeft = -1;
    }

    public static Crop crop(Bitmap src) {
        Crop crop = new Crop();
        crop.mBm = src;
        cropTopBottom(crop);
        cropLeftRight(crop);

        return crop;
    }

    /**
     * Counts leading transparent columns from the left and trailing ones from the right: a 10-wide
     * bitmap with 2 empty columns on the left and 3 on the right becomes 5 columns starting at x =
     * 2, with mCropLeft = 2. If no column remains the bitmap becomes null.
     */
    private static void cropLeftRight(Crop crop) {
        if (crop.mBm == null) return;

        int cropLeft = 0;
        int cropRight = 0;

        Bitmap src = crop.mBm;

        int height = src.getHeight();

        // A column counts as transparent only when each pixel equals Color.TRANSPARENT, which is
        // 0, so a pixel with zero alpha but a non-zero color ends the scan.
        for (int i = 0; i < src.getWidth(); i++) {
            boolean transp = true;
            for (int j = 0; j < height; j++) {
                if (src.getPixel(i, j) != Color.TRANSPARENT) {
                    transp = false;
                    break;
                }
            }
            if (!transp) break;
            cropLeft++;
        }


        for (int i = src.getWidth() - 1; i > 0; i--) {
            boolean transp = true;
            for (int j = 0; j < height; j++) {
                if (src.getPixel(i, j) != Color.TRANSPARENT) {
                    transp = false;
                    break;
                }
            }
            if (!transp) break;
            cropRight++;
        }

        int columns = src.getWidth() - cropLeft - cropRight;
        if (columns < 1) {
            crop.mBm = null;
            return;
        }

        crop.mBm = Bitmap.createBitmap(crop.mBm, cropLeft, 0, columns, src.getHeight(), null, false);
        crop.mCropLeft = cropLeft;
    }

    /**
     * Reads one row at a time with getPixels, scanning from the top and then from the bottom, and
     * cuts the transparent rows: height 20 with 4 empty rows on top and 6 at the bottom leaves 10
     * rows starting at y = 4.
     */
    private static void cropTopBottom(Crop crop) {

        Bitmap src = crop.mBm;
        int cropTop = 0;

        for (int i = 0; i < src.getHeight(); i++) {
            int[] pixels = new int[src.getWidth()];
            src.getPixels(pixels, 0, src.getWidth(), 0, i, src.getWidth(), 1);
            if (isRowTransparent(pixels)) {
                cropTop++;
            } else {
                break;
            }
        }

        // the image is completely transparent
        if (cropTop == src.getHeight()) {
            Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            one.setPixel(0, 0, Color.TRANSPARENT);
            Crop cr = new Crop();
            cr.mBm = null;
            return;
        }

        int cropBottom = 0;
        // This scan runs only when some row is not transparent, so it stops at or below that row
        // and rowsNum is at least 1.
        for (int i = 0; i < src.getHeight(); i++) {
            int[] pixels = new int[src.getWidth()];
            int index = src.getHeight() - 1 - i;
            src.getPixels(pixels, 0, src.getWidth(), 0, index, src.getWidth(), 1);

            if (isRowTransparent(pixels)) {
                cropBottom++;
            } else {
                break;
            }
        }

        int rowsNum = src.getHeight() - cropTop - cropBottom;
        crop.mBm = Bitmap.createBitmap(crop.mBm, 0, cropTop, src.getWidth(), rowsNum, null, false);
        crop.mCropTop = cropTop;

    }

    private static boolean isRowTransparent(int[] pixels) {
        for (int c : pixels) {
            if (c != Color.TRANSPARENT) {
                return false;
            }
        }

        return true;
    }

}

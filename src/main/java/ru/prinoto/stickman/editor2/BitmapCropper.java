/*
 * Removes border rows and columns whose every pixel equals a given color. crop first trims top and
 * bottom rows, then trims left and right columns, with both steps reading and writing one shared
 * Crop result. The order matters: the column pass scans the bitmap the row pass produced, so
 * mCropLeft is measured inside the row-cropped image. Only the top and left offsets are recorded,
 * which is enough to map a cropped point back into the source.
 */
package ru.prinoto.stickman.editor2;

import android.graphics.Bitmap;

public class BitmapCropper {
    /**
     * Crop uniform color border from bitmap (only top and left offsets are recorded)
     * @param mBm Source {@link Bitmap} object
     * @param whatToCut color to crop
     * @return crop result with the cropped bitmap
     */
    public static Crop crop(Bitmap mBm, int whatToCut) {
        Crop res = new Crop();
        res.mBm = mBm;
        // Rows go first. cropLeftRight reads crop.mBm, so it works on the bitmap this call leaves
        // behind.
        cropTopBottom(res, whatToCut);
        cropLeftRight(res, whatToCut);
        return res;
    }

    private static void cropLeftRight(Crop crop, int whatToCut) {
        // With no bitmap to scan, the result is left as it is.
        if (crop.mBm == null)
            return;
        Bitmap src = crop.mBm;
        int w = src.getWidth();
        int h = src.getHeight();
        boolean wrong;

        // start at the first column and go right
        int aim = 0;
        columnsLeft:
        for (int i = 0; i < w; i++) {
            // aim is reset to the column index before each test and bumped when the column is
            // uniform. On exit it therefore equals the count of leading uniform columns. If
            // columns 0 and 1 are all whatToCut and column 2 is not, aim ends at 2. If every
            // column matches, it ends at w.
            aim = i;
            wrong = false;
            for (int j = 0; j < h; j++) { // check whole column
                int pix = src.getPixel(i, j);
                if (pix != whatToCut) {
                    wrong = true;
                    break;
                }
            }
            if (!wrong) {
                ++aim;
            } else {
                break columnsLeft;
            }
        }

        // start at the last column and go left
        int right = 0;
        columnsRight:
        for (int i = src.getWidth() - 1; i > 0; i--) {
            // right counts trailing columns made only of whatToCut, scanning leftward from the
            // last column. It stops at the first column holding any other pixel.
            wrong = false;
            for (int j = 0; j < h; j++) { // check whole column
                int pix = src.getPixel(i, j);
                if (pix != whatToCut) {
                    wrong = true;
                    break;
                }
            }
            if (!wrong) {
                ++right;
            } else {
                break columnsRight;
            }
        }

        // The kept width is the full width minus both borders. For example, width 10 with aim 2
        // and right 3 keeps 5 columns starting at x=2. When the borders cover everything, the
        // result becomes null, because createBitmap rejects a width below 1.
        int width = src.getWidth() - aim - right;
        if (width < 1) {
            crop.mBm = null;
        } else {
            // A null matrix with filter=false copies the region as is, without scaling.
            crop.mBm = Bitmap.createBitmap(crop.mBm, aim, 0, width, src.getHeight(), null, false);
            crop.mCropLeft = aim;
        }
    }


    private static void cropTopBottom(Crop crop, int whatToCut) {
        Bitmap src = crop.mBm;

        // start at the first row and go down
        int skipAmountTop = 0;
        for (int i = 0; i < src.getHeight(); i++) {
            int[] row = new int[src.getWidth()];
            // Each row is copied into an int array (offset 0, stride = width, height 1) and tested
            // against the color. Counting stops at the first row that has any other pixel.
            src.getPixels(row, 0, src.getWidth(), 0, i, src.getWidth(), 1);
            if (isRowTransparent(row, whatToCut)) {
                skipAmountTop++;
            } else {
                break;
            }
        }

        if (skipAmountTop == src.getHeight()) {
            Bitmap t = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            t.setPixel(0, 0, 0);
            crop = new Crop();
            crop.mBm = null;
            return;
        }

        // start at the last row and go up
        int skipAmountBot = 0;
        for (int i = 0; i < src.getHeight(); i++) {
            int[] row = new int[src.getWidth()];
            // i counts from the bottom, so aim walks rows height-1, height-2, and so on upward.
            int aim = src.getHeight() - 1 - i;
            src.getPixels(row, 0, src.getWidth(), 0, aim, src.getWidth(), 1);
            if (isRowTransparent(row, whatToCut)) {
                skipAmountBot++;
            } else {
                break;
            }
        }

        // If the first differing row from the top is t and the last is r, then top = t and bottom
        // = height-1-r with r ≥ t, so at least one row is kept. For example, 20 rows with top 3
        // and bottom 4 keep 13 rows starting at y=3.
        int height = src.getHeight() - skipAmountTop - skipAmountBot;

        crop.mBm = Bitmap.createBitmap(crop.mBm, 0, skipAmountTop,
                src.getWidth(), height, null,
                false);
        crop.mCropTop = skipAmountTop;
    }

    /**
     * Returns true only if every pixel equals whatToCut; an empty array yields true.
     */
    private static boolean isRowTransparent(int[] row, int whatToCut) {
        for (int pix : row) {
            if (pix != whatToCut) {
                return false;
            }
        }
        return true;
    }

    /**
     * Result holder: the cropped bitmap (or null when nothing remains) plus the offsets of its
     * top-left corner in the source. The offsets stay 0 for any side that was not cropped.
     */
    public static class Crop {
        public Bitmap mBm;
        public int mCropTop = 0;
        public int mCropLeft = 0;
    }
}

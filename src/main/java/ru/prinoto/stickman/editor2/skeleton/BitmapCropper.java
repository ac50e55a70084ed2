/*
 * Cuts fully transparent rows and columns off the edges of a bitmap. Rows are trimmed from top and
 * bottom first, then columns from left and right on the already row-trimmed bitmap, and the Crop
 * records how many were removed from each side. A pixel counts as transparent only when its whole
 * ARGB value is exactly 0, so a pixel with zero alpha but a non-zero colour stops the trim.
 */
package ru.prinoto.stickman.editor2.skeleton;

import android.graphics.Bitmap;

public class BitmapCropper {
    
    /**
     * The trimmed bitmap plus the removal counts; each count stays -1 until its pass assigns it.
     */
    public static class Crop {
        public Bitmap mBm;
        /** relative to origin */
        public int mCropTop = -1;
        /** relative to origin */
        public int mCropLeft = -1;
        /** rows cut from the bottom */
        public int mCropBottom = -1;
        /** columns cut from the right */
        public int mCropRight = -1;
        
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("bm: ").append(mBm.getWidth()).append("x").append(mBm.getHeight());
            sb.append(" top ").append(mCropTop);
            sb.append(" left ").append(mCropLeft);
            sb.append(" bottom ").append(mCropBottom);
            sb.append(" right ").append(mCropRight);
            return sb.toString();
        }
    }

    /**
     * The order matters: the column pass reads from the row-trimmed bitmap, so its scans only
     * cover the rows that are kept.
     */
    public static Crop crop(Bitmap bitmap) {
        Crop crop = new Crop();
        crop.mBm = bitmap;
        cropTopBottom(crop);
        cropLeftRight(crop);
        
        return crop;
    }
    
    private static void cropTopBottom(Crop crop) {
        Bitmap bm = crop.mBm;
        int top = 0;
        // Counts leading transparent rows, reading each row into a fresh array the width of the
        // bitmap.
        for (int i = 0; i < bm.getHeight(); i++) {
            int[] pixels = new int[bm.getWidth()];
            bm.getPixels(pixels, 0, bm.getWidth(), 
                         0, i, bm.getWidth(), 1);
            
            if (isRowTransparent(pixels)) {
                ++top;
            } else {
                break;
            }
        }
        if (top == bm.getHeight()) {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            bitmap.setPixel(0, 0, 0x00000000);
            new Crop().mBm = null;
            return;
        }
        
        int dn = 0;
        // Counts transparent rows upward from the bottom edge.
        for (int i = 0; i < bm.getHeight(); i++) {
            int[] pixels = new int[bm.getWidth()];
            bm.getPixels(pixels, 0, bm.getWidth(), 
                         0, bm.getHeight() - 1 - i, bm.getWidth(), 1);
            
            if (isRowTransparent(pixels)) {
                ++dn;
            } else {
                break;
            }
        }
      
        
        // The top scan stops at a non-transparent row, so at least one row is kept. For height 10
        // with top 2 and dn 3, newh is 5 and rows 2 to 6 are kept.
        int newh = bm.getHeight() - top - dn;
        crop.mBm = Bitmap.createBitmap (crop.mBm, 0, top, bm.getWidth(), newh, null, false);
        crop.mCropTop = top;
        crop.mCropBottom = dn;
    }
    
    private static void cropLeftRight(Crop crop) {
        if (crop.mBm == null) {
            return;
        }
        Bitmap bm = crop.mBm;
        
        int left = 0, right = 0;
        
        int height = bm.getHeight();
        {
            boolean isTDone = true;
            // Advances left until it reaches the first column that holds any non-zero pixel.
            while (left < bm.getWidth()) {
                int l = 0;
                for (l = 0; l < height; ++l) {
                    if (bm.getPixel(left, l) != 0) {
                        isTDone = false;
                        break;
                    }
                }
                
                if (isTDone) {
                    ++left;
                } else {
                    break;
                }
            }
        }
        
        {
            boolean isTDone = true;
            // Scans inward from the last column, counting transparent columns into right.
            for (int i = bm.getWidth() - 1; i > 0; i--) {
                int l = 0;
                for (l = 0; l < height; ++l) {
                    int pixel = bm.getPixel(i, l);
                    if (pixel != 0) {
                        isTDone = false;
                        break;
                    }
                }
                
                if (isTDone) {
                    ++right;
                } else {
                    break;
                }
            }
        }
        
        // For width 20 with left 4 and right 5, newW is 11 and the crop starts at x = 4. When
        // nothing is left, mBm becomes null, and callers must handle that.
        int newW = bm.getWidth() - left - right;
        if (newW < 1) {
            crop.mBm = null;
            return;
        }
        
        crop.mBm = Bitmap.createBitmap(crop.mBm, left, 0, newW, bm.getHeight(), null, false);
        crop.mCropLeft = left;
        crop.mCropRight = right;
    }
    
    /**
     * Returns true when every value is exactly 0, and also for an empty row.
     */
    private static boolean isRowTransparent(int[] row) {
        for (int p : row) {
            if (p != 0)
                return false;
        }
        
        return true;
    }
}

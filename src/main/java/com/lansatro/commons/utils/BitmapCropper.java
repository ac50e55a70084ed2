/*
 * Trims uniform-color borders from an Android bitmap and can turn the result into a scaled square.
 * Cropping runs in two passes: top and bottom rows are trimmed first, which produces a Crop
 * holder, and that holder is then handed to the left/right pass, which replaces its bitmap and
 * records the left offset. A row or column counts as border only when every pixel equals the given
 * color exactly as a packed ARGB int.
 */
package com.lansatro.commons.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.common.base.Function;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class BitmapCropper {

    /**
     * Returns absent when every row matches trColor; otherwise the Crop holds the trimmed bitmap
     * with mCropTop and mCropLeft set by the two passes.
     */
    static public Optional<Crop> crop(@Nonnull Bitmap bitmap, final int trColor) {
        Optional<Crop> crop = cropTopBottom(bitmap, trColor);
        return crop.transform(new Function<Crop, Crop>() {
            @Nullable
            @Override
            public Crop apply(@Nullable Crop input) {
                return cropLeftRight(input, trColor);
            }
        });
    }


    static public Bitmap getSquare(@Nonnull Bitmap bitmap, int targetSize) {
        // crop has already run the left/right pass, so this second white pass starts on columns
        // whose outer edges each hold a non-white pixel and trims nothing further.
        Optional<Crop> result = crop(bitmap, Color.WHITE).transform(
                new Function<Crop, Crop>() {
                    @Nullable
                    @Override
                    public Crop apply(@Nullable Crop input) {
                        return cropLeftRight(input, Color.WHITE);
                    }
                }
        );
        if (!result.isPresent()){
            // An all-white or zero-height image yields a 1x1 bitmap, which is returned without
            // scaling to targetSize.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Bitmap bmp = result.get().mBm;


        // crop to square
        if (bmp.getHeight() != bmp.getWidth()){
            // Keeps the top-left square of the shorter side; for example, 300 wide by 200 high
            // becomes the 200x200 region starting at x = 0.
            if (bmp.getHeight() > bmp.getWidth()){
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getWidth());
            } else {
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getHeight(), bmp.getHeight());
            }
        }

        // scale to desired size
        return Bitmap.createScaledBitmap(bmp, targetSize, targetSize, true);
    }

    /**
     * Mutates and returns the passed holder. Its bitmap must contain at least one pixel that
     * differs from trColor, which cropTopBottom guarantees; that pixel's column stops both scans,
     * so the new width is at least 1.
     */
    private static Crop cropLeftRight(Crop cr, final int trColor){
        Bitmap bm = cr.mBm;

        int crop_left = 0;
        int crop_right = 0;
        int height = bm.getHeight();

        // Left
        for (int x = 0; x < bm.getWidth(); x++) {
            boolean full = true;
            for (int y = 0; y<height; y++){
                if (bm.getPixel(x,y) != trColor){
                    full = false;
                    break;
                }
            }
            if (full) {
                crop_left++;
            } else {
                break;
            }
        }

        // Right
        for (int x = bm.getWidth() - 1; x > 0; x--) {
            boolean full = true;
            for (int y = 0; y<height; y++){
                if (bm.getPixel(x,y) != trColor){
                    full = false;
                    break;
                }
            }
            if (full) {
                crop_right++;
            } else {
                break;
            }
        }


        // crop
        int new_width = bm.getWidth() - crop_left - crop_right;
        // Height is kept and only columns are removed; mCropLeft records how many were dropped on
        // the left, while the right count is not stored.
        cr.mBm = Bitmap.createBitmap(cr.mBm, crop_left, 0, new_width, bm.getHeight(), null, false);
        cr.mCropLeft = crop_left;

        return cr;
    }

    /**
     * Counts fully matching rows from the top, then from the bottom. Example: a 100-row image
     * whose first 10 and last 5 rows are entirely trColor gives crop_top 10, crop_bottom 5 and a
     * new height of 85.
     */
    private static Optional<Crop>  cropTopBottom(@Nonnull Bitmap bitmap, int trColor){

        int crop_top = 0;
        for (int y = 0; y<bitmap.getHeight(); y++){
            int[] pixels = new int[bitmap.getWidth()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, y, bitmap.getWidth(), 1);
            boolean full = isRowTransparent(pixels, trColor);
            if (full){
                crop_top++;
            } else {
                break;
            }
        }
        // Every row matched, or the bitmap has no rows, so there is nothing left to keep.
        if (crop_top == bitmap.getHeight()){
            return Optional.absent();
        }

        int crop_bottom = 0;
        // This scan needs no all-rows check because it must stop at or before the non-matching row
        // the top scan found, so newHeight stays at least 1.
        for (int y = 0; y<bitmap.getHeight(); y++){
            int[] pixels = new int[bitmap.getWidth()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0,
                    bitmap.getHeight() - 1 - y, bitmap.getWidth(), 1);
            boolean full = isRowTransparent(pixels, trColor);
            if (full){
                crop_bottom++;
            } else {
                break;
            }
        }


        int newHeight = bitmap.getHeight() - crop_top - crop_bottom;

        Crop cr = new Crop();
        cr.mBm = Bitmap.createBitmap(bitmap, 0, crop_top,
                bitmap.getWidth(), newHeight, null, false);
        cr.mCropTop = crop_top;


        return Optional.of(cr);
    }

    private static boolean isRowTransparent(int[] row, int trcolor){
        for (int pixel:row){
            if (pixel != trcolor){
                return false;
            }
        }
        return true;
    }




    /**
     * Mutable result of the cropping passes: the current bitmap plus how many rows and columns
     * were removed from the top and left.
     */
    static public class Crop {
        public Bitmap mBm;
        public int mCropTop = 0;
        public int mCropLeft = 0;

        public boolean didCrop(){
            // True only when both offsets are non-zero, so a crop on just one of the two sides
            // reports false.
            return mCropLeft != 0 && mCropTop != 0;
        }

        @Override
        public String toString() {
            return "Crop{" +
                    "mCropTop=" + mCropTop +
                    ", mCropLeft=" + mCropLeft +
                    '}';
        }
    }
}

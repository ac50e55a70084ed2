/*
 * Holds one state of a bone picture: its bitmap, thumbnail, pad offsets, drawing command queue,
 * state number and ordering weight. scaleBy, trim and applyModifier change the frame in place,
 * while copy gives a separate bitmap and command queue.
 */
package ru.prinoto.stickman.editor2.fingerpaint.model;

import android.graphics.Bitmap;

import com.google.common.base.Optional;
import com.lansatro.commons.utils.BitmapCropper;
import com.lansatro.commons.utils.BitmapUtils;

import java.util.Comparator;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;
import ru.prinoto.stickman.editor2.skeleton.model.BoneModifier;

public class PictureFrame {
    /**
     * Both bitmaps start as the shared BitmapUtils.pixel placeholder rather than null.
     */
    public Bitmap mBitmap = BitmapUtils.pixel;
    public Bitmap mThumb = BitmapUtils.pixel;

    public float mDefaultScale = 1f;

    public CommandsQueue mCommands = new CommandsQueue();

    public float mXPad;
    public float mYPad;

    /**
     * mState is the frame's key in the picture; mStateWeight sets the display order that
     * WeightComparator and the states list sort by.
     */
    public int mState;
    public int mStateWeight;

    /**
     * Scales the pads and the bitmap by ratio, and scales the commands about the origin. Each
     * bitmap side is clamped to at least 1 px, so a 3 px side scaled by 0.2 becomes 1 px, not 0.
     * The thumbnail is not scaled.
     */
    void scaleBy(float ratio) {
        mXPad *= ratio;
        mYPad *= ratio;

        if (mBitmap != null) {
            int w = Math.max((int)(mBitmap.getWidth() * ratio), 1);
            int h = Math.max((int)(mBitmap.getHeight() * ratio), 1);
            mBitmap = Bitmap.createScaledBitmap(mBitmap, w, h, true);
        }

        if (mCommands.mList != null) {
            mCommands.scaleCommands(ratio, new float[]{0,0});
        }
    }

    public PictureFrame trim() {
        // Pads are reduced by the cropped left and top margins so the content keeps its position:
        // a left crop of 10 on a pad of 5 gives -5. If no crop is returned, the frame resets to
        // the placeholder pixel at pad 0.
        Optional<BitmapCropper.Crop> cropOpt = BitmapCropper.crop(mBitmap, 0);
        if (cropOpt.isPresent()) {
            BitmapCropper.Crop crop = cropOpt.get();
            mBitmap = crop.mBm;
            mXPad -= crop.mCropLeft;
            mYPad -= crop.mCropTop;
        } else {
            mBitmap = BitmapUtils.pixel;
            mXPad = 0;
            mYPad = 0;
        }

        return this;
    }

    /**
     * mState and mStateWeight are not copied (they stay 0), and mDefaultScale stays at 1, so
     * callers must assign them.
     */
    public PictureFrame copy() {
        PictureFrame n = new PictureFrame();
        n.mXPad = mXPad;
        n.mYPad = mYPad;
        n.mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, false);
        n.mThumb = mThumb.copy(Bitmap.Config.ARGB_8888, false);

        if (mCommands != null) {
            n.mCommands = mCommands.copy();
        }

        return n;
    }

    public void setCommands(@Nonnull CommandsQueue commands) {
        mCommands = commands;
    }

    // hack just for translating all the commands
    public void applyModifier(BoneModifier modifier) {
        // Pads move by minus the modifier's offset while each command is offset by plus it.
        mXPad -= modifier.dx;
        mYPad -= modifier.dy;

        mCommands.list().forEach(cmd->cmd.offset(modifier.dx, modifier.dy));
    }

    static public class WeightComparator implements Comparator<PictureFrame> {
        @Override
        public int compare(PictureFrame o1, PictureFrame o2) {
            // Orders frames by ascending weight.
            return Integer.compare(o1.mStateWeight, o2.mStateWeight);
        }
    }
}

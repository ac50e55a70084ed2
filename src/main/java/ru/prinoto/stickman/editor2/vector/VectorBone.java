/*
 * Stores a bone's picture as frames keyed by integer state, with mActiveState selecting the one
 * activeFrame returns. New frame keys come from genNextFrameId, and addFrame and deleteFrame keep
 * the active state on a present key in the cases they handle. Bone ids come from one static
 * counter shared by the constructor and genNextPictureId. Scaling, trimming and trimmed copying
 * walk every frame and forward to PictureFrame.
 */
package ru.prinoto.stickman.editor2.vector;

import android.graphics.Bitmap;

import com.lansatro.commons.utils.BitmapUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VectorBone {

    /**
     * Class loading builds sEmpty, which raises this to 1, so the next bone gets id 2 unless
     * genNextPictureId runs first.
     */
    private static int BONE_PIC_GLOBAL_ID = 0;

    public int mLength = 100;

    /**
     * -1 means no state is selected; the field is transient, so Java serialization and Gson's
     * default settings skip it.
     */
    public transient int mActiveState = -1;

    /**
     * key int is a state (see {@link #activeFrame()})
     */
    public Map<Integer, PictureFrame> mFrames = new HashMap<>();

    public int mId = ++BONE_PIC_GLOBAL_ID;

    public PictureFrame activeFrame() {
        if (mActiveState == -1) {
            throw new IllegalStateException("VectorBonePic not initialized");
        }
        if (!mFrames.containsKey(mActiveState)) {
            throw new IllegalStateException("no such state " + mActiveState);
        }
        return mFrames.get(mActiveState);
    }

    public static class PictureFrame {

        public Bitmap mBitmap = BitmapUtils.pixel;
        public Bitmap mThumb = BitmapUtils.pixel;
        public CommandStack mCommands = new CommandStack();
        public float mXPad, mYPad;

        public void trim() {

        }

        /**
         * Pads and bitmap sides scale by the same factor, each side truncated and clamped to at
         * least 1: a 150x3 bitmap at 0.25 becomes 37x1. mThumb is not scaled.
         */
        public void scaleBy(float factor) {
            mXPad *= factor;
            mYPad *= factor;

            if (mBitmap != null) {
                int newW = (int)(mBitmap.getWidth() * factor);
                newW = Math.max(newW, 1);
                int newH = (int)(mBitmap.getHeight() * factor);
                newH = Math.max(newH, 1);
                mBitmap = Bitmap.createScaledBitmap(mBitmap, newW, newH, true);
            }
        }
        /**
         * The bitmap becomes an immutable ARGB_8888 copy and the commands go through
         * CommandStack.copy, but the thumbnail is shared by reference.
         */
        protected PictureFrame copy(boolean trimmed) {
            PictureFrame vbp = new PictureFrame();
            vbp.mXPad = mXPad;
            vbp.mYPad = mYPad;
            if (mBitmap != null) {
                vbp.mBitmap =  mBitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (trimmed) {
                    vbp.trim();
                }
            }
            vbp.mThumb = mThumb;
            vbp.mCommands = mCommands.copy();
            return vbp;
        }
    }

    public static final int DEFAULT_LEN = 100;

    private static VectorBone sEmpty = new VectorBone();
    static {
        sEmpty.mId = 0;
    }

    public void scaleBy(float factor) {
        Iterator<Map.Entry<Integer, PictureFrame>> it = mFrames.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, PictureFrame> pair = it.next();
            VectorBone.PictureFrame vbp = pair.getValue();
            vbp.scaleBy(factor);
        }
    }

    public static int genNextPictureId() {
        VectorBone.BONE_PIC_GLOBAL_ID++;
        return VectorBone.BONE_PIC_GLOBAL_ID;
    }

    public static VectorBone empty() {
        return sEmpty;
    }

    public void trim() {
        Iterator<Map.Entry<Integer, PictureFrame>> it = mFrames.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, PictureFrame> pair = it.next();
            VectorBone.PictureFrame vbp = pair.getValue();
            vbp.trim();
        }
    }

    /**
     * Adds a frame when none exist; "first" is whichever entry HashMap iteration yields, not the
     * lowest or oldest key.
     */
    public PictureFrame first() {
        if (mFrames.isEmpty()) {
            addFrame();
        }
        return mFrames.entrySet().iterator().next().getValue();
    }

    public int firstState() {
        return mFrames.entrySet().iterator().next().getKey();
    }

    /**
     * Only the first frame of an empty bone becomes active; later frames leave mActiveState
     * unchanged.
     */
    public int addFrame() {
        int newId = genNextFrameId();
        mFrames.put(newId, new PictureFrame());

        if (mFrames.size() == 1) {
            mActiveState = newId;
        }

        return newId;
    }

    /**
     * A lone frame is never deleted; removing the active state moves it to the first key that
     * iteration yields.
     */
    public void deleteFrame(int state) {
        if (mFrames.size() == 1) {
            return;
        } else {
            mFrames.remove(state);
            if (state == mActiveState) {
                mActiveState = mFrames.keySet().iterator().next();
            }
        }
    }

    public int copyFrameOfState(int copy) {
        PictureFrame pictureFrame = mFrames.get(copy);
        int newIndex = genNextFrameId();
        mFrames.put(newIndex, pictureFrame.copy(false));
        return newIndex;
    }

    /**
     * Returns the largest key plus one, starting from -1 so an empty map gives 0: keys {0, 2} give
     * 3, and deleting the top key lets its number recur.
     */
    int genNextFrameId() {
        int index = -1;
        Iterator<Map.Entry<Integer, PictureFrame>> it = mFrames.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, PictureFrame> pair = it.next();
            if (pair.getKey() > index) {
                index = pair.getKey();
            }
        }
        return ++index;
    }

    public void reset() {
        mActiveState = -1;
        mFrames.clear();
    }

    public void setState(int state, PictureFrame frame) {
        mFrames.put(state, frame);
    }

    /**
     * The copy gets a new bone id, keeps every state key and activates its first iterated state,
     * so the source needs at least one frame.
     */
    protected VectorBone trimmedCopy() {
        VectorBone vb = new VectorBone();
        Iterator<Map.Entry<Integer, PictureFrame>> it = mFrames.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<Integer, PictureFrame> pair = it.next();
            vb.mFrames.put(pair.getKey(), pair.getValue().copy(true));
        }
        vb.mActiveState = vb.firstState();
        return vb;
    }
}

/*
 * Holds a bone's picture as numbered frames (states). Each frame has a bitmap, a thumbnail,
 * offsets to the bone origin and the drawing commands that made it. Each instance takes an id from
 * a static counter, while frame keys are one more than the largest existing key. mActiveState
 * marks the selected frame and is transient, so it is not serialised. A shared empty instance has
 * id 0.
 */
package ru.prinoto.stickman.editor2.skeleton;

import android.graphics.Bitmap;

import com.lansatro.commons.utils.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;

public class BonePicture {

    /**
     * Shared by all instances; it is advanced both by the mId initializer and by genNextPictureId.
     */
    private static int BONE_PIC_GLOBAL_ID = 0;

    private static BonePicture sEmpty = new BonePicture();
    
    /**
     * -1 means no frame is selected.
     */
    public transient int mActiveState = -1;

    /**
     * A HashMap, so "first" in first() and firstState() means the first entry in iteration order,
     * not the lowest key.
     */
    public Map<Integer, PictureFrame> mFrames = new HashMap<Integer, PictureFrame>();
    
    public static class PictureFrame {
        public Bitmap mBitmap = BitmapUtils.sOnePixel;
        
        /** small version of mBitmap */
        public Bitmap mThumb = BitmapUtils.sOnePixel;
        
        /** how mBitmap is related to bone origin */
        public float mXPad;
        public float mYPad;
        
        /** commands used to draw mBitmap */
        public CommandsQueue mCommands = new CommandsQueue();
        
        /**
         * Scales the offsets, the bitmap (with filtering, at least 1×1) and the commands about the
         * origin (0, 0); the thumbnail is left unchanged. At scale 0.5, a 3×5 bitmap becomes 1×2
         * because of int truncation.
         */
        public void scaleBy(float scale) {
            mXPad *= scale;
            mYPad *= scale;             
            
            if (mBitmap != null) {
                int scaledW = Math.max((int)(mBitmap.getWidth() * scale), 1);
                int scaledH = Math.max((int)(mBitmap.getHeight() * scale), 1);
                mBitmap = Bitmap.createScaledBitmap(mBitmap, scaledW, scaledH, true);
            }
            
            if (mCommands.mList != null) {
                mCommands.scaleCommands(scale, new float[]{0, 0});
            }
        }
        
        /**
         * The crop result's left and top counts are subtracted from the offsets; for example,
         * mXPad 10 with 4 columns removed becomes 6.
         */
        public void trim() {
            if (mBitmap == null) return;
            ru.prinoto.stickman.editor2.BitmapCropper.Crop crop =
                    ru.prinoto.stickman.editor2.BitmapCropper.crop(this.mBitmap, 0);
            mBitmap = crop.mBm;
            mXPad -= crop.mCropLeft;
            mYPad -= crop.mCropTop;
        }
        
        /**
         * The offsets are truncated to int before being passed; a null bitmap gives a null
         * thumbnail.
         */
        public void ensureThumb() {
            mThumb = mBitmap == null ? null : UnitDrawingScene.makeThumb(mBitmap, (int)mXPad, (int)mYPad);
        }
        
        /**
         * Makes an immutable ARGB_8888 copy of the bitmap, trimmed when empty is true, and clones
         * the commands. The thumbnail is shared by reference. A null source bitmap leaves the
         * copy's default one-pixel bitmap in place.
         */
        protected PictureFrame copy(boolean empty) {
            PictureFrame frame = new PictureFrame();
            frame.mXPad = mXPad;
            frame.mYPad = mYPad;
            
            if (mBitmap != null) {
                frame.mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (empty) {
                    frame.trim();
                }
            }
            
            frame.mThumb = mThumb;
            frame.mCommands = mCommands.clone();
            return frame;
        }
    }
    
    public void scaleBy(float scale) {
        for (Map.Entry<Integer, PictureFrame> e : mFrames.entrySet()) {
            PictureFrame frame = e.getValue();
            frame.scaleBy(scale);
        }
    }
    
    public static final int DEFAULT_LEN = 100;
    
    public int mId = ++BONE_PIC_GLOBAL_ID;
    
    public static int genNextPictureId() {
        return ++BONE_PIC_GLOBAL_ID;
    }
    
    public static BonePicture empty() {
        return sEmpty;
    }
    
    static {
        // sEmpty's constructor had already taken 1 from the counter, so resetting it to 0 here
        // means the next instance gets id 2.
        sEmpty.mId = 0;
    }
    
    public void trim() {
        for (Map.Entry<Integer, PictureFrame> e : mFrames.entrySet()) {
            PictureFrame frame = e.getValue();
            frame.trim();
        }
    }
    
    /**
     * Adds a frame when the map is empty, so this never fails on an empty picture.
     */
    public PictureFrame first() {
        if (mFrames.isEmpty()) {
            addFrame();
        }
        return mFrames.entrySet().iterator().next().getValue();
    }
    
    /**
     * Throws NoSuchElementException when there are no frames.
     */
    public int firstState() {
    	return mFrames.entrySet().iterator().next().getKey();
    }
    
    /**
     * The first frame added becomes active. An empty map yields id 0; with keys {0, 3} the next id
     * is 4.
     */
    public int addFrame() {
    	int id = genNextFrameId();
        mFrames.put(id, new PictureFrame());
        
        if (mFrames.size() == 1) {
        	mActiveState = id;
        }
        return id;
    }
    
    /**
     * The last remaining frame is never removed. When the active frame is deleted, whichever key
     * the map iterates first becomes active.
     */
    public void deleteFrame(int state) {
    	if (mFrames.size() == 1) /* can't delete only state */ { 
    		return;
    	}
        mFrames.remove(state);
        
        if (state == mActiveState) {
        	mActiveState = mFrames.keySet().iterator().next();
        }
    }
    
    /**
     * The copy gets a new key but does not become active; an unknown state throws.
     */
    public int copyFrameOfState(int state) {
    	PictureFrame frame = mFrames.get(state);
    	if (frame == null) {
    		throw new NullPointerException();
    	}
    	
    	int id = genNextFrameId();
    	mFrames.put(id, frame.copy(false));
    	
    	return id;
    }
    
    /**
     * Uses max + 1, so ids of deleted top frames are reused: with keys {0, 1, 2}, deleting 2 makes
     * the next id 2 again.
     */
    int genNextFrameId() {
    	int max = -1;
    	for (Map.Entry<Integer, PictureFrame> e: mFrames.entrySet()) {
    		if (e.getKey() > max) {
    			max = e.getKey();
    		}
    	}
    	return ++max;
    }
    
    /**
     * After reset, the next addFrame returns 0 and makes it active.
     */
    public void reset() {
    	mActiveState = -1;
    	mFrames.clear();
    }

    /**
     * Adds or replaces a frame without touching mActiveState.
     */
    public void setState(int state, PictureFrame frame) {
        mFrames.put(state, frame);
    }

    /**
     * Returns a new picture with its own id whose frames are trimmed copies under the same keys.
     * The active state becomes the first iterated key, and the call throws if this picture has no
     * frames.
     */
    protected BonePicture trimmedCopy() {
        BonePicture wrapper = new BonePicture();
        for (Map.Entry<Integer, PictureFrame> e : mFrames.entrySet()) {
            PictureFrame frame = e.getValue();
            wrapper.mFrames.put(e.getKey(), frame.copy(true));
        }
        wrapper.mActiveState = wrapper.firstState();
        return wrapper;
    }
}

/*
 * Rebuilds a VectorBone from a JSON array of frame descriptors, loading each frame's bitmap,
 * vector commands and thumbnail from files under rootPath through ZipUtils. Any exception from
 * parsing or loading propagates to the caller.
 */
package ru.prinoto.stickman.editor2.vector;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.caverock.androidsvg.SVGHelper;
import com.google.gson.Gson;
import com.lansatro.commons.utils.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class VectorBoneTools {

    /**
     * This data class describes the JSON meta file inside bonepic archive.
     */
    @Deprecated
    public static class FrameDescr {
        public int id;
        public String svg, bm;
        public boolean front = false;
        public float xpad, ypad;
    }

    /**
     * Deserializes VectorBone frames from JSON description and points
     * to the corresponding files with bitmaps and SVG commands.
     */
    public static void unpackBonePictureData(VectorBone targetPic, String jsonDescr, String rootPath) throws Exception {

        // Frames and the active state are cleared first, so a failure partway leaves only the
        // frames loaded so far.
        targetPic.reset();

        Gson gson = new Gson();
        FrameDescr[] framesDescr = gson.fromJson(jsonDescr, FrameDescr[].class);

        // An empty array is rejected here, before any frame is added.
        if (framesDescr.length == 0) {
            throw new IllegalStateException();
        }

        for (FrameDescr descr: framesDescr) {
            VectorBone.PictureFrame frame = new VectorBone.PictureFrame();

            // Frames are keyed by the descriptor id, so a repeated id replaces the earlier frame.
            targetPic.mFrames.put(descr.id, frame);

            if (!TextUtils.isEmpty(descr.bm)) {
                Bitmap  bm = ZipUtils.getBitmap(rootPath, descr.bm);
                frame.mBitmap = bm;
            }
            if (!TextUtils.isEmpty(descr.svg)) {
                ByteArrayOutputStream commandDescrBytes = ZipUtils.fetchFileAsByteArray(rootPath, descr.svg);
                frame.mCommands = (CommandStack) SVGHelper.readVectorCommandsFromString(commandDescrBytes.toString("UTF-8")).first;
            }

            // Each frame loads the same thumb.png entry again.
            frame.mThumb = ZipUtils.getBitmap(rootPath, "thumb.png");

            frame.mXPad = descr.xpad;
            frame.mYPad = descr.ypad;
        }

        // The active state is the first HashMap entry, which need not be the first descriptor in
        // the JSON.
        Map.Entry<Integer, VectorBone.PictureFrame> first = targetPic.mFrames.entrySet().iterator().next();
        targetPic.mActiveState = first.getKey();
    }
}

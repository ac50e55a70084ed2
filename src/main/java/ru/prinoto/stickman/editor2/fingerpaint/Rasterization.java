/*
 * Turns vector drawing commands into bitmaps. Each frame of a BonePicture is rendered into its own
 * bitmap, and a background command list into a fixed-size bitmap, each with a thumbnail. Frames go
 * through two passes over the same map. The first pass merges the bounding boxes of all frames'
 * commands. The second draws every non-empty frame into a canvas of that shared size, shifted so
 * the merged box starts at the origin, then scales it down by koeff. A NoCache built on the
 * repository supplies stored bitmaps and their sizes, and it is evicted once all frames are done.
 */
package ru.prinoto.stickman.editor2.fingerpaint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import java.util.Map;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.data.assets.SvgBitmapsRepository;
import ru.prinoto.stickman.editor2.fingerpaint.cache.IBitmapsCache;
import ru.prinoto.stickman.editor2.fingerpaint.cache.NoCache;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CachedBitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;
import ru.prinoto.stickman.editor2.fingerpaint.commands.EraseCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.ICommand;
import ru.prinoto.stickman.editor2.fingerpaint.model.BonePicture;
import ru.prinoto.stickman.editor2.fingerpaint.model.PictureFrame;

public class Rasterization {
	
	private static final String TAG = "Rasterization";
	
	/**
	 * The cache reports the stored bitmap's width and height, and the rectangle (0,0,w,h) is
	 * mapped through the command's transform to get the axis-aligned bounds of the placed image.
	 * For example, a 100x50 image scaled by 2 and moved by (10,10) gives (10,10,210,110).
	 */
	private static RectF getBoundingBox(@Nonnull CachedBitmapCommand bc, @Nonnull IBitmapsCache cache) {
        int[] bounds = cache.getBounds(bc.mStoredId);
        Log.d("Raster", bounds[0] + " " + bounds[1]);
        
        RectF bb = new RectF(0, 0, bounds[0], bounds[1]);
        bc.mTransform.mapRect(bb);
        return bb;
    }
    
    /**
     * Merges the boxes of every command in the queue except erase commands, so the result covers
     * only drawn content; an empty queue yields an empty rectangle.
     */
    private static RectF getCommandsBB(@Nonnull CommandsQueue cq, @Nonnull IBitmapsCache cache) {
        RectF bigRect = new RectF();
        for (ICommand c : cq.list()) {
            if (c instanceof CachedBitmapCommand) {
                bigRect.union(getBoundingBox((CachedBitmapCommand) c, cache));
            } else if (!(c instanceof EraseCommand)) {
                bigRect.union(c.boundingBox());
            }
        }
        return bigRect;
    }

    static BonePicture rasterize(@Nonnull BonePicture pic, float koeff, @Nonnull SvgBitmapsRepository rep) {
        NoCache cache = new NoCache(rep);
        CommandDrawer drawer = new CommandDrawer(cache);

        long start = System.currentTimeMillis();

        RectF bigRect = new RectF();

        // All frames are merged before any is drawn, so every frame bitmap gets the same size and
        // origin and the frames stay aligned with each other.
        for (Map.Entry<Integer, PictureFrame> e : pic.mFrames.entrySet()) {
            PictureFrame a = e.getValue();
            RectF cqbb = getCommandsBB(a.mCommands, cache);
            bigRect.union(cqbb);
        }

        for (Map.Entry<Integer, PictureFrame> e : pic.mFrames.entrySet()) {
            PictureFrame a = e.getValue();
            Canvas c = new Canvas();

            if (a.mCommands.mList.isEmpty()) {
                // empty frames are allowed
                continue;
            }

            // The pad is the distance from the merged box's left/top edge to the drawing origin,
            // in scaled pixels: a box starting at x = -50 with koeff 2 gives mXPad 25.
            a.mXPad = -bigRect.left / koeff;
            a.mYPad = -bigRect.top / koeff;

            Bitmap mainBitmap =
                    Bitmap.createBitmap((int) bigRect.width(), (int) bigRect.height(), Bitmap.Config.ARGB_8888);
            c.setBitmap(mainBitmap);
            // Shifting by minus the box's top-left puts that corner at bitmap pixel (0,0), so
            // content at negative coordinates is still drawn.
            float cDiff[] = {-bigRect.left, -bigRect.top};
            drawer.drawCommands(c, cDiff, a.mCommands);

            // Dividing by koeff shrinks the frame; a 400x300 render with koeff 2 becomes 200x150,
            // with filtering turned off.
            Bitmap resized = Bitmap.createScaledBitmap(mainBitmap,
                    (int) (mainBitmap.getWidth() / koeff),
                    (int) (mainBitmap.getHeight() / koeff), false);
            a.mBitmap = resized;

            a.trim();
            // The thumbnail is built after trim(), from whatever bitmap and pads the frame holds
            // at that point.
            a.mThumb = makeThumb(a.mBitmap, (int)a.mXPad, (int)a.mYPad);
        }
        cache.evictAll();

        return pic;
    }
    
    public static Bitmap makeThumb(@Nonnull Bitmap frameBitmap, int xPad, int yPad) {
        float scale = 1;
        Bitmap thumb;
        if (frameBitmap.getHeight() > 100) {
            scale = 100 / (float) frameBitmap.getHeight();
            thumb = Bitmap.createScaledBitmap(frameBitmap,
                    (int) (frameBitmap.getWidth() * scale), 100, true);
        } else {
            thumb = frameBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        
        Canvas c = new Canvas(thumb);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeWidth(5);
        p.setColor(Color.BLACK);
        c.drawLine(xPad * scale, yPad * scale, 200 * scale + xPad * scale, yPad * scale, p);
        p.setStyle(Paint.Style.FILL);
        c.drawCircle(xPad * scale, yPad * scale, 8, p);
        c.drawCircle(200 * scale + xPad * scale, yPad * scale, 4, p);
        
        return thumb;
    }
    
    public static void ensureThumb(@Nonnull PictureFrame pf) {
        // Rebuilds the thumbnail from the current bitmap and pads, or sets it to null when the
        // frame has no bitmap.
        pf.mThumb = pf.mBitmap == null ? null : Rasterization.makeThumb(pf.mBitmap, (int)pf.mXPad, (int)pf.mYPad);
    }
    
    /**
     * The bitmap size comes from backgroundSize, while the commands are shifted so their own
     * merged box starts at (0,0); anything past backgroundSize's width or height is cut off.
     */
    public static void rasterizeBackground(@Nonnull SaveTools.Bg bg, @Nonnull RectF backgroundSize,
            @Nonnull SvgBitmapsRepository rep) {
        NoCache cache = new NoCache(rep);
        RectF commandsRect = Rasterization.getCommandsBB(bg.mCommands, cache);
        Bitmap bitmap = Bitmap.createBitmap((int)backgroundSize.width(), (int)backgroundSize.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        CommandDrawer drawer = new CommandDrawer(cache);
        float cDiff[] = {-commandsRect.left, -commandsRect.top};
        drawer.drawCommands(c, cDiff, bg.mCommands);
        
        bg.mBitmap = bitmap;
        bg.mThumb = makeBgThumb(bitmap);
    }
    
    private static Bitmap makeBgThumb(@Nonnull Bitmap frameBitmap) {
        float scale;
        Bitmap thumb;

        // Scales the shorter side to 196 px and then crops a 196x196 square from the top left.
        scale = SaveTools.Bg.THUMB_SIZE[0] / (float) Math.min(frameBitmap.getWidth(), frameBitmap.getHeight());
        // Math.round makes the shorter side land on the thumbnail size, so the crop fits; a
        // 392x600 bitmap gets scale 0.5 and becomes 196x300 before the crop.
        thumb = Bitmap.createScaledBitmap(frameBitmap,
                Math.round(frameBitmap.getWidth() * scale), Math.round(frameBitmap.getHeight() * scale), true);
        
        return Bitmap.createBitmap(thumb, 0, 0, SaveTools.Bg.THUMB_SIZE[0], SaveTools.Bg.THUMB_SIZE[1]);
    }
}

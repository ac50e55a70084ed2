/*
 * Drives the cut in three steps that share the Bezier tool's current command: showCutLine puts a
 * straight two-point line there, doCut replaces it with the outline that Samcut.cut returns for
 * the line's ends, and cutByCurve masks the source image with whatever curve the tool holds at
 * that moment. Each step reads the tool's command when it is called, so any edit the user makes to
 * the line or the outline in between is what the next step uses. The segmentation runs on an io
 * thread, and the tool is updated back on the main thread.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.caverock.androidsvg.SVGHelper;
import com.google.common.base.Optional;
import com.lansatro.commons.utils.BitmapCropper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.commands.BaseCommand;
import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.vector.CommandStack;
import ru.prinoto.stickman.editor2.vector.kurwa.samcut.PassBitmapHolder;
import ru.prinoto.stickman.editor2.vector.kurwa.samcut.Samcut;

/**
 * Cutting a figure out of the source image. The source image lies at the scene origin, so scene
 * coordinates are its pixel coordinates. In segment mode the user places a line across the
 * figure and the segment service answers with an SVG document whose first path is the figure's
 * outline; that outline becomes the edited curve. The cut keeps the pixels inside the edited
 * curve.
 */
public class CutoutPresenter {

    public Bitmap mSourceImage;

    /** The outline from the last segmentation, or null. */
    public BezierCurve mResultCurve;

    /**
     * @param drawer the drawer that shows the source image
     */
    public CutoutPresenter(@Nonnull KurwaDrawer drawer) {
    }

    /**
     * Puts a fresh line across the middle of the source image into the Bezier tool, for the user
     * to place over the figure, and forgets the last outline. On the screen's first call the
     * source image is still the one handed over in PassBitmapHolder.
     */
    public void showCutLine() {
        Bitmap image = mSourceImage != null ? mSourceImage : PassBitmapHolder.bitmap;
        // With no image the line is laid out for a 300 x 300 area. Example: a 900 x 600 image
        // gives a line from (300, 300) to (600, 300).
        float w = image != null ? image.getWidth() : 300;
        float h = image != null ? image.getHeight() : 300;
        BezierCurve line = new BezierCurve(Color.TRANSPARENT, Color.parseColor("#89CFF0"), 5);
        line.addPoints(new BezierPoint(w / 3, h / 2), new BezierPoint(w * 2 / 3, h / 2));
        line.updatePath(true);
        // The old outline is dropped because the new line takes its place in the tool.
        mResultCurve = null;
        ToolsManager.bezierTool().setCommand(new BezierCommand(line));
    }

    /**
     * Sends the image and the ends of the user's line to the segment service on an io thread;
     * on the main thread the answered outline becomes the result and the edited curve.
     */
    public Single<BezierCurve> doCut(@Nonnull Bitmap source) {
        // The line's ends are read here, on the calling thread, before the work moves to io, so
        // later edits in the tool do not change the request.
        BezierCurve line = ToolsManager.bezierTool().mCommand.mCurve;
        Point p1 = toPoint(line.getFirstPoint());
        Point p2 = toPoint(line.getLastPoint());
        // Errors from the cut or from outline reach the subscriber's onError; doOnSuccess runs
        // only for a parsed outline.
        return Single.fromCallable(() -> outline(Samcut.cut(source, p1, p2)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(curve -> {
                    mResultCurve = curve;
                    ToolsManager.bezierTool().setCommand(new BezierCommand(curve));
                });
    }

    /**
     * @return the source pixels inside the edited curve, trimmed of the transparent margins
     */
    public BitmapCropper.Crop cutByCurve(@Nonnull Bitmap source) {
        BezierCurve curve = ToolsManager.bezierTool().mCommand.mCurve;
        // A new ARGB_8888 bitmap starts fully transparent, so pixels outside the curve stay
        // transparent.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        // The filled curve is the mask: opaque inside the curve, transparent everywhere else.
        canvas.drawPath(curve.updatePath(false), paint);
        // SRC_IN keeps source pixels only where the mask already has alpha and scales them by it,
        // so anti-aliased edges of the curve stay soft.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);

        // Trims the transparent margins; the result is empty when the curve covers no pixel of the
        // image, and that is raised as an IllegalStateException.
        Optional<BitmapCropper.Crop> crop = BitmapCropper.crop(result, Color.TRANSPARENT);
        if (!crop.isPresent()) {
            throw new IllegalStateException("nothing inside the curve");
        }
        return crop.get();
    }

    private static Point toPoint(BezierPoint p) {
        // Math.round rounds halves up: (10.5, 3.4) becomes (11, 3).
        return new Point(Math.round(p.x), Math.round(p.y));
    }

    private static BezierCurve outline(String svg) throws Exception {
        // A null answer is handled the same as an answer that holds no path.
        if (svg == null) {
            throw new IOException("no outline in the answer");
        }
        // Only the first BezierCommand in the parsed document is used; any later paths are
        // ignored.
        CommandStack commands = SVGHelper.readVectorCommandsFromString(svg).first;
        for (BaseCommand c : commands) {
            if (c instanceof BezierCommand) {
                BezierCurve curve = ((BezierCommand) c).mCurve;
                // Closed because an outline has to enclose the area that cutByCurve later fills.
                curve.setClosed(true);
                curve.updatePath(true);
                return curve;
            }
        }
        throw new IOException("no outline in the answer");
    }
}

/*
 * Parses SVG text, streams or files with the androidsvg library and turns the root element's
 * direct children into editor commands. Each path's data is replayed through BezierPathConverter
 * into a BezierCurve, and the path's style colours and opacities are packed into ARGB ints on that
 * curve. convertToVectorCommands builds a CommandStack plus a Properties holding the background
 * fill. The deprecated readers feed convertToCommands, which builds a CommandsQueue of erase, path
 * and bitmap commands. Nested groups are never descended into, and decodeBitmap turns Base64 PNG
 * data into the bitmaps those commands hold.
 */
package ru.prinoto.stickman.editor2.fingerpaint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Pair;

import com.caverock.androidsvg.SVG;

import java.io.FileInputStream;
import java.io.InputStream;

import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.BitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;
import ru.prinoto.stickman.editor2.fingerpaint.commands.EraseCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.PathCommand;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.vector.CommandStack;

public class SVGHelper {

    /**
     * Receives path segments from PathDefinition.enumeratePath and rebuilds them as BezierPoints.
     * Only moveTo, cubicTo and close are accepted; a line, quadratic or arc segment aborts the
     * whole conversion with a RuntimeException.
     */
    private static class BezierPathConverter implements SVG.PathInterface {

        public BezierCurve mCurve = new BezierCurve();

        /**
         * A null path definition leaves mCurve with no points.
         */
        public BezierPathConverter(SVG.PathDefinition mD) {
            if (mD != null)
                mD.enumeratePath(this);
        }

        @Override
        public void moveTo(float x, float y) {
            mCurve.addPoint(new BezierPoint(x, y));
        }

        @Override
        public void lineTo(float x, float y) {
            throw new RuntimeException();
        }

        @Override
        public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
            // The first control point of a cubic segment is the outgoing handle of the point
            // already on the curve, so it goes into that point's mControl2. The second control
            // point becomes the incoming mControl1 of the new end point.
            mCurve.getLastPoint().mControl2.set(x1, y1);
            BezierPoint bp = new BezierPoint(x3, y3);
            bp.mControl1.set(x2, y2);
            mCurve.addPoint(bp);
        }

        @Override
        public void quadTo(float x1, float y1, float x2, float y2) {
            throw new RuntimeException();
        }

        @Override
        public void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
            throw new RuntimeException();
        }

        @Override
        public void close() {
            mCurve.setClosed(true);
        }
    }

    public static class Properties {
        public int bgFill = 0;
    }

    /**
     * The whole string is parsed before any conversion, and androidsvg parse errors reach the
     * caller through the declared Exception.
     */
    public static Pair<CommandStack, Properties> readVectorCommandsFromString(String s) throws Exception {
        SVG svg = SVG.getFromString(s);
        return convertToVectorCommands(svg);
    }

    private static Pair<CommandStack, Properties> convertToVectorCommands(SVG svg) {
        Properties props = new Properties();
        CommandStack stack = new CommandStack();
        for (SVG.SvgObject obj: svg.getRootElement().getChildren()) {
            if (obj instanceof SVG.Path) {
                SVG.Path path = (SVG.Path) obj;

                // The casts need fill and stroke to be plain colours. A paint of another SVG type
                // makes the cast throw, and a missing one fails when colour is read.
                int fillColor = ((SVG.Colour) path.style.fill).colour;
                // The opacity fraction is scaled to one byte that later becomes the alpha channel.
                // For example, fillOpacity 0.5 gives (int)127.5 = 127 = 0x7F, so a red fill
                // 0xFF0000 becomes 0x7FFF0000.
                int fillAlpha = (int) (path.style.fillOpacity * 0xff) & 0xff;
                int strokeColor = ((SVG.Colour) path.style.stroke).colour;
                int strokeAlpha = (int) (path.style.strokeOpacity * 0xff) & 0xff;

                // A path with id "background" is not drawn as a shape. Only its fill is used, to
                // set bgFill, and OR-ing 0xFF000000 makes it fully opaque whatever its opacity.
                if ("background".equals(path.id)) {
                    props.bgFill = 0xFF000000 | fillColor;
                } else {
                    BezierPathConverter converter = new BezierPathConverter(path.d);
                    BezierCurve tmpCurve = converter.mCurve;
                    tmpCurve.mFillColor = fillColor | (fillAlpha << 24);
                    tmpCurve.mStrokeColor = strokeColor | (strokeAlpha << 24);
                    tmpCurve.mStrokeWidth = path.style.strokeWidth.floatValue();
                    // A curve is dropped when its fill and stroke opacity both come back as 0, so
                    // invisible paths add no command.
                    if (tmpCurve.getFillOpacity() != 0 || tmpCurve.getStrokeOpacity() != 0) {
                        tmpCurve.updatePath(true);
                        stack.add(new BezierCommand(tmpCurve));
                    }
                }
            }
        }

        return new Pair<>(stack, props);
    }

    @Deprecated
    public static CommandsQueue readCommandsFromString(String s) throws Exception {
        SVG svg = SVG.getFromString(s);
        return convertToCommands(svg);
    }

    @Deprecated
    public static CommandsQueue readCommandsFromStream(InputStream s) throws Exception {
        SVG svg = SVG.getFromInputStream(s);
        return convertToCommands(svg);
    }

    @Deprecated
    public static CommandsQueue readCommandsFromPath(String path) throws Exception {
        SVG svg = SVG.getFromInputStream(new FileInputStream(path));
        return convertToCommands(svg);
    }

    @Deprecated
    private static CommandsQueue convertToCommands(SVG svg) {
        CommandsQueue commandsQueue = new CommandsQueue();
        for (SVG.SvgObject obj: svg.getRootElement().getChildren()) {
            if (obj instanceof SVG.Path) {
                SVG.Path path = (SVG.Path) obj;
                // Paths with id "eraser" keep only their geometry and stroke width; their colours
                // are never read.
                boolean eraser = "eraser".equals(path.id);
                BezierPathConverter converter = new BezierPathConverter(path.d);
                BezierCurve tmpCurve = converter.mCurve;
                if (eraser) {
                    tmpCurve.mStrokeWidth = path.style.strokeWidth.floatValue();
                    commandsQueue.add(new EraseCommand(tmpCurve));
                } else {
                    int fillColor = ((SVG.Colour) path.style.fill).colour;
                    int fillAlpha = (int) (path.style.fillOpacity * 0xff) & 0xff;
                    tmpCurve.mFillColor = fillColor | (fillAlpha << 24);
                    int strokeColor = ((SVG.Colour) path.style.stroke).colour;
                    int strokeAlpha = (int) (path.style.strokeOpacity * 0xff) & 0xff;
                    tmpCurve.mStrokeColor = strokeColor | (strokeAlpha << 24);

                    FingerPaint.DRAW_MODE mode;
                    // The mode depends on which packed colours are non-zero. Fill and stroke
                    // together give SQUARE, fill alone gives FILL, and anything else, a
                    // stroke-only path included, gives BRUSH. For example, fill 0x7FFF0000 with a
                    // black stroke at opacity 0 packs the stroke to 0 and selects FILL.
                    if (tmpCurve.mFillColor != 0 && tmpCurve.mStrokeColor != 0) {
                        mode = FingerPaint.DRAW_MODE.SQUARE;
                    } else if (tmpCurve.mFillColor != 0) {
                        mode = FingerPaint.DRAW_MODE.FILL;
                    } else {
                        mode = FingerPaint.DRAW_MODE.BRUSH;
                    }
                    tmpCurve.mStrokeWidth = path.style.strokeWidth.floatValue();
                    commandsQueue.add(new PathCommand(tmpCurve, mode));
                }
            } else if (obj instanceof SVG.Image) {
                SVG.Image img = (SVG.Image) obj;
                // Only images embedded as PNG data URIs are loaded; any other href, such as a file
                // reference or JPEG data, is skipped without notice.
                if (img.href.startsWith("data:image/png;base64,")) {
                    String bmpData = img.href.replace("data:image/png;base64,", "");
                    Bitmap bmp = decodeBitmap(bmpData);
                    BitmapCommand command = new BitmapCommand(bmp);
                    command.mTransform.set(img.transform);
                    commandsQueue.add(command);
                }
            }
        }

        return commandsQueue;
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, so
     * callers can get null back.
     */
    public static Bitmap decodeBitmap(String enc) {
        byte[] decodedString = Base64.decode(enc, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }
}

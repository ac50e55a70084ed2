/*
 * Parses an SVG document and turns the direct children of its root element into editing commands
 * for the painting editor. convertToCommands builds a CommandsQueue of path, erase and bitmap
 * commands. convertToVectorCommands builds a CommandStack of BezierCommand objects, plus a
 * Properties object holding the background colour. Both methods turn path data into a BezierCurve
 * through BezierPathConverter, which the parser drives segment by segment. The public read methods
 * only parse the source and hand the SVG to one of the two converters, so parse errors reach the
 * caller.
 */
package com.caverock.androidsvg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.util.Pair;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.fingerpaint.FingerPaint;
import ru.prinoto.stickman.editor2.fingerpaint.commands.AbstractBitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.BitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CachedBitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;
import ru.prinoto.stickman.editor2.fingerpaint.commands.EraseCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.PathCommand;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.vector.CommandStack;

public class SVGHelper {

    /**
     * Collects segments from enumeratePath into one BezierCurve. It accepts only moveTo, cubicTo
     * and close; lineTo, quadTo and arcTo throw, so one such segment aborts the whole read.
     */
    private static class BezierPathConverter implements SVG.PathInterface {

        public BezierCurve mCurve;

        public BezierPathConverter(SVG.PathDefinition pathDef) {
            mCurve = new BezierCurve();

            // A path with no definition yields an empty curve instead of failing.
            if (pathDef == null) {
                return;
            }
            pathDef.enumeratePath(this);
        }

        @Override
        public void moveTo(float x, float y) {
            mCurve.addPoints(new BezierPoint(x, y));
        }

        @Override
        public void lineTo(float x, float y) {
            throw new RuntimeException();
        }

        @Override
        public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
            // Share control handle of vec head with this node
            mCurve.getLastPoint().mControl2.set(x1, y1);

            BezierPoint point = new BezierPoint(x3, y3);
            point.mControl1.set(x2, y2);

            mCurve.addPoints(point);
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

    /**
     * Document-level settings returned with the vector stack. bgFill stays transparent unless a
     * path with id "background" is found.
     */
    public static class Properties {
        public int bgFill = Color.TRANSPARENT;
    }

    /**
     * Decodes with default Base64 flags. BitmapFactory returns null when the bytes are not a
     * decodable image.
     */
    public static Bitmap decodeBitmap(String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static Pair<CommandStack, Properties> convertToVectorCommands(SVG svg) {
        Properties props = new Properties();
        CommandStack stack = new CommandStack();

        for (SVG.SvgObject e: svg.getRootElement().getChildren()) {
            if (e instanceof SVG.Path) {
                SVG.Path p = (SVG.Path)e;

                // The casts assume fill and stroke are plain colours; any other paint type throws
                // ClassCastException.
                int fillColor = ((SVG.Colour) p.style.fill).colour;
                // Opacity is scaled to one byte by truncation, so 0.5 becomes (int)127.5 = 127 =
                // 0x7f.
                int fillAlpha = ((int)(p.style.fillOpacity * 255)) & 0xff;

                int strokeColor = ((SVG.Colour) p.style.stroke).colour;
                int strokeAlpha = ((int)(p.style.strokeOpacity * 255)) & 0xff;

                if ("background".equals(p.id)) {
                    // The background path is forced fully opaque and is not added to the stack.
                    props.bgFill = fillColor | 0xff000000;
                    continue;
                }

                BezierCurve bezier = new BezierPathConverter(p.d).mCurve;

                // The alpha byte is ORed into the colour as it was parsed, so red 0x00ff0000 with
                // opacity 1.0 gives 0xffff0000.
                bezier.mFillColor = fillColor | (fillAlpha << 24);
                bezier.mStrokeColor = strokeColor | (strokeAlpha << 24);
                bezier.mStrokeWidth = p.style.strokeWidth.floatValue();

                // Fully transparent curves are skipped
                if (bezier.getFillOpacity() == 0 && bezier.getStrokeOpacity() == 0) {
                    continue;
                }
                bezier.updatePath(true);
                stack.add(new BezierCommand(bezier));
            }
        }

        return (new Pair<>(stack, props));
    }

    /**
     * Commands are queued in document order, so a later element is applied after an earlier one.
     */
    private static CommandsQueue convertToCommands(@Nonnull SVG svg) {
        CommandsQueue queue = new CommandsQueue();

        for (SVG.SvgObject e: svg.getRootElement().getChildren()) {
            if (e instanceof SVG.Path) {
                SVG.Path p = (SVG.Path)e;

                // A path with id "eraser" keeps only its geometry and stroke width; its colours
                // are ignored.
                boolean isEraser = "eraser".equals(p.id);

                BezierCurve bezier = new BezierPathConverter(p.d).mCurve;

                if (!isEraser) {
                    int fillColor = ((SVG.Colour) p.style.fill).colour;

                    int fillAlpha = ((int) (p.style.fillOpacity * 255)) & 0xff;
                    // The mask drops any alpha byte in the parsed colour, so only the opacity
                    // attribute sets alpha.
                    bezier.mFillColor = (fillColor & 0xffffff) | (fillAlpha << 24);

                    int strokeColor = ((SVG.Colour) p.style.stroke).colour;
                    int strokeAlpha = ((int) (p.style.strokeOpacity * 255)) & 0xff;
                    bezier.mStrokeColor = (strokeColor & 0xffffff) | (strokeAlpha << 24);

                    // A zero fill alpha selects brush mode, otherwise fill mode. A fill-opacity of
                    // 0.002 gives (int)0.51 = 0, so that path is drawn as a brush.
                    FingerPaint.DRAW_MODE mode = fillAlpha == 0 ?
                            FingerPaint.DRAW_MODE.BRUSH
                            : FingerPaint.DRAW_MODE.FILL;

                    bezier.mStrokeWidth = p.style.strokeWidth.floatValue();
                    queue.add(new PathCommand(bezier, mode));
                } else {
                    bezier.mStrokeWidth = p.style.strokeWidth.floatValue();

                    queue.add(new EraseCommand(bezier));
                }
            }
            // The image href must be a PNG data URI. Inline base64 data is decoded into a
            // BitmapCommand, a "dbid" form is passed on as an id to CachedBitmapCommand, and any
            // other href throws.
            if (e instanceof SVG.Image) {
                SVG.Image p = (SVG.Image)e;

                AbstractBitmapCommand command;

                if (p.href.startsWith("data:image/png;base64,")) {
                    String base64Encoded = p.href.replace("data:image/png;base64,", "");
                    Bitmap b = decodeBitmap(base64Encoded);
                    command = new BitmapCommand(b);
                } else if (p.href.startsWith("data:image/png;dbid,")) {
                    String id = p.href.replace("data:image/png;dbid,", "");
                    command = new CachedBitmapCommand(id);
                } else {
                    throw new RuntimeException("malformed href");
                }

                // The element's transform is copied into the command's matrix.
                command.mTransform.set(p.transform);
                queue.add(command);
            }
        }

        return queue;
    }

    public static CommandsQueue readCommandsFromPath(String path) throws Exception {
        SVG svg = SVG.getFromInputStream(new FileInputStream(path));
        return convertToCommands(svg);
    }

    public static CommandsQueue readCommandsFromStream(InputStream stream) throws Exception {
        SVG svg = SVG.getFromInputStream(stream);
        return convertToCommands(svg);
    }

    public static CommandsQueue readCommandsFromString(String str) throws Exception {
        SVG svg = SVG.getFromString(str);
        return convertToCommands(svg);
    }

    public static Pair<CommandStack, Properties> readVectorCommandsFromString(String str) throws Exception {
        SVG svg = SVG.getFromString(str);
        return convertToVectorCommands(svg);
    }
}

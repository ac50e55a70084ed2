/*
 * Builds SVG 1.1 documents as strings from drawing commands and writes them to files or streams.
 * The CommandsQueue serializer turns path and erase commands into path elements, and turns bitmap
 * commands into image elements that either inline the PNG as Base64 or refer to a stored id. The
 * CommandStack serializer writes only Bezier commands. Both set the root width, height and viewBox
 * to the screen size from ScrProps, so coordinates are written unchanged in screen pixels. Each
 * save method serializes the whole document to one string before writing it.
 */
package ru.prinoto.stickman.editor2.fingerpaint;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.ScrProps;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlSerializer;

import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.commands.Command;
import ru.prinoto.stickman.editor2.fingerpaint.commands.BitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CachedBitmapCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;
import ru.prinoto.stickman.editor2.fingerpaint.commands.EraseCommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.ICommand;
import ru.prinoto.stickman.editor2.fingerpaint.commands.PathCommand;
import ru.prinoto.stickman.editor2.tools.points.BezierPoint;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.vector.CommandStack;

public class SVGSerializer {

    /**
     * Absolute move-to and cubic-curve path commands; the placeholders take the format arguments
     * in order.
     */
    private static final String ABS_MOVE_FORMAT = "M%1s,%2s";
    private static final String CUBIC_FORMAT = "C%1s,%2s %3s,%4s %5s,%6s";

    public static String serialize(CommandsQueue cq) throws IOException {
        XmlSerializer s = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        s.setOutput(stringWriter);

        s.startDocument("UTF-8", true);
        s.startTag("", "svg");
        s.attribute("", "version", "1.1");
        s.attribute("", "xmlns", "http://www.w3.org/2000/svg");
        s.attribute("", "xmlns:xlink", "http://www.w3.org/1999/xlink");
        s.attribute("", "width", ScrProps.screenWidth + "px");
        s.attribute("", "height", ScrProps.screenHeight + "px");
        // Integers only; Locale.US keeps the digits used for these values ASCII.
        s.attribute("", "viewBox", String.format(Locale.US, "%d %d %d %d", 0, 0, ScrProps.screenWidth, ScrProps.screenHeight));

        // Types are matched in this order by instanceof, and a command of any other type writes
        // nothing. Queue order is also SVG paint order, so later commands cover earlier ones.
        for (ICommand c : cq.mList) {
            if (c instanceof PathCommand) {
                serializeCurve(s, ((PathCommand) c).mBezierCurve, false);
            } else if(c instanceof EraseCommand) {
                // Erase strokes are written like drawn paths and are marked only by the id
                // "eraser".
                serializeCurve(s, ((EraseCommand) c).mBezierCurve, true);
            } else if (c instanceof BitmapCommand) {
                BitmapCommand bc = (BitmapCommand) c;
                serializeImageBase64(s, bc.mBitmap, bc.mTransform);
            } else if (c instanceof CachedBitmapCommand) {
                CachedBitmapCommand bc = (CachedBitmapCommand) c;
                serializeStoredImage(s, bc, bc.mTransform);
            }
        }

        s.endTag("", "svg");
        s.endDocument();
        return stringWriter.toString();
    }
    
    public static String serialize(CommandStack cs) throws IOException {
        XmlSerializer s = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        s.setOutput(stringWriter);

        s.startDocument("UTF-8", true);
        s.startTag("", "svg");
        s.attribute("", "version", "1.1");
        s.attribute("", "xmlns", "http://www.w3.org/2000/svg");
        s.attribute("", "xmlns:xlink", "http://www.w3.org/1999/xlink");
        s.attribute("", "width", ScrProps.screenWidth + "px");
        s.attribute("", "height", ScrProps.screenHeight + "px");
        s.attribute("", "viewBox", String.format(Locale.US, "%d %d %d %d", 0, 0, ScrProps.screenWidth, ScrProps.screenHeight));

        // Only BezierCommand instances produce output; any other command in the stack is skipped.
        for (Command c : cs) {
            if (c instanceof BezierCommand) {
                serializeBezierCommand(s, (BezierCommand)c);
            }
        }

        s.endTag("", "svg");
        s.endDocument();
        return stringWriter.toString();
    }

    private static void serializeStoredImage(@Nonnull XmlSerializer m, 
            @Nonnull CachedBitmapCommand bitmapCommand,
            @Nonnull Matrix transform) throws IOException {
        m.startTag("", "image");
        m.attribute("", "x", "0");
        m.attribute("", "y", "0");
        // Instead of pixel data, the href holds the command's stored id after a "dbid" marker, so
        // the image is known only by that id.
        m.attribute("", "xlink:href", "data:image/png;dbid," + bitmapCommand.mStoredId);
        final float matrix[] = new float[9];
        transform.getValues(matrix);
        // Android's getValues order is scaleX, skewX, transX, skewY, scaleY, transY, then
        // perspective, while SVG matrix(a,b,c,d,e,f) expects scaleX, skewY, skewX, scaleY, transX,
        // transY, which is why the indices are 0,3,1,4,2,5. Perspective terms are dropped and each
        // value is rounded to two decimals, so a translation of 12.3456 is written as 12.35.
        m.attribute("", "transform", 
                (String.format(Locale.US, "matrix(%.2f,%.2f,%.2f,%.2f,%.2f,%.2f)", 
                        matrix[0], matrix[3], matrix[1], matrix[4], matrix[2], matrix[5])));
        m.endTag("", "image");
    }

    private static void serializeImageBase64(XmlSerializer m, Bitmap bm, Matrix transform) throws IOException {
        m.startTag("", "image");
        m.attribute("", "x", "0");
        m.attribute("", "y", "0");
        // The whole PNG is embedded in the attribute, so the document grows with the bitmap's
        // encoded size.
        m.attribute("", "xlink:href", "data:image/png;base64," + encodeBitmap(bm));
        final float matrix[] = new float[9];
        transform.getValues(matrix);
        m.attribute("", "transform", 
                (String.format(Locale.US, "matrix(%.2f,%.2f,%.2f,%.2f,%.2f,%.2f)", 
                        matrix[0], matrix[3], matrix[1], matrix[4], matrix[2], matrix[5])));
        m.endTag("", "image");
    }

    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output; Base64.DEFAULT
        // also inserts line breaks into the encoded text.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }
    
    private static void serializeBezierCommand(XmlSerializer m, BezierCommand c) throws IOException {
        // A command judged trivial writes nothing, not even an empty path element.
        if (c.isTrivial()) {
            return;
        }

        m.startTag("", "path");
        
        // The command's name becomes the element id only when it is non-empty.
        if (!TextUtils.isEmpty(c.mName)) {
            m.attribute("", "id", c.mName);
        }

        final BezierCurve curve = c.mCurve;
        final BezierPoint first = curve.getFirstPoint();

        StringBuilder sb = new StringBuilder();
        sb.append(String.format(ABS_MOVE_FORMAT, first.x, first.y));

        int i = 0;
        // Each consecutive pair of points becomes one cubic segment, so n points give n-1 segments
        // after the initial move.
        while (i < curve.mPoints.size() - 1) {
            sb.append(" ");
            BezierPoint pt1 = curve.mPoints.get(i);
            BezierPoint pt2 = curve.mPoints.get(i + 1);
            sb.append(cubicString(pt1, pt2));
            i++;
        }

        // A closed curve adds a segment from the last point back to point 0 and then "z", so three
        // closed points give three segments.
        if (curve.isClosed()) {
            sb.append(" ");
            BezierPoint ptFirst = curve.mPoints.get(curve.mPoints.size() - 1);
            BezierPoint ptLast = curve.mPoints.get(0);
            sb.append(cubicString(ptFirst, ptLast));

            sb.append(" z");
        }
        m.attribute("", "d", sb.toString());

        // FILL
        String colorFill = String.format("#%06X", (0xFFFFFF & curve.mFillColor));
        // Opacity comes from the top byte of the ARGB colour, masked after the shift because >>
        // keeps the sign. For example, 0x80FF0000 gives "#FF0000" with opacity 128/255 =
        // 0.5019608. Open curves always get fill opacity 0, so only closed curves show a fill.
        String oFill = curve.isClosed() ? "" + ((curve.mFillColor >> 24) & 0xff) / 255f : "0";

        // STROKE
        String colorStroke = String.format("#%06X", (0xFFFFFF & curve.mStrokeColor));
        // Stroke opacity is taken from the stroke colour's alpha whether or not the curve is
        // closed.
        String oStroke = "" + ((curve.mStrokeColor >> 24) & 0xff) / 255f;

        // Round joins and caps are fixed for every path; only the colours, width and opacities
        // vary.
        String styleFormat = "fill:%1s; stroke:%2s; stroke-width:%3s; fill-opacity:%4s; stroke-opacity:%5s; stroke-linejoin:round;stroke-linecap:round";
        String style =
                String.format(styleFormat, colorFill, colorStroke, curve.mStrokeWidth, oFill, oStroke);
        m.attribute("", "style", style);

        m.endTag("", "path");
    }

    /**
     * Produces the same path output as serializeBezierCommand, except that the id is "eraser" for
     * erase strokes and absent otherwise, and triviality is checked on the curve itself.
     */
    @Deprecated
    private static void serializeCurve(XmlSerializer m, BezierCurve curve, boolean eraser) throws IOException {
        if (curve.isTrivial()) {
            return;
        }

        m.startTag("", "path");
        
        if (eraser) {
            m.attribute("", "id", "eraser");
        }
        
        final BezierPoint first = curve.getFirstPoint();

        StringBuilder sb = new StringBuilder();
        sb.append(String.format(ABS_MOVE_FORMAT, first.x, first.y));

        int i = 0;
        while (i < curve.mPoints.size() - 1) {
            sb.append(" ");
            BezierPoint pt1 = curve.mPoints.get(i);
            BezierPoint pt2 = curve.mPoints.get(i + 1);
            sb.append(cubicString(pt1, pt2));
            i++;
        }

        if (curve.isClosed()) {
            sb.append(" ");
            BezierPoint ptFirst = curve.mPoints.get(curve.mPoints.size() - 1);
            BezierPoint ptLast = curve.mPoints.get(0);
            sb.append(cubicString(ptFirst, ptLast));

            sb.append(" z");
        }
        m.attribute("", "d", sb.toString());

        // FILL
        String colorFill = String.format("#%06X", (0xFFFFFF & curve.mFillColor));
        String oFill = curve.isClosed() ? "" + ((curve.mFillColor >> 24) & 0xff) / 255f : "0";

        // STROKE
        String colorStroke = String.format("#%06X", (0xFFFFFF & curve.mStrokeColor));
        String oStroke = "" + ((curve.mStrokeColor >> 24) & 0xff) / 255f;

        String styleFormat = "fill:%1s; stroke:%2s; stroke-width:%3s; fill-opacity:%4s; stroke-opacity:%5s; stroke-linejoin:round;stroke-linecap:round";
        String style =
                String.format(styleFormat, colorFill, colorStroke, curve.mStrokeWidth, oFill, oStroke);
        m.attribute("", "style", style);

        m.endTag("", "path");
    }
    
    /**
     * One "C" segment from the previous end point to pt2: the first control is pt1's outgoing
     * handle (mControl2), the second is pt2's incoming handle (mControl1), and the end point is
     * pt2.
     */
    private static String cubicString(BezierPoint pt1, BezierPoint pt2) {
        return String.format(CUBIC_FORMAT, pt1.mControl2.x, pt1.mControl2.y, pt2.mControl1.x,
                pt2.mControl1.y, pt2.x, pt2.y);
    }

    /**
     * Errors while opening the file or writing are printed and not rethrown, so the caller gets no
     * failure signal.
     */
    public static void save(CommandsQueue cq, String saveTo) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(saveTo);
            save(cq, fos);
            IOUtils.closeQuietly(fos);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flushes but does not close the writer or the stream, which stays with the caller;
     * serialization and write errors are printed and swallowed.
     */
    public static void save(CommandsQueue cq, OutputStream outputStream) {
        try {
            OutputStreamWriter w = new OutputStreamWriter(outputStream);
            w.write(serialize(cq));
            w.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Unlike the CommandsQueue variant, failures reach the caller as IOException.
     */
    public static void save(CommandStack cs, String saveTo) throws IOException {
        FileOutputStream fos;
        fos = new FileOutputStream(saveTo);
        save(cs, fos);
        IOUtils.closeQuietly(fos);
    }
    
    /**
     * Flushes without closing, so the caller keeps ownership of the stream.
     */
    public static void save(CommandStack cs, OutputStream outputStream) throws IOException {
        OutputStreamWriter w = new OutputStreamWriter(outputStream);
        w.write(serialize(cs));
        w.flush();
    }
}

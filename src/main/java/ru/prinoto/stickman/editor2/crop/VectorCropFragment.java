/*
 * Lets the user outline a region with an editable Bezier curve over a picture, then cuts that
 * region out as a bitmap. onViewCreated resets the shared CommandsManager and State singletons,
 * commits a rectangle-shaped curve as the Bezier tool's current command, and loads the picture
 * into a PictureMoverView. onCrop checks that the curve has at least three points. doCrop then
 * renders the picture into a bitmap the size of the curve's bounding box and clears every pixel
 * outside the curve. The pixels and the curve, shifted to that bitmap's origin, are returned
 * together in a CropResult.
 */
package ru.prinoto.stickman.editor2.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.fingerpaint.R;

import java.io.IOException;

import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.DrawingSurface;
import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.tools.BezierTool;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.tools.shapes.BoundingBox;
import ru.prinoto.stickman.editor2.vector.CommandsManager;
import ru.prinoto.stickman.editor2.vector.State;
import ru.prinoto.stickman.editor2.widget2.PictureMoverView;

public class VectorCropFragment extends Fragment {

    private DrawingSurface mVectorSurface;
    public PictureMoverView mPictureMovingView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vector_cut, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mVectorSurface = (DrawingSurface) view.findViewById(R.id.surface);
        mPictureMovingView = (PictureMoverView) view.findViewById(R.id.picture_moving);

        // The shared singletons are reset before the starting rectangle is committed, so commands
        // left from earlier editing are not carried into this crop session.
        CommandsManager.sInstance.init();
        State.sInstance.initPureStack();
        resetVectorCommand();
        mVectorSurface.mMovingCanvas = false;
        mVectorSurface.mNoMultitouch = true;
        mVectorSurface.mDrawBackground = false;
        mVectorSurface.invalidate();
        mVectorSurface.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        Uri imageUrl = Uri.parse(getArguments().getString("pic_uri"));
        Bitmap bm = null;
        try {
            // Decoded with the screen size as bounds. On IOException bm stays null and the
            // error-toast branch below runs.
            bm = BitmapUtils.getReasonableBitmap(imageUrl, ScrProps.screenWidth, ScrProps.screenHeight, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bm == null) {
            Toast.makeText(getActivity(), com.lansatro.commons.R.string.error, Toast.LENGTH_SHORT).show();
            // Returns with no picture set on the mover view.
            return;
        }
        mPictureMovingView.setImageBitmap(bm);
    }

    public void onCrop(Predicate<CropResult> ready) {
        // Fewer than three points cannot enclose an area, so the crop is refused with a toast and
        // ready is never called.
        if (ToolsManager.getCurrentTool().mCommand.mCurve.mPoints.size() < 3) {
            Toast.makeText(getActivity(), R.string.add_more_points, Toast.LENGTH_SHORT).show();
            return;
        }


        CropResult cr = doCrop();
        // ready runs synchronously on the calling thread, and its boolean result is ignored.
        ready.apply(cr);
    }

    public void resetVectorCommand() {
        CommandsManager.sInstance.clear();

        BezierTool tool = (BezierTool) ToolsManager.setTool(ToolsManager.TOOL.BEZIER);
        // The starting rectangle is a quarter of the screen in width and height, centred on the
        // screen. For example, on a 1080x1920 screen it is 270x480 with its corner at (405, 720).
        float w = ScrProps.screenWidth / 4;
        float h = ScrProps.screenHeight / 4;
        BezierCurve bezier = BezierCurve.makeRectangle(
                ScrProps.screenWidth / 2 - w / 2, ScrProps.screenHeight / 2 - h / 2, w, h
        );
        bezier.mFillColor = getResources().getColor(com.lansatro.commons.R.color.sb__transparent);
        bezier.mStrokeColor = getResources().getColor(com.lansatro.commons.R.color.bright_blue);
        bezier.mStrokeWidth = 10;

        final BezierCommand command = new BezierCommand(bezier);
        CommandsManager.sInstance.commitCommand(command);
        // The command is committed and then opened for editing, so it becomes the tool's mCommand
        // that onCrop and doCrop read.
        tool.startEditCommand(command);

        tool.mAllowCatchingCurves = true;
        tool.mAllowMoving = true;
        tool.mAllowClosing = true;
    }

    private CropResult doCrop() {

        BezierCommand cmd = ToolsManager.getCurrentTool().mCommand;
        // A trivial command throws IllegalArgumentException here.
        Preconditions.checkArgument(!cmd.isTrivial());
        BoundingBox bbox = cmd.mCurve.getBoundingBox();
        // The left and top of the returned rectangle are the offset that moves the curve's box to
        // the bitmap origin.
        RectF r = bbox.update();

        // The bitmap size is the box size truncated to whole pixels. A box under one pixel in
        // width or height makes createBitmap throw.
        Bitmap bm = Bitmap.createBitmap((int) bbox.getWidth(), (int) bbox.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // Drawing into a separate layer lets the CLEAR pass erase pixels to transparency before
        // restoreToCount composites the layer into bm.
        final int i = canvas.saveLayer(0, 0, bm.getWidth(), bm.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        Paint p = new Paint();
        p.setAntiAlias(true);

        Path path = new Path(cmd.mCurve.getPath());

        Matrix transl = new Matrix();
        transl.setTranslate(-r.left, -r.top);
        path.transform(transl);

        // The picture is shifted by the same offset as the path so that picture and outline line
        // up in bitmap coordinates. The translation is posted onto the view's own matrix and stays
        // there after this call.
        mPictureMovingView.mMatrix.postTranslate(-r.left, -r.top);
        mPictureMovingView.onDraw(canvas);
        // clear everything outside the curve
        p.setStyle(Paint.Style.FILL);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // INVERSE_WINDING fills everything outside the path, so drawing it with CLEAR keeps only
        // the pixels inside the curve.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, p);

        p.setXfermode(null);
        canvas.restoreToCount(i);

        mVectorSurface.mAdditMat = null;
        path.setFillType(Path.FillType.WINDING);

        BezierCurve shiftedCurve = cmd.mCurve.copy();
        // The returned curve is a copy moved by the box's first point, so its coordinates match
        // the cropped bitmap.
        shiftedCurve.shiftBy(-bbox.points()[0].x, -bbox.points()[0].y);
        return new CropResult(bm, shiftedCurve, 0, 0);
    }
}

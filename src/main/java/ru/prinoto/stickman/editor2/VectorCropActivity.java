/*
 * Lets the user load a picture from the gallery or camera, lay an editable Bezier outline over it,
 * and cut out the area inside that outline as a bitmap. onCreate wires the views, initialises the
 * shared CommandsManager and State singletons, and builds a starting rectangle curve through
 * resetVectorCommand; onStart clears the static results and rebuilds that curve each time.
 * onActivityResult decodes the chosen image into the picture view. The apply button checks the
 * curve, calls doCrop, puts the bitmap and its border path into AppStatic static fields and hands
 * off to CroppedSetupActivity.
 */
package ru.prinoto.stickman.editor2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.fingerpaint.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.tools.BezierTool;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.tools.shapes.BoundingBox;
import ru.prinoto.stickman.editor2.vector.CommandsManager;
import ru.prinoto.stickman.editor2.vector.State;
import ru.prinoto.stickman.editor2.widget2.DemoBezier;
import ru.prinoto.stickman.editor2.widget2.PictureMoverView;

@Deprecated
public class VectorCropActivity extends BaseActivity {

    public static final String EXTRA_FROM_CAMERA = "extra_from_camera";
    public static final String EXTRA_MAKE_FACE = "extra_make_face";
    public static final String EXTRA_SCALED_BM = "extra_scaled_bm";
    public static final String EXTRA_TARGET_DIR = "extra_target_dir";

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int PICKIMG_REQUEST = 101;
    private static final int REQUEST_IMAGE_CAPTURE = 102;

    /**
     * Absolute path of the temp file handed to the camera app; onActivityResult reads it, and
     * while it is null a camera result is ignored.
     */
    private String mCurrentPhotoPath;

    private DrawingSurface mVectorSurface;

    private LinearLayout mMethodCont;
    private ImageButton mApply;
    private DemoBezier mDemoBezier;

    /**
     * Taken unchanged from the launching intent and forwarded to CroppedSetupActivity under the
     * same key.
     */
    Bundle mEdgeBundle;

    /**
     * Chooses which source reset and the demo's okay button open: camera when true, gallery
     * otherwise.
     */
    boolean mFromCamera;

    /**
     * doCrop shifts this view's mMatrix and calls its onDraw directly to paint the picture into
     * the crop bitmap.
     */
    public PictureMoverView mPictureMovingView;


    /**
     * Names the file with a year-month-day_hour-minute-second stamp; createTempFile appends its
     * own unique part, so two captures in the same second still get distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(AppStatic.INTERNAL_UTIL_DIR);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Stored so onActivityResult can decode the photo after the camera app has written it.
        mCurrentPhotoPath = mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    // Cuts the picture along the current curve; null if the curve is trivial
    final Pair<Bitmap,Path> doCrop() {
        // The curve comes from the current tool's command, which resetVectorCommand set up as a
        // BezierTool edit.
        Path path;

        BezierCommand vc = ToolsManager.getCurrentTool().mCommand;

        if (vc.isTrivial()) {
            return null;
        }

        BezierCurve bc = vc.mCurve;
        BoundingBox bb = bc.getBoundingBox();
        RectF bounds = bb.update();

        // Output size is the curve's bounding box, truncated to whole pixels, so a box 300.7 wide
        // yields a 300 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) bb.getWidth(), (int) bb.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        // An offscreen layer is needed so the CLEAR draw below leaves transparent pixels that are
        // then composited into the bitmap.
        int layer = c.saveLayer(0, 0, bitmap.getWidth(), bitmap.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        Paint p = new Paint();
        p.setAntiAlias(true);

        path = new Path(bc.getPath());

        Matrix m = new Matrix();
        // Moves the box's top-left corner to the origin: with bounds.left 120 and top 80, a curve
        // point at (150, 100) lands at (30, 20).
        m.setTranslate(-bounds.left, -bounds.top);
        path.transform(m);
        // The picture gets the same shift so it stays aligned with the moved path; the shift is
        // left in the view's matrix afterwards.
        mPictureMovingView.mMatrix.postTranslate(-bounds.left, -bounds.top);

        mPictureMovingView.onDraw(c);

        // clear everything outside the path
        p.setStyle(Paint.Style.FILL);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // INVERSE_WINDING fills everything outside the curve, so this CLEAR fill erases exactly
        // the area the user did not enclose.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        c.drawPath(path, p);
        p.setXfermode(null);

        // Restoring the layer composites the masked result into the bitmap.
        c.restoreToCount(layer);

        mVectorSurface.mAdditMat = null;

        // Switching back to WINDING makes the returned copy describe the inside of the curve, in
        // the bitmap's own coordinates.
        path.setFillType(Path.FillType.WINDING);
        Pair<Bitmap, Path> out = new Pair<>(bitmap, new Path(path));

        return out;
    }

    /**
     * Opens any image picker; if no app handles ACTION_PICK the activity just closes.
     */
    final void pickFromAlbums() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, PICKIMG_REQUEST);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Without a file to write into the capture is not started at all and no message is shown; only
     * a missing camera app gets a toast.
     */
    final void pickFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app gets a content Uri plus a write grant, because it cannot write to
                // the app's internal directory by plain path; the authority string has to match
                // the declared FileProvider.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                        "com.lansatro.animation.fileprovider", photoFile));
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        } else {
            Toast.makeText(this, "No camera app found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With showTut true the cropper shows without the apply button and the preference is
     * cancelled, so later launches skip straight to the picker; otherwise the picker opens at
     * once, based on mFromCamera.
     */
    private void reset(boolean showTut) {
        if (showTut) {
            showCropper();

            mApply.setVisibility(View.GONE);

            PrefUtils.cancel("fingerpaint.vectorcrop");
        } else {
            showCropper();

            if (mFromCamera) {
                pickFromCamera();
            } else {
                pickFromAlbums();
            }
        }
    }

    /**
     * Drops all committed commands and starts over with a fresh editable curve selected in the
     * Bezier tool.
     */
    private void resetVectorCommand() {
        CommandsManager.sInstance.clear();

        BezierTool tool = (BezierTool) ToolsManager.setTool(ToolsManager.TOOL.BEZIER);

        // The starting rectangle is a quarter of the screen each way, centred: on a 1080x1920
        // screen it is 270x480 at (405, 720).
        float cs = ScrProps.screenWidth / 4;
        float rs = ScrProps.screenHeight / 4;

        BezierCurve bc = BezierCurve.makeRectangle(
                ScrProps.screenWidth / 2 - cs / 2f,
                ScrProps.screenHeight / 2 - rs / 2f,
                cs,
                rs
        );

        bc.mFillColor = bc.mFillColor = getResources().getColor(R.color.sb__transparent);

        bc.mStrokeColor = bc.mStrokeColor = getResources().getColor(R.color.bright_blue);
        bc.mStrokeWidth = bc.mStrokeWidth = 10f;

        BezierCommand command = new BezierCommand(bc);

        // Commit first, then start editing, so the tool edits the same command that doCrop later
        // reads through getCurrentTool().
        CommandsManager.sInstance.commitCommand(command);
        tool.startEditCommand(command);
        // These flags let the user grab, move and close the curve while editing it.
        tool.mAllowCatchingCurves = tool.mAllowCatchingCurves = true;
        tool.mAllowMoving = tool.mAllowMoving = true;
        tool.mAllowClosing = tool.mAllowClosing = true;
    }



    private void showCropper() {
        mVectorSurface.setVisibility(View.VISIBLE);
        mMethodCont.setVisibility(View.GONE);
        mApply.setVisibility(View.VISIBLE);
    }

    /**
     * Also drops the surface's bitmap, unlike showCropper, which only switches visibility.
     */
    private void showMethods() {
        mVectorSurface.setVisibility(View.GONE);
        mVectorSurface.setImageBitmap(null);
        mMethodCont.setVisibility(View.VISIBLE);
        mApply.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, including a cancelled pick, closes the activity.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            if (requestCode == PICKIMG_REQUEST) {
                Uri originalUri = data.getData();
                try {
                    bitmap = BitmapUtils.getReasonableBitmap(originalUri, ScrProps.screenWidth, ScrProps.screenHeight, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // No photo file was created in this instance, so there is nothing to decode; the
                // activity stays open.
                if (mCurrentPhotoPath == null)
                    return;
                bitmap = BitmapUtils.getReasonableBitmap(mCurrentPhotoPath, ScrProps.screenWidth, ScrProps.screenHeight, null);
            }

            if (bitmap == null) {
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            } else {
                // The image goes to the picture view underneath, not to the vector surface that
                // holds the curve.
                mPictureMovingView.setImageBitmap(bitmap);

                // visibles
                mVectorSurface.setVisibility(View.VISIBLE);
                mMethodCont.setVisibility(View.GONE);
                mApply.setVisibility(View.VISIBLE);
                mDemoBezier.setVisibility(View.GONE);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrProps.initialize(this);
        UIUtils.basicWindowSetup(this);

        setContentView(R.layout.cut_item_vector);

        mFromCamera = mFromCamera = getIntent().getBooleanExtra(EXTRA_FROM_CAMERA, false);

        mVectorSurface = mVectorSurface = (DrawingSurface) findViewById(R.id.surface);
        // The surface only edits the curve: no canvas panning, single touch, and no background of
        // its own.
        mVectorSurface.mMovingCanvas = mVectorSurface.mMovingCanvas = false;
        mVectorSurface.mNoMultitouch = mVectorSurface.mNoMultitouch = true;
        mVectorSurface.mDrawBackground = mVectorSurface.mDrawBackground = false;

        // Both singletons must be ready before resetVectorCommand commits into CommandsManager.
        CommandsManager.sInstance.init();
        State.sInstance.initPureStack();

        resetVectorCommand();

        mVectorSurface.invalidate();

        mMethodCont = mMethodCont = (LinearLayout) findViewById(R.id.cut_methods);
        mApply = mApply = (ImageButton) findViewById(R.id.apply);
        final Button camera = (Button) findViewById(R.id.pick_camera);
        final Button albums = (Button) findViewById(R.id.pick_albums);
        mDemoBezier = mDemoBezier = (DemoBezier) findViewById(R.id.demo_bezier);

        mPictureMovingView = mPictureMovingView = (PictureMoverView) findViewById(R.id.picture_moving);

        mVectorSurface.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        albums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromAlbums();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromCamera();
            }
        });

        mDemoBezier.mOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFromCamera) {
                    pickFromCamera();
                } else {
                    pickFromAlbums();
                }
            }
        });

        mApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fewer than three points cannot enclose an area, so the user is asked to add
                // more.
                if (ToolsManager.getCurrentTool().mCommand.mCurve.mPoints.size() < 3) {
                    Toast.makeText(VectorCropActivity.this, R.string.add_more_points, Toast.LENGTH_SHORT).show();
                    return;
                }

                Pair<Bitmap,Path> bp = doCrop();
                if (bp == null)
                    return; // do nothing

                // The cropped bitmap and path are passed through static fields rather than intent
                // extras; onStart nulls them again.
                AppStatic.sResult = AppStatic.sResult = bp.first;
                AppStatic.sResultBorder = AppStatic.sResultBorder = bp.second;


                Intent i = new Intent(VectorCropActivity.this, CroppedSetupActivity.class);
                // The action depends only on whether EXTRA_MAKE_FACE is present, not on its value.
                i.putExtra("extra_result_action", getIntent().hasExtra(EXTRA_MAKE_FACE) ?
                        "action_make_face" :
                        "vector_cut");
                i.putExtra("edge_bundle", mEdgeBundle);

                startActivity(i);
                finish();
            }
        });

        mEdgeBundle = mEdgeBundle = getIntent().getBundleExtra("edge_bundle");

        // The first launch, while the preference is not yet cancelled, shows the demo; later
        // launches open the picker directly.
        reset(!PrefUtils.isCancelled("fingerpaint.vectorcrop"));

        mDemoBezier.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so returning to this screen discards earlier results and resets the
        // outline to the default rectangle.
        AppStatic.sResult = AppStatic.sResult = null;
        AppStatic.sResultBorder = AppStatic.sResultBorder = null;

        resetVectorCommand();
    }
}

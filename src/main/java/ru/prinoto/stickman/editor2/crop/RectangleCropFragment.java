/*
 * Shows the first of one or more image URIs in a CropImageView and crops images by the rectangle
 * the user sets on it. onViewCreated reads the URIs from the fragment arguments into mUrisToCrop,
 * decodes the first one on the IO scheduler and shows it on the main thread. Later crop calls read
 * the view's current crop points and cut decoded bitmaps with Bitmap.createBitmap. onCropRequested
 * applies one rectangle to every URI, while onSingleCropRequested and singleImageCrop crop only
 * the first URI. Every crop method depends on onViewCreated having set mCropView and mUrisToCrop
 * first.
 */
package ru.prinoto.stickman.editor2.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.fingerpaint.R;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;

public class RectangleCropFragment extends Fragment {

    private final String TAG = "RectCropFrag";
    private CropImageView mCropView;
    /**
     * Filled in onViewCreated, as a one-element list when a single URI was passed.
     */
    public List<String> mUrisToCrop;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rectangle_cut, null);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        mCropView = (CropImageView) rootView.findViewById(R.id.rect_crop_view);

        Bundle args = getArguments();
        String singleUri = args.getString("pic_uri");
        String[] multiUris = args.getStringArray("pic_uri_multi");
        // At least one source is required, and an empty array with no single URI throws
        // IllegalArgumentException. When both keys are present, the single URI wins.
        Preconditions.checkArgument(singleUri != null || (multiUris != null && multiUris.length > 0));

        if (singleUri != null) {
            mUrisToCrop = Collections.singletonList(singleUri);
        } else {
            mUrisToCrop = Arrays.asList(multiUris);
        }

        // Only the first URI is displayed; any others are later cropped with the rectangle drawn
        // over this one.
        mDisposables.add(displayBitmapAsync(mUrisToCrop.get(0)));
    }

    /**
     * Crops every image by the current crop rectangle.
     */
    public Observable<CropResult> onCropRequested() {
        return Observable
                .fromIterable(mUrisToCrop)
                .map(value -> {
                    // The crop points are read once per URI inside the map. Indices 0,1 and 4,5
                    // are used as the left-top and right-bottom corners.
                    float[] points = mCropView.getCropPoints();
                    return cropBitmapWithRectF(getBitmap(value), (int) points[0], (int) points[1],
                            (int) points[4], (int) points[5]);
                })
                .filter(Optional::isPresent)
                .map(cropped -> new CropResult(cropped.get(), new BezierCurve(), 0, 0));
    }

    private Disposable displayBitmapAsync(String uri) {
        // Decoding runs on the IO scheduler and setImageBitmap runs on the main thread. A failure
        // logs the error, shows an error toast and finishes the host activity.
        return Single.just(uri)
                .subscribeOn(Schedulers.io())
                .map(this::getBitmap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    mCropView.setImageBitmap(bitmap);
                }, e -> {
                    Log.e(TAG, "setBitmapAsync: ", e);
                    UIUtils.niceToast(com.lansatro.commons.R.string.error, UIUtils.TOAST_KIND.ERROR);
                    requireActivity().finish();
                });
    }

    private Bitmap getBitmap(String uri) throws IOException {
        Uri imageUri = Uri.parse(uri);
        return BitmapUtils.getReasonableBitmap(imageUri, 4096, 4096, Bitmap.Config.ARGB_8888);
    }

    /**
     * Rect.intersect clips rect in place to the bitmap bounds. For example, (-10, 20, 300, 500) on
     * a 200x400 bitmap becomes (0, 20, 200, 400), giving a 200x380 crop. With no overlap at all
     * the result is Optional.absent().
     */
    public Optional<Bitmap> cropBitmapWithRectF(Bitmap bitmap, int leftX, int topY, int rightX, int bottomY) {
        Rect rect = new Rect(leftX, topY, rightX, bottomY);
        if (!rect.intersect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()))) {
            return Optional.absent();
        }
        Bitmap croppedBitmap = Bitmap.createBitmap(
                bitmap,
                (int) rect.left,
                (int) rect.top,
                (int) rect.width(),
                (int) rect.height());

        return Optional.of(croppedBitmap);
    }

    @Nonnull
    private Bitmap getRawBitmap(Uri uri) throws IOException {
        // Decodes the image at full size through the activity's content resolver, with no size
        // bounds.
        InputStream raw = getActivity().getContentResolver().openInputStream(uri);
        Bitmap b = BitmapFactory.decodeStream(raw);
        raw.close();
        return b;
    }

    private Uri firstUri() {
        return Uri.parse(mUrisToCrop.get(0));
    }

    /**
     * @return the first image cropped by the current crop rectangle
     */
    public Single<CropResult> onSingleCropRequested() {
        // The points are read when the method is called, before subscription, so the rectangle is
        // fixed at request time even if the crop itself runs later on another thread.
        float[] mPtsAbs = mCropView.getCropPoints();

        return Single.just(firstUri())
                .map(uri -> {
                    return cropByPoints(uri, mPtsAbs);
                });
    }

    private CropResult cropByPoints(Uri uri, float[] ptsAbs) throws IOException {
        // The rectangle is used without clipping, so it must lie inside the decoded bitmap;
        // otherwise Bitmap.createBitmap throws and the Single emits that error.
        RectF crop = new RectF(ptsAbs[0], ptsAbs[1], ptsAbs[4], ptsAbs[5]);
        Bitmap original = getBitmap(uri.toString());

        Bitmap cropped = Bitmap.createBitmap(original, (int) crop.left, (int) crop.top, (int) crop.width(), (int) crop.height());

        return new CropResult(cropped, new BezierCurve(), 0, 0);
    }

    /**
     * Crops the first image on the IO scheduler and passes the result to ready on the main thread.
     * Any error goes to UIUtils.unknownError.
     */
    public void singleImageCrop(Predicate<CropResult> ready) {
        onSingleCropRequested()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ready::apply, UIUtils::unknownError);
    }


}

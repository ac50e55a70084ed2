/*
 * Dialog for choosing a frame range on a range bar while showing rendered previews of the frames
 * at both ends. Range bar moves are pushed into a BehaviorSubject. While the dialog is resumed, a
 * subscription toggles the OK button by the current conditions, renders both previews off the main
 * thread at most every 100 ms and posts them back. Initial bounds come from setInitialRange, can
 * be replaced by the last range stored under the tag in preferences, and are clamped to the frame
 * count.
 */
package ru.prinoto.stickman.widgets.rangeops;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.appyvet.materialrangebar.RangeBar;
import com.lansatro.animation2.R;
import com.lansatro.animation2.databinding.VisualRangePicker2Binding;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.features.editor.widgets.presenters.DrawingConfig;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.features.editor.widgets.presenters.StickmanViewDrawer;
import ru.prinoto.stickman.units.Scene;

public class VisualRangeOpsFragment extends DialogFragment implements IRangeOps {

    private static final float DEFAULT_SCALE = 0.5f;

    public ImageView mLeftPreview;
    public ImageView mRightPreview;
    public RangeBar mRangeBar;
    public ImageButton mOk;

    /**
     * Replaced in setup, so checkers must be added after setup or they are lost.
     */
    public Conditions mConditions = new Conditions();
    private Scene mScene;
    private StickmanViewDrawer mFrameDrawer;
    private Bitmap mWorkingBm;
    private IRangeCallback mApplyCallback;

    // initial range, set by setInitialRange and readLastRange
    private int mInitStart;
    private int mInitEnd;
    private int mFramesNumber;

    private String mTitle;
    private int mOkBtnRes = R.drawable.apply_round;

    private SVPresenter mLeftPresenter, mRightPresenter;
    private BehaviorSubject<Pair<Integer, Integer>> mBehSubject = BehaviorSubject.create();
    private CompositeDisposable mDisposables = new CompositeDisposable();

    private String mTag;

    /**
     * The tag is set before setup; the two-argument setup leaves it untouched.
     */
    public static VisualRangeOpsFragment create(Scene scene, String title, String tag) {
        VisualRangeOpsFragment v = new VisualRangeOpsFragment();
        v.mTag = tag;
        v.setup(scene, title);
        return v;
    }

    public void setup(@Nonnull Scene scene, @Nonnull String title) {
        // Rejects any range whose two ends are the same frame, which hides the OK button.
        mConditions = new Conditions((leftIndex, rightIndex) -> leftIndex != rightIndex);
        mScene = scene;
        mTitle = title;

        // The previews render at half the scene size into this one reused bitmap. For example, an
        // 800 by 600 scene gives a 400 by 300 bitmap.
        mWorkingBm = Bitmap.createBitmap((int) (mScene.mSize.w * DEFAULT_SCALE), (int) (mScene.mSize.h * DEFAULT_SCALE),
                Bitmap.Config.RGB_565);
    }

    public void setup(Scene scene, String title, String tag) {
        setup(scene, title);
        mTag = tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        VisualRangePicker2Binding binding = VisualRangePicker2Binding.inflate(inflater);
        mRangeBar = binding.rangeBar2;
        mOk = binding.rangeOk;
        mLeftPreview = binding.rangeDisplay1;
        mRightPreview = binding.rangeDisplay2;
        return binding.getRoot();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog d = super.onCreateDialog(savedInstanceState);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // caption

        TextView txt = ((TextView) view.findViewById(R.id.range_caption));
        txt.setText(mTitle);

        // ok button

        mOk.setOnClickListener(v -> {
           // The callback can keep the dialog open by returning false. Pin indexes are 0-based
           // frame numbers, since ticks start at 1 with step 1.
           if (mApplyCallback != null) {
               if (mApplyCallback.onRangeSelected(mRangeBar.getLeftIndex(), mRangeBar.getRightIndex())) {
                   dismissAllowingStateLoss();
               }
           } else {
               dismissAllowingStateLoss();
           }
        });

        // range bar

        mRangeBar.setOnRangeBarChangeListener((bar, leftIndex, rightIndex, leftValue, rightValue) -> {
            // Every move is published, even one that fails the conditions; the subscription in
            // onResume decides visibility and redraws.
            mBehSubject.onNext(new Pair<>(leftIndex, rightIndex));
        });

        // pres. and drawer

        mLeftPresenter = SVPresenter.fromFrameFetcher(()
                -> mScene.getFrameByIndex(mBehSubject.getValue() == null ? 0 : mBehSubject.getValue().first));
        // Both fetchers read the latest pair from the subject. Before the bar reports one, the
        // left preview shows the first frame and the right preview shows the last.
        mRightPresenter = SVPresenter.fromFrameFetcher(()
                -> mScene.getFrameByIndex(mBehSubject.getValue() == null ? mScene.getFramesNumber() - 1 : mBehSubject.getValue().second));

        DrawingConfig leftConfig = mLeftPresenter.getDrawingConfig();
        leftConfig.mIsPreview = true;
        leftConfig.mApplyCamera = true;
        leftConfig.mDrawBound = false;
        leftConfig.mClipMovieArea = true;

        DrawingConfig rightConfig = mRightPresenter.getDrawingConfig();
        rightConfig.mIsPreview = true;
        rightConfig.mApplyCamera = true;
        rightConfig.mDrawBound = false;
        rightConfig.mClipMovieArea = true;

        // One drawer serves both previews; makeBitmaps switches its presenter before each draw.
        mFrameDrawer = new StickmanViewDrawer(mLeftPresenter);

        // final touches

        updateValues();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscribing on each resume replays the subject's latest pair, so the OK state and the
        // previews come back at once. The visibility check runs on the emitting thread before the
        // hop to the computation scheduler. There, sampling keeps only the newest pair per 100 ms,
        // so fast dragging does not queue renders.
        Disposable d = mBehSubject
                .doOnNext(p -> {
                    mOk.setVisibility(mConditions.satisfy(p.first, p.second) ? View.VISIBLE : View.INVISIBLE);
                })
                .observeOn(Schedulers.computation())
                .sample(100, TimeUnit.MILLISECONDS)
                .map(this::makeBitmaps)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bms -> {
                    mLeftPreview.setImageBitmap(bms.first);
                    mRightPreview.setImageBitmap(bms.second);
                });
        mDisposables.add(d);
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear() keeps the container usable for the next onResume
        mDisposables.clear();
    }

    private Pair<Bitmap, Bitmap> makeBitmaps(Pair<Integer, Integer> input) {
        // The input pair is not read here; the presenters take their frames from the subject. Both
        // frames share mWorkingBm, so each is copied out before the next erase, or both previews
        // would show the second frame.
        mWorkingBm.eraseColor(0xFFFFFFFF);
        mFrameDrawer.setPresenter(mLeftPresenter).drawFrameOn(mWorkingBm, DEFAULT_SCALE);
        Bitmap t1 = mWorkingBm.copy(Bitmap.Config.RGB_565, false);
        mWorkingBm.eraseColor(0xFFFFFFFF);
        mFrameDrawer.setPresenter(mRightPresenter).drawFrameOn(mWorkingBm, DEFAULT_SCALE);
        Bitmap t2 = mWorkingBm.copy(Bitmap.Config.RGB_565, false);

        return new Pair<>(t1, t2);
    }

    @Override
    public void setApplyCallback(IRangeCallback listener) {
        mApplyCallback = listener;
    }

    @Override
    public void addCheckingCallback(IRangeChecker checker) {
        mConditions.add(checker::check);
    }

    @Override
    public void setInitialRange(
            int initStart,
            int initEnd,
            int framesNumber) {
        // Stored as 1-based range bar values. For example, (0, 9, 10) places the pins at 1 and 10.
        mInitStart = initStart + 1;
        mInitEnd = initEnd + 1;
        mFramesNumber = framesNumber;
        updateValues();
    }

    private void updateValues() {
        // Values set before the view exists are applied by the call at the end of onViewCreated.
        if (getView() == null) {
            return;
        }

        // A range needs two distinct frames, so with fewer than two the dialog closes.
        if (mFramesNumber < 2) {
            dismissAllowingStateLoss();
            return;
        }

        mRangeBar.setTickInterval(1);
        mRangeBar.setTickStart(1);
        mRangeBar.setTickEnd(mFramesNumber);

        // A range stored under the tag overrides the bounds from setInitialRange.
        readLastRange();

        //reset the values
        mInitStart = mInitStart >= mFramesNumber ? 1 : mInitStart;
        mInitEnd = Math.min(mInitEnd, mFramesNumber);

        // After the clamps above, a stored range of 12 to 15 on a 10-frame scene becomes pins 1
        // and 10.
        mRangeBar.setRangePinsByValue(mInitStart, mInitEnd);
        mOk.setImageResource(mOkBtnRes);
    }

    private void writeLastRange(int from, int to) {
        if (TextUtils.isEmpty(mTag)) {
            return;
        }
        // These are the same keys readLastRange uses, so each tag keeps its own range.
        String key1 = mTag + "_start";
        String key2 = mTag + "_end";

        prefs().edit().putInt(key1, from).apply();
        prefs().edit().putInt(key2, to).apply();
    }

    private void readLastRange() {
        if (TextUtils.isEmpty(mTag)) {
            return;
        }
        String key1 = mTag + "_start";
        String key2 = mTag + "_end";

        mInitStart = prefs().getInt(key1, mInitStart);
        mInitEnd = prefs().getInt(key2, mInitEnd);
    }

    private SharedPreferences prefs() {
        // Needs an attached activity; requireActivity throws otherwise.
        return requireActivity().getSharedPreferences("visualRange", Context.MODE_PRIVATE);
    }
}

/*
 * Runs a picture editing screen in one of three modes, chosen from the launching intent once the
 * first layout gives the views their size. In CURVE mode it edits a curve parsed from an SVG
 * string. In SEGMENT mode it cuts a region out of a handed-over bitmap along a line the user
 * draws. In FREECUT mode the user cuts with a freehand stroke. A single KurwaPresenter is shared
 * by the view and every panel, while the activity handles button visibility, progress dialogs and
 * the Rx cut pipelines. The result goes back through setResult, either as SVG text with source
 * offsets or as a string from saving the cropped bitmap to a temporary file.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caverock.androidsvg.SVGHelper;
import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.commons.utils.PrefUtils;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.commons.utils.UIUtils;
import com.lansatro.commons.utils.ui.SimpleHint;
import com.lansatro.fingerpaint.R;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.core.PictureMove;
import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.connections.SceneConnection;
import ru.prinoto.stickman.editor2.events.ColorEvent;
import ru.prinoto.stickman.editor2.fingerpaint.commands.PathCommand;
import ru.prinoto.stickman.editor2.tools.BezierTool;
import ru.prinoto.stickman.editor2.tools.FreeHandTool;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.vector.kurwa.events.OnCurvePropsChanged;
import ru.prinoto.stickman.editor2.vector.kurwa.samcut.PassBitmapHolder;
import ru.prinoto.stickman.editor2.vector.kurwa.samcut.Samcut;

/**
 * Implements the view side for KurwaPresenter: the presenter calls redraw and updateWidgets, and
 * the activity forwards clicks, back presses and bus events to it.
 */
public class KurwaActivity extends BaseActivity implements View.OnClickListener, IKurwaView {

    /**
     * Intent extra holding the SVG text; its presence in the launching intent selects CURVE mode,
     * and returnSVG puts the edited curve back under the same key.
     */
    public static final String EXTRA_SVG = "svg";
    /**
     * Its presence selects SEGMENT mode; the bitmap itself is not read from the intent but from
     * PassBitmapHolder.bitmap.
     */
    public static final String EXTRA_SEGMENT_BM = "pass_bm";
    private static final String TAG = "Kurwa";

    private KurwaPresenter mPresenter;

    private KurwaView mKurwaView;
    private ImageButton mApplyButton;
    private SimpleHint mSimpleHint;
    private GlobalLayoutListener mListener;

    private Button mRetakeCut, mDoCut;

    private ShapeToolsPanel mShapeTools;

    private PointTools mPointTools;

    private DragOpsPanel mDragOps;

    private TextView mOpsTip;
    /**
     * Source offsets read from the launching intent in CURVE mode, defaulting to 0, and passed
     * back unchanged in the result.
     */
    private float mSrcX, mSrcY;

    /**
     * Shared by both cut operations; dismissed in onStop so it does not stay shown after the
     * screen stops.
     */
    private ProgressDialog mPd;
    KurwaColorsPanel mColorsPanel;

    /**
     * Holds the cut subscriptions; clearing it in onStop disposes them, so a cut that finishes
     * after the screen stops no longer calls setResult or finish.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * The tools come from the static ToolsManager, so they are cleared here to keep any earlier
     * curve or stroke out of this screen; called once the layout is known, before a mode is set
     * up.
     */
    private void resetTools() {
        BezierTool bt = (BezierTool) ToolsManager.getTool(ToolsManager.TOOL.BEZIER);
        bt.clear();
        bt.mDrawControls = true;
        bt.mDrawShape = true;

        FreeHandTool fht = (FreeHandTool) ToolsManager.getTool(ToolsManager.TOOL.FREEHAND);
        fht.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter reads screen density and size through IScreenProps, backed by the static
        // ScrProps values.
        mPresenter = new KurwaPresenter(this, new IScreenProps() {
            @Override
            public float getDensity() {
                return ScrProps.getDensity();
            }

            @Override
            public int[] screenSize() {
                return new int[] {
                        ScrProps.screenWidth,
                        ScrProps.screenHeight
                };
            }
        });
        setContentView(R.layout.kurwa);

        mKurwaView = (KurwaView) findViewById(R.id.kurwa);
        mKurwaView.setPresenter(mPresenter);

        mApplyButton = (ImageButton) findViewById(R.id.kurwa_apply);
        mApplyButton.setOnClickListener(this);

        mDoCut = (Button) findViewById(R.id.kurwa_segment);
        mDoCut.setOnClickListener(v -> cutByUserLine());

        mRetakeCut = (Button) findViewById(R.id.kurwa_retake_segment);
        // Retake hides itself, shows the cut button again and returns to cut-line drawing, so the
        // user can draw a new line and cut again.
        mRetakeCut.setOnClickListener(v -> {
            mDoCut.setVisibility(View.VISIBLE);
            mRetakeCut.setVisibility(View.GONE);
            resetLineCutMode();
        });

        mShapeTools = (ShapeToolsPanel) findViewById(R.id.kurwa_shape_tools);
        mShapeTools.mPresenter = getPresenter();

        mColorsPanel = (KurwaColorsPanel) findViewById(R.id.kurwa_side_color_tools);
        mColorsPanel.mPresenter = getPresenter();

        mPointTools = (PointTools) findViewById(R.id.kurwa_point_tools);
        mPointTools.mPresenter = getPresenter();

        mDragOps = (DragOpsPanel) findViewById(R.id.kurwa_drag_ops);
        mDragOps.mPresenter = mPresenter;
        mOpsTip = (TextView) findViewById(R.id.kurwa_ops_tip);
        // An empty or null tip key hides the tip; a key other than rotate, scale or move leaves
        // the tip visible but empty.
        mPresenter.mTipLiveData.observe(this, s -> {
            if (TextUtils.isEmpty(s)) {
                mOpsTip.setVisibility(View.GONE);
            } else {
                mOpsTip.setVisibility(View.VISIBLE);
                String tip = "";
                switch (s) {
                    case "rotate": tip = getString(R.string.rotate); break;
                    case "scale": tip = getString(R.string.scale); break;
                    case "move": tip = getString(R.string.move); break;
                }
                mOpsTip.setText(tip);
            }
        });

        mSimpleHint = (SimpleHint)findViewById(R.id.kurwa_tip);

        mListener = new GlobalLayoutListener();

        // Mode setup needs view dimensions, which onCreate does not have yet, so it waits for the
        // first global layout.
        scheduleUpdateControls();

        mPd = new ProgressDialog(this);

        if (PrefUtils.times("vectorcrop_tip", 1)) {
            mSimpleHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * SEGMENT starts with apply disabled until a cut succeeds. FREECUT leaves the apply button to
     * the freehand result observer set up in the layout listener. After the visibility changes the
     * mode-aware panels get the mode and everything is refreshed.
     */
    private void setupWidgets() {
        mRetakeCut.setVisibility(View.GONE);
        switch (mPresenter.mMode) {
            case CURVE:
                mDoCut.setVisibility(View.GONE);
                mDragOps.setVisibility(View.VISIBLE);
                UIUtils.setButtonEnabled(mApplyButton, true);
                break;
            case SEGMENT:
                mDoCut.setVisibility(View.VISIBLE);
                UIUtils.setButtonEnabled(mApplyButton, false);
                mDragOps.setVisibility(View.GONE);
                break;
            case FREECUT:
                mDoCut.setVisibility(View.GONE);
                mDragOps.setVisibility(View.GONE);
                break;
        }
        mPointTools.setMode(mPresenter.mMode);
        mShapeTools.setMode(mPresenter.mMode);
        updateWidgets();
    }

    private Bitmap getSrcImage() {
        return mPresenter.mCutoutPresenter.mSourceImage;
    }

    private Bitmap debugFromAssets() {
        try {
            return BitmapFactory.decodeStream(StaticContextHolder.mCtx.getAssets().open("ap.jpg"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Does nothing until a result curve exists. With controls visible the curve is stroked only;
     * with them hidden it also gets a fill. It casts the current tool to BezierTool, so it must
     * only run while that tool is active.
     */
    private void toggleControls(boolean visible) {
        Log.e(TAG, "toggleControls: " + visible);
        BezierCurve bc = mPresenter.mCutoutPresenter.mResultCurve;
        if (bc == null) {
            return;
        }
        BezierTool t = (BezierTool) ToolsManager.getCurrentTool();
        t.mDrawControls = visible;
        bc.mStrokeColor = Color.parseColor("#89CFF0");
        if (t.mDrawControls) {
            bc.mFillColor = Color.TRANSPARENT;
            bc.mStrokeWidth = 5;
        } else {
            bc.mFillColor = Color.parseColor("#6689CFF0");
            bc.mStrokeWidth = 5;
        }
        redraw();

    }

    /**
     * The listener removes itself on its first call, so the layout setup runs once.
     */
    private void scheduleUpdateControls() {
        View content = findViewById(android.R.id.content);
        ViewTreeObserver vto = content.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(mListener);
        }
    }

    /**
     * If the Bezier tool has no command, this returns without setting a result and the activity
     * stays open.
     */
    private void returnSVG() {
        SceneConnection.instance().analytics.event("svg_success");
        BezierCommand bt = ToolsManager.getTool(ToolsManager.TOOL.BEZIER).mCommand;
        if (bt == null) {
            return;
        }
        String svg = mPresenter.curveToSVG(bt.mCurve);

        Intent intent = new Intent();
        intent.putExtra(EXTRA_SVG, svg);
        intent.putExtra("srcX", mSrcX);
        intent.putExtra("srcY", mSrcY);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * cutByCurve and the temporary save both run on the io scheduler, and the saved string comes
     * back under the extra crop. Cancelling the dialog finishes the activity. On error the dialog
     * closes and the user stays on the screen.
     */
    private void returnCroppedBitmap() {
        mPd.setMessage(getString(R.string.preparing));
        mPd.setCanceledOnTouchOutside(false);
        mPd.setOnCancelListener(dialogInterface -> finish());
        mPd.show();

        Disposable disposable = Single.fromCallable(() -> {
            return mPresenter.mCutoutPresenter.cutByCurve(getSrcImage());
        })
                .subscribeOn(Schedulers.io())
                .map(cutted -> BitmapUtils.tempSave(cutted.mBm, "cropres"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(string -> {
                    redraw();
                    mPd.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("crop", string);
                    setResult(RESULT_OK, intent);
                    SceneConnection.instance().analytics.event("vcrop_success");
                    finish();

                }, throwable -> {
                    UIUtils.unknownError();
                    Log.e(TAG, "?", throwable);
                    mPd.dismiss();
                });
        mDisposables.add(disposable);
    }

    /**
     * The point editor and simplify controls act on a cut result, so they are hidden while the
     * user draws a new cut line.
     */
    private void resetLineCutMode() {
        BezierTool bt = (BezierTool) ToolsManager.getCurrentTool();
        bt.mDrawControls = true;
        mPresenter.mShowPointsLiveData.postValue(true);
        mPresenter.mCutoutPresenter.showCutLine();
        mShapeTools.mPointsEditor.setVisibility(View.GONE);
        mShapeTools.mSimplify.setVisibility(View.GONE);
        updateWidgets();
    }

    /**
     * On success the result curve switches to the edit look, apply is enabled and retake replaces
     * the cut button. A RateLimitException gets its own message and event, and any other error a
     * generic one; in both cases the cut button stays, so the user can try again.
     */
    private void cutByUserLine() {
        mPd.setMessage(getString(R.string.cutting_segment_msg));
        mPd.setCanceledOnTouchOutside(false);
        mPd.setOnCancelListener(dialogInterface -> finish());
        mPd.show();

        Disposable disposable = mPresenter.mCutoutPresenter.doCut(getSrcImage())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    toggleControls(true);

                    // While PrefUtils.times allows it for sam_flash with limit 2 the points blink.
                    // Otherwise they are hidden, and the show-points observer switches the curve
                    // to the preview look.
                    if (PrefUtils.times("sam_flash", 2)) {
                        flashControlPoint();
                    } else {
                        mPresenter.mShowPointsLiveData.postValue(false);
                    }

                    mPd.dismiss();
                    UIUtils.setButtonEnabled(mApplyButton, true);
                    mRetakeCut.setVisibility(View.VISIBLE);
                    mDoCut.setVisibility(View.GONE);
                    mShapeTools.mPointsEditor.setVisibility(View.VISIBLE);
                    mShapeTools.mSimplify.setVisibility(View.VISIBLE);
                    SceneConnection.instance().analytics.event("sam_success");
                }, throwable -> {
                    if (throwable instanceof Samcut.RateLimitException) {
                        UIUtils.niceToast(R.string.too_many_attempts, UIUtils.TOAST_KIND.ERROR);
                        SceneConnection.instance().analytics.event("sam_429");
                    } else {
                        SceneConnection.instance().analytics.event("sam_error");
                        UIUtils.unknownError();
                    }
                    Log.e(TAG, "?", throwable);
                    mPd.dismiss();
                });
        mDisposables.add(disposable);
    }

    /**
     * Toggles the show-points value five times, first after 300 ms and then every 150 ms. An odd
     * count leaves it opposite to where it started: true goes false, true, false, true, false.
     * postValue is used because the ticks arrive off the main thread.
     */
    private void flashControlPoint() {
        Observable.interval(300, 150, TimeUnit.MILLISECONDS)
                .take(5)
                .subscribeOn(Schedulers.computation())
                .subscribe(tick -> {
                    Boolean b = mPresenter.mShowPointsLiveData.getValue();
                    if (b == null) {
                        b = false;
                    }
                    mPresenter.mShowPointsLiveData.postValue(!b);
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.kurwa_apply) {
            // SEGMENT and FREECUT both return a cropped bitmap; only CURVE returns SVG.
            if (mPresenter.mMode == KurwaPresenter.MODE.SEGMENT || mPresenter.mMode == KurwaPresenter.MODE.FREECUT) {
                returnCroppedBitmap();
            } else {
                returnSVG();
            }
        }
    }

    @Override
    public void redraw() {
        mKurwaView.redraw();
    }

    @Override
    public void updateWidgets() {
        mShapeTools.updateWidgets();
        mColorsPanel.updateWidgets();
        mPointTools.updateWidgets();
        redraw();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so bus events reach the activity only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        mPd.dismiss();

        mDisposables.clear();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Color and curve property events from the bus are handed to the presenter on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ColorEvent event){
        getPresenter().onColorChanged(event.color);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnCurvePropsChanged event){
        getPresenter().onCurvePropsChanged(event.strokeWidth, event.fillColor, event.strokeColor);
    }

    /**
     * The event carries no data; receiving it refreshes all panels and redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateWidgetsEvent event){
        updateWidgets();
    }

    private KurwaPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * The presenter may consume back first; if it does, the panels are refreshed to match its new
     * state, and otherwise the activity closes as usual.
     */
    @Override
    public void onBackPressed() {
        boolean handled = mPresenter.onNavigateBack();
        if (!handled) {
            super.onBackPressed();
        } else {
            updateWidgets();
        }
    }

    /**
     * Picks the mode in this order: SVG extra, then segment extra, otherwise freehand. Each branch
     * selects its tool before setupWidgets runs at the end.
     */
    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            View content = findViewById(android.R.id.content);
            content.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // now actually have dimensions
            mKurwaView.updateViewportProps(1f);
            resetTools();

            if (getIntent().hasExtra(EXTRA_SVG)) {
                mPresenter.mMode = KurwaPresenter.MODE.CURVE;
                ToolsManager.setTool(ToolsManager.TOOL.BEZIER);
                BezierTool bt = (BezierTool) ToolsManager.getCurrentTool();
                bt.mDrawControls = true;
                bt.mLargeControls = false;

                mSrcX = getIntent().getFloatExtra("srcX", 0);
                mSrcY = getIntent().getFloatExtra("srcY", 0);

                String svg = getIntent().getStringExtra(EXTRA_SVG);

                try {
                    // Only the first parsed command is used, and it must be a PathCommand. A parse
                    // failure or a command of another type lands in the catch, which shows an
                    // error and finishes.
                    PathCommand pc = (PathCommand) SVGHelper.readCommandsFromString(svg).mList.getFirst();
                    BezierCommand bezierCommand = new BezierCommand(pc.mBezierCurve);
                    bezierCommand.mCurve.updatePath(true);

                    // returnSVG later reads the curve back from this command in the Bezier tool.
                    ToolsManager.setBezierTool().setCommand(bezierCommand);

                } catch (Exception e) {
                    e.printStackTrace();
                    UIUtils.unknownError();
                    finish();
                }

            } else if (getIntent().hasExtra(EXTRA_SEGMENT_BM)) {
                mPresenter.mMode = KurwaPresenter.MODE.SEGMENT;

                ToolsManager.setTool(ToolsManager.TOOL.BEZIER);
                BezierTool bt = (BezierTool) ToolsManager.getCurrentTool();
                bt.mDrawControls = true;
                bt.mLargeControls = true;

                // Points start visible and controls large while the user draws the cut line.
                mPresenter.mShowPointsLiveData.postValue(true);
                mPresenter.mCutoutPresenter.showCutLine();

                // Without a handed-over bitmap the screen cannot work, so it closes.
                if (PassBitmapHolder.bitmap == null) {
                    UIUtils.unknownError();
                    finish();
                    return;
                }
                mPresenter.mCutoutPresenter.mSourceImage = PassBitmapHolder.bitmap;
                adjustScale();
                // The holder is cleared in SEGMENT mode once the presenter has the bitmap; the
                // FREECUT branch leaves it set.
                PassBitmapHolder.bitmap = null;
                // From here on each change of the show-points value switches the result curve
                // between the edit and preview looks.
                mPresenter.mShowPointsLiveData.observe(KurwaActivity.this, clean -> toggleControls(clean));

                if (PrefUtils.times("sam_tip", 2)) {
                    UIUtils.longToast(R.string.kurwa_crop_help);
                }
            } else {
                if (PassBitmapHolder.bitmap == null) {
                    UIUtils.unknownError();
                    finish();
                    return;
                }

                mPresenter.mCutoutPresenter.mSourceImage = PassBitmapHolder.bitmap;
                adjustScale();
                mPresenter.mMode = KurwaPresenter.MODE.FREECUT;
                ToolsManager.setTool(ToolsManager.TOOL.FREEHAND);

                // Apply, drag operations, simplify and the point editor follow whether the
                // freehand drawing has content.
                mPresenter.mFreehandResultLivedata.observe(KurwaActivity.this, hasContent -> {
                    UIUtils.setButtonEnabled(mApplyButton, hasContent);
                    mDragOps.setVisibility(hasContent ? View.VISIBLE : View.GONE);
                    mShapeTools.mSimplify.setVisibility(hasContent ? View.VISIBLE : View.GONE);
                    mShapeTools.mPointsEditor.setVisibility(hasContent ? View.VISIBLE : View.GONE);
                });
            }

            setupWidgets();
        }

        /**
         * Only shrinks: with screen height 2000 and an image 1000 high at scale 3, 3000 > 2000, so
         * the scale is multiplied by 2000/3000 and becomes 2. An image already within the screen
         * keeps its scale.
         */
        private void adjustScale() {
            PictureMove pm = mPresenter.mNavigablePresenter.mPictureMove;
            Bitmap bm = mPresenter.mCutoutPresenter.mSourceImage;
            int maxHeight = (int) (1f * (ScrProps.screenHeight));

            if (pm.scale * bm.getHeight() > maxHeight) {
                float scale = maxHeight / (pm.scale * bm.getHeight());
                pm.scale *= scale;
            }
        }

    }

    /**
     * Marker type with no fields; posting an instance triggers updateWidgets through the bus.
     */
    public static class UpdateWidgetsEvent {};
}

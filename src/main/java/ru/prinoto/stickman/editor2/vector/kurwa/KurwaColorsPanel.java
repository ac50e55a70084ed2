/*
 * Provides the editor's opacity and stroke-width sliders for the fill or stroke box chosen in the
 * presenter. A user drag posts an OnCurvePropsChanged event built from the presenter's current
 * curve, edited only when a BezierCommand is selected. updateWidgets works the other way, loading
 * the selected curve's width and opacity into the sliders and posting its pure color as a
 * PaletteEvent. The panel subscribes to EventBus only while attached, and opens the color picker
 * dialog when a ShowColorPickerEvent arrives.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.lansatro.fingerpaint.R;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.events.PaletteEvent;
import ru.prinoto.stickman.editor2.holocolorpicker.PaletteFragment;
import ru.prinoto.stickman.editor2.holocolorpicker.PickerFragment;
import ru.prinoto.stickman.editor2.tools.BezierTool;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.tools.shapes.BezierCurve;
import ru.prinoto.stickman.editor2.vector.kurwa.events.OnCurvePropsChanged;

public class KurwaColorsPanel extends FrameLayout {

    private SeekBar mSeekOpacity;
    private SeekBar mSeekWidth;

    /**
     * Set from outside this class; updateWidgets returns early while it is null, but the seek
     * listener dereferences it without a check, so it must be assigned before the user can drag a
     * slider.
     */
    KurwaPresenter mPresenter;

    public KurwaColorsPanel(Context context) {
        super(context);
        initView();
    }

    public KurwaColorsPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // setProgress calls made by updateWidgets also reach this method with fromUser false;
            // returning here keeps them from posting events.
            if (!b) {
                return;
            }
            // The copy starts from the presenter's current curve, so with no selected command the
            // unchanged properties are still posted.
            OnCurvePropsChanged copy = from(mPresenter.getCurrentCurve());
            final BezierCommand selected = selected();
            if (selected != null) {
                if (seekBar.getId() == R.id.seek_stroke_width) {
                    // Progress maps linearly onto 0 to 50; with a max of 100, progress 20 gives 50
                    // * 20 / 100 = 10.0f.
                    copy.strokeWidth = 50.0f * i / mSeekWidth.getMax();
                } else if (seekBar.getId() == R.id.seek_opacity) {
                    if (mPresenter.mToolsState == KurwaPresenter.ACTIVE_BOX.FILL) {
                        // Progress is used directly as the alpha byte;
                        // ColorUtils.setAlphaComponent rejects values outside 0 to 255, so the
                        // opacity bar's max must not exceed 255.
                        copy.fillColor = ColorUtils.setAlphaComponent(copy.fillColor, i);
                    } else {
                        copy.strokeColor = ColorUtils.setAlphaComponent(copy.strokeColor, i);
                    }
                }
            }
            EventBus.getDefault().post(copy);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Runs once at the start of each drag, before the onProgressChanged calls that drag
            // produces.
            mPresenter.commitUndo();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.seek_stroke_width) {
                // The progress becomes the default width for new curves, scaled like the width
                // posted in onProgressChanged.
                BezierTool.DEFAULT_STROKE_WIDTH = 50.0f * seekBar.getProgress() / seekBar.getMax();
            } else if (seekBar.getId() == R.id.seek_opacity) {
            }
        }
    };

    /**
     * Copies only width, fill color and stroke color into a fresh event, so edits to the copy
     * leave the curve's own fields untouched.
     */
    private OnCurvePropsChanged from(@Nonnull BezierCurve curve) {
        OnCurvePropsChanged copy = new OnCurvePropsChanged();
        copy.strokeWidth = curve.mStrokeWidth;
        copy.fillColor = curve.mFillColor;
        copy.strokeColor = curve.mStrokeColor;
        return copy;
    }

    private BezierCommand selected() {
        return ToolsManager.selectedBC();
    }

    private void initView() {
        // Both constructors end here; the inflated layout must contain both seek bar ids or the
        // listener loop below gets null views.
        inflate(getContext(), R.layout.kurwa_color_panel, this);
        mSeekOpacity = (SeekBar)findViewById(R.id.seek_opacity);
        mSeekWidth = (SeekBar)findViewById(R.id.seek_stroke_width);

        for (SeekBar seekBar : new SeekBar[] {mSeekOpacity, mSeekWidth}) {
            seekBar.setOnSeekBarChangeListener(mSeekBarListener);
        }
    }

    public void updateWidgets() {
        if (mPresenter == null) {
            return;
        }

        // The panel is shown only while the fill or stroke box is active; any other state hides it
        // entirely.
        if (!(mPresenter.mToolsState == KurwaPresenter.ACTIVE_BOX.FILL
                || mPresenter.mToolsState == KurwaPresenter.ACTIVE_BOX.STROKE)) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        // Width applies only to strokes, so its bar is hidden in FILL mode while opacity stays
        // visible.
        mSeekWidth.setVisibility(mPresenter.mToolsState == KurwaPresenter.ACTIVE_BOX.STROKE ? VISIBLE : GONE);

        if (selected() != null) {
            BezierCurve selectedCurve = selected().mCurve;
            float strokeWidth = selectedCurve.mStrokeWidth;
            int maxValue = mSeekWidth.getMax();
            // Inverse of the listener's mapping, clamped to the bar's max: with a max of 100,
            // width 10 gives progress 20, and width 60 gives 120, which is clamped to 100.
            strokeWidth = Math.round(strokeWidth * maxValue / 50.0f);
            mSeekWidth.setProgress(Math.min(maxValue, (int)strokeWidth));
            mSeekOpacity.setProgress(mPresenter.mToolsState == KurwaPresenter.ACTIVE_BOX.FILL ?
                    selectedCurve.getFillOpacity() : selectedCurve.getStrokeOpacity());

            // The color's pure variant for the active box is posted, and opacity is carried
            // separately by the opacity bar.
            PaletteEvent e2 = new PaletteEvent(mPresenter.mToolsState == KurwaPresenter.ACTIVE_BOX.FILL ?
                    selectedCurve.getFillPureColor() : selectedCurve.getStrokePureColor());
            EventBus.getDefault().post(e2);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach ties the subscription to window attachment;
        // widgets are refreshed right after registering.
        EventBus.getDefault().register(this);
        updateWidgets();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PaletteFragment.ShowColorPickerEvent shpce) {
        // The cast requires the view's context to be a FragmentActivity, or a ClassCastException
        // is thrown.
        FragmentActivity activity = (FragmentActivity) getContext();
        PickerFragment fragment = new PickerFragment();
        // The tag check keeps repeated events from stacking a second picker dialog while one is
        // already shown.
        if (activity.getSupportFragmentManager().findFragmentByTag("color_picker") == null) {
            fragment.show(activity.getSupportFragmentManager(), "color_picker");
        }
    }
}

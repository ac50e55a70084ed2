/*
 * Brush settings panel for StickmanEditor that edits a shared Paint in place through size and
 * opacity seek bars, a color selector and a brush type picker. The host calls setPaint, which
 * fills the controls from the Paint and only then attaches the listeners. Each change writes
 * straight into the Paint and redraws the preview, while brush type changes go to the activity and
 * its editor. Tapping the preview asks the activity to hide the panel.
 */
package ru.prinoto.stickman.editor;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansatro.animation.R;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import ru.prinoto.stickman.editor.widget.BrushPreview;
import ru.prinoto.stickman.editor.widget.BrushTypePicker;
import ru.prinoto.stickman.editor.widget.ColorSelector;

public class BrushFragment extends RoboFragment implements SeekBar.OnSeekBarChangeListener, ColorSelector.OnColorSelectedListener, BrushTypePicker.OnBrushTypeChangedListener {

    /**
     * Stroke width range: the size bar runs from 0 to MAX_SIZE - MIN_SIZE and is offset by
     * MIN_SIZE, so progress 0 means width 2 and progress 60 means width 62.
     */
    private static final int MAX_SIZE = 62;
    private static final int MIN_SIZE = 2;

    @InjectView(R.id.brush_size_seeker)
    private SeekBar mSizeSeeker;

    @InjectView(R.id.brush_opacity_seeker)
    private SeekBar mOpacitySeeker;

    @InjectView(R.id.brush_preview)
    private BrushPreview mBrushPreview;

    @InjectView(R.id.brush_color_selector)
    private ColorSelector mColorSelector;

    @InjectView(R.id.brush_type_picker)
    private BrushTypePicker mBrushType;

    @InjectView(R.id.col_sel_capt)
    private TextView mColCaption;

    private Paint mPaint;

    private boolean mEraserMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_lay_brush, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping the preview closes the embedded panel through the host activity, which must be a
        // StickmanEditor.
        mBrushPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((StickmanEditor) getActivity()).toggleEmbeddedBrushFragment(false);
            }
        });
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction().hide(this).commit();
        super.onInflate(activity, attrs, savedInstanceState);
    }

    /**
     * This method should be invoked right after constructing the Fragment,
     * otherwise the old Paint will persist
     */
    public void setPaint(Paint p) {
        mPaint = p;
        update();
        setListeners();
    }

    /**
     * Copies the Paint's width and alpha and the editor's current brush into the controls. The
     * width is truncated to int and shifted by MIN_SIZE, so width 10.5 gives progress 8. The size
     * bar is disabled for brushes that have no size.
     */
    public void update() {
        mBrushPreview.setPaint(mPaint);

        int strWidth = (int) mPaint.getStrokeWidth();
        mSizeSeeker.setProgress(strWidth - MIN_SIZE);
        mOpacitySeeker.setProgress(mPaint.getAlpha());

        String brush = ((StickmanEditor) getActivity()).mEditor.getBrush();
        mSizeSeeker.setEnabled(BrushTypePicker.hasBrushSize(brush));
        mBrushType.setBrush(brush);
    }

    /**
     * Listeners are attached after update, so the values written by the first update do not flow
     * back into the Paint.
     */
    private void setListeners() {
        mSizeSeeker.setMax(MAX_SIZE - MIN_SIZE);
        mSizeSeeker.setOnSeekBarChangeListener(this);
        mOpacitySeeker.setOnSeekBarChangeListener(this);
        mBrushType.setOnBrushTypeChangedListener(this);
        mColorSelector.setOnColorChangedListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        switch ( seekBar.getId() ) {
        case R.id.brush_size_seeker:
            // Adds MIN_SIZE back to turn progress into a stroke width.
            mPaint.setStrokeWidth(progress + MIN_SIZE);
            mBrushPreview.invalidate();
            break;
        case R.id.brush_opacity_seeker:
            // Opacity progress is used directly as the Paint's alpha.
            mPaint.setAlpha(progress);
            mBrushPreview.invalidate();
            break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onColorChanged(int color) {
        // setColor also replaces alpha with the picked color's alpha, so the current alpha is
        // saved and restored to keep opacity apart from color.
        int alpha = mPaint.getAlpha();
        mPaint.setColor(color);
        mPaint.setAlpha(alpha);
        mBrushPreview.invalidate();
    }

    @Override
    public void onBrushChanged(String name) {
        // Only the brush named "erase" turns on eraser mode in the activity; any other name turns
        // it off.
        boolean eraser = "erase".equals(name);
        StickmanEditor se = ((StickmanEditor) getActivity());
        se.setEraserMode(eraser);
        se.mEditor.setBrush(name);
        mSizeSeeker.setEnabled(BrushTypePicker.hasBrushSize(name));
        mBrushType.select(name);
    }

    /**
     * Eraser mode hides the color caption and selector and selects the erase brush, while leaving
     * it selects "common" and shows them again. The size bar is enabled in both cases, without the
     * hasBrushSize check used elsewhere.
     */
    public void setEraserMode(boolean mode) {
        mEraserMode = mode;

        if ( mEraserMode ) {
            mColCaption.setVisibility(View.INVISIBLE);
            mColorSelector.setVisibility(View.INVISIBLE);
            mBrushType.select("erase");
        } else {
            mBrushType.select("common");
            mColorSelector.setVisibility(View.VISIBLE);
            mColCaption.setVisibility(View.VISIBLE);
        }

        mSizeSeeker.setEnabled(true);
    }


}

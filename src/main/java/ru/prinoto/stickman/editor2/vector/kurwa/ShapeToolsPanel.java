/*
 * A panel of shape-level buttons, inflated from a layout, wired to the KurwaPresenter held in
 * mPresenter. Each click calls one presenter action and then posts an UpdateWidgetsEvent on the
 * default EventBus so that listeners can refresh. updateWidgets shows the presenter's active tool
 * box as the activated state of the fill, stroke and points buttons. setMode hides those three
 * buttons in segment and free-cut modes.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lansatro.fingerpaint.R;

import org.greenrobot.eventbus.EventBus;

public class ShapeToolsPanel extends ConstraintLayout implements View.OnClickListener {

    Button mFillColor, mStrokeColor, mPointsEditor, mSimplify;
    private ImageButton mUndo;

    public KurwaPresenter mPresenter;

    public ShapeToolsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.kurwa_shape_ops, this);
        mFillColor = findViewById(R.id.kurwa_fill_color);
        mStrokeColor = findViewById(R.id.kurwa_stroke_color);
        mPointsEditor = findViewById(R.id.kurwa_points);
        mSimplify = findViewById(R.id.kurwa_simplify);
        mUndo = findViewById(R.id.kurwa_undo);

        mFillColor.setOnClickListener(this);
        mStrokeColor.setOnClickListener(this);
        mUndo.setOnClickListener(this);
        mPointsEditor.setOnClickListener(this);
        mSimplify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.kurwa_fill_color) {
            mPresenter.onFillClicked();
        } else if (v.getId() == R.id.kurwa_stroke_color) {
            mPresenter.onStrokeClicked();
        } else if (v.getId() == R.id.kurwa_points) {
            mPresenter.onPointsClicked();
        } else if (v.getId() == R.id.kurwa_simplify) {
            mPresenter.onSimplifyClicked();
        } else if (v.getId() == R.id.kurwa_undo) {
            mPresenter.onUndoRequested();
        }

        // Posted after every click, including one whose id matched none of the branches.
        EventBus.getDefault().post(new KurwaActivity.UpdateWidgetsEvent());
    }

    void updateWidgets() {
        KurwaPresenter.ACTIVE_BOX box = mPresenter.mToolsState;

        // Because box holds a single value, at most one of these three buttons is activated; undo
        // and simplify are never activated here.
        mFillColor.setActivated(box == KurwaPresenter.ACTIVE_BOX.FILL);
        mStrokeColor.setActivated(box == KurwaPresenter.ACTIVE_BOX.STROKE);
        mPointsEditor.setActivated(box == KurwaPresenter.ACTIVE_BOX.POINTS);
    }

    public void setMode(KurwaPresenter.MODE mode) {
        // Nothing in this class makes these buttons visible again, so a later call with another
        // mode leaves them hidden.
        if (mode == KurwaPresenter.MODE.SEGMENT || mode == KurwaPresenter.MODE.FREECUT) {
            mFillColor.setVisibility(View.GONE);
            mStrokeColor.setVisibility(View.GONE);
            mPointsEditor.setVisibility(View.GONE);
        }
    }
}

/*
 * A strip of point-editing buttons, inflated from a layout, whose clicks go to the KurwaPresenter
 * stored in mPresenter. onClick maps each button id to one presenter action. updateWidgets reads
 * the presenter's tool state and point selection to show or hide the whole strip and to enable its
 * buttons. mPresenter must be assigned before any click or updateWidgets call, since both
 * dereference it.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.lansatro.commons.utils.UIUtils;
import com.lansatro.fingerpaint.R;

import javax.annotation.Nullable;

public class PointTools extends FrameLayout implements View.OnClickListener {

    private ImageButton mNext, mPrevious, mDelete;
    private Button mBreak, mSmooth;

    KurwaPresenter mPresenter;

    public PointTools(Context context) {
        super(context);
        initView();
    }

    public PointTools(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors call this; the child views exist only after the inflate, so the
     * findViewById lookups must come after it.
     */
    private void initView() {
        inflate(getContext(), R.layout.point_tools, this);

        mNext = findViewById(R.id.point_next);
        mPrevious = findViewById(R.id.point_prev);
        mDelete = findViewById(R.id.point_del);
        mBreak = findViewById(R.id.point_break);
        mSmooth = findViewById(R.id.point_smooth);

        mNext.setOnClickListener(this);
        mPrevious.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mBreak.setOnClickListener(this);
        mSmooth.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.point_next) {
            mPresenter.selectNextPoint();
        } else if (v.getId() == R.id.point_prev) {
            mPresenter.selectPrevPoint();
        } else if (v.getId() == R.id.point_break) {
            mPresenter.breakPoint();
        } else if (v.getId() == R.id.point_del) {
            mPresenter.deletePoint();
        } else if (v.getId() == R.id.point_smooth) {
            mPresenter.smoothPoint();
        }
    }

    /**
     * Hides the strip unless the presenter's active box is POINTS, and returns early so the
     * current curve is not queried while hidden.
     */
    public void updateWidgets() {
        if (mPresenter.mToolsState != KurwaPresenter.ACTIVE_BOX.POINTS) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        boolean pointSelected = mPresenter.hasSelectedPoint();

        // Break needs a selected point on a closed curve; delete needs at least three points, so
        // deleting never leaves a curve with fewer than two.
        UIUtils.setButtonEnabled(mBreak, pointSelected && mPresenter.getCurrentCurve().isClosed());
        UIUtils.setButtonEnabled(mSmooth, pointSelected);
        UIUtils.setButtonEnabled(mDelete, pointSelected && mPresenter.getCurrentCurve().pointsCount() >= 3);
    }

    /**
     * The mode argument is not read; the break button is always made invisible, while
     * updateWidgets still sets its enabled state.
     */
    public void setMode(KurwaPresenter.MODE mode) {
        mBreak.setVisibility(View.INVISIBLE);
    }
}

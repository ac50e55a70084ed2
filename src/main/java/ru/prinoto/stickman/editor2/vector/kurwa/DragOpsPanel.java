/*
 * Shows three image buttons that report press and release to a KurwaPresenter: pressing one starts
 * a scale, move or rotate hold, and releasing any of them ends it. mPresenter must be set before
 * the first touch.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lansatro.fingerpaint.R;

public class DragOpsPanel extends FrameLayout {

    private ImageView mScale, mTransform, mRotate;

    KurwaPresenter mPresenter;

    public DragOpsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.kurwa_drag_ops, this);

        mScale = (ImageView) findViewById(R.id.kurwa_scale);
        mTransform = (ImageView) findViewById(R.id.kurwa_transform);
        mRotate = (ImageView) findViewById(R.id.kurwa_rotate);

        // One listener serves all three buttons and picks the option by view id; only ACTION_DOWN
        // and ACTION_UP are acted on.
        OnTouchListener tl = (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.kurwa_scale) {
                    mPresenter.onOpButtonPressed(KurwaPresenter.HOLD_OPTION.SCALE);
                } else if (v.getId() == R.id.kurwa_transform) {
                    mPresenter.onOpButtonPressed(KurwaPresenter.HOLD_OPTION.MOVE);
                } else if (v.getId() == R.id.kurwa_rotate) {
                    mPresenter.onOpButtonPressed(KurwaPresenter.HOLD_OPTION.ROTATE);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // The release carries no option, whichever button it came from.
                mPresenter.onOpButtonReleased();
            }

            // Returning true consumes the DOWN event, which keeps the later events of the gesture,
            // including UP, coming to this listener.
            return true;
        };

        mScale.setOnTouchListener(tl);
        mTransform.setOnTouchListener(tl);
        mRotate.setOnTouchListener(tl);
    }
}

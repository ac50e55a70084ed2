/*
 * Runs a guided first-use tutorial on top of the main editor screen. start() locks the drawer,
 * hides the frame strip, controls, chunks widget and fragment container, turns off handlers and
 * scene movement, and subscribes this object to EventBus. Each BoneMovedEvent then advances a move
 * counter that brings the frame strip back after enough moves. The editor calls onNextFrame() as
 * frames advance, and near the last frames the play button is revealed. finish() must follow
 * start() so the EventBus subscription is released.
 */
package ru.prinoto.stickman.features.editor.tutorials;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lansatro.animation2.R;
import com.lansatro.commons.utils.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.editor2.help.TipsList;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.units.Scene;

public class MainTutorial {

    private MainEditor mMainActivity;
    /**
     * Counts bone moves since the tutorial was created; it is checked with equality, so each step
     * fires once and moves after the sixth do nothing more.
     */
    private int mTutorialBonesMoved = 0;

    public MainTutorial(MainEditor mainActivity) {
        mMainActivity = mainActivity;
    }

    public static class BoneMovedEvent {}

    /**
     * On the 3rd move only a toast appears; on the 6th the frame strip becomes visible again and
     * hint 1001 is triggered.
     */
    private void onBoneMoved() {
        mTutorialBonesMoved++;
        if (mTutorialBonesMoved == 3) {
            UIUtils.niceToast(mMainActivity, mMainActivity.getString(R.string.move_me_more), Toast.LENGTH_SHORT, UIUtils.TOAST_KIND.INFO);
        } else if (mTutorialBonesMoved == 6) {
            mMainActivity.mFramesContainer.setVisibility(View.VISIBLE);
            mMainActivity.triggerHint(1001);
        }
    }

    /**
     * Must run once, before any BoneMovedEvent is expected, since the EventBus registration is the
     * last step.
     */
    public void start() {
        mMainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mMainActivity.mFramesContainer.setVisibility(View.GONE);
        mMainActivity.mControls.setVisibility(View.GONE);
        mMainActivity.mChunksWidget.flipVisibility(false);
        mMainActivity.mFragmentCont.setVisibility(View.GONE);

        StickmanView sw = mMainActivity.mStickmanView;
        // Disabling handlers and scene movements leaves bone dragging as the only interaction; the
        // viewport is updated and redrawn so the change shows at once.
        sw.mStickmanPresenter.getDrawingConfig().mUseHandlers = false;
        sw.mStickmanPresenter.navigablePresenter().mAllowSceneMovements = false;
        sw.updateViewportProps();
        sw.invalidate();
        UIUtils.niceToast(mMainActivity, mMainActivity.getString(R.string.move_me), Toast.LENGTH_LONG, UIUtils.TOAST_KIND.INFO);

        EventBus.getDefault().register(this);
    }

    /**
     * With 10 frames, the condition holds from index 7 on, provided TipsList still allows tip
     * 1002.
     */
    public void onNextFrame(Scene scene) {
        if (scene.getCurrentIndex() >= (scene.getFramesNumber() - 3) && TipsList.shouldShow(1002)) {
            // The handler is bound to the calling thread's looper, and the reveal runs one second
            // later.
            Handler h = new Handler();
            h.postDelayed(() -> {
                mMainActivity.triggerHint(1002);
                mMainActivity.mControls.setVisibility(View.VISIBLE);
                // Of the controls' children, only the play button is shown; the rest stay
                // INVISIBLE, so they keep their layout space.
                for (int i = 0; i < mMainActivity.mControls.getChildCount(); i++) {
                    View v = mMainActivity.mControls.getChildAt(i);
                    v.setVisibility(v.getId() == R.id.main_btn_play ? View.VISIBLE : View.INVISIBLE);
                }
            }, 1000);
        }
    }

    public void finish() {
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BoneMovedEvent bme) {
        onBoneMoved();
    }
}

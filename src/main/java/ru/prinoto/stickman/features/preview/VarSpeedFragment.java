/*
 * Provides the screen for editing a scene's variable speed curve and previewing the result. It
 * binds a preview widget, a speed curve view, a seek bar and Play, Apply and Undo buttons, and
 * sends their events to a VarSpeedPresenter, which answers through IVarSpeedView. The presenter
 * must be set, through getInstance, before onViewCreated runs, because that method reads the scene
 * and the stickman presenter from it. The fragment is attached to the presenter in onStart and
 * detached in onStop, so presenter callbacks reach it only while it is started. Moving the curve
 * swaps Play for Apply, and Apply regenerates the movie, which the presenter then plays.
 */
package ru.prinoto.stickman.features.preview;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.lansatro.animation2.R;
import com.lansatro.animation2.databinding.VarspeedCompoundBinding;
import com.lansatro.commons.utils.UIUtils;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.features.effects.varspeed.VariableSpeedView;
import ru.prinoto.stickman.units.SceneUndoManager;

public class VarSpeedFragment extends Fragment implements View.OnClickListener, IVarSpeedView {

    /**
     * These widgets are set from the view binding in onCreateView and stay null until it runs.
     */
    public StickmanView mPreviewWidget;
    public VariableSpeedView mVarSpeedView;
    public Button mVSPlay;
    public Button mVSApply;
    public Button mUndoBtn;
    public Button mProgress;

    public SeekBar mSeekBar;

    private VarSpeedPresenter mPresenter;

    /**
     * Creates the fragment with its presenter already set, which onViewCreated relies on.
     */
    public static VarSpeedFragment getInstance(VarSpeedPresenter presenter) {
        VarSpeedFragment fragment = new VarSpeedFragment();
        fragment.setPresenter(presenter);
        return fragment;
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VarspeedCompoundBinding binding = VarspeedCompoundBinding.inflate(inflater);

        mPreviewWidget = binding.varspeedPreview;
        mSeekBar = binding.varspeedSeekbar;
        mVarSpeedView = binding.varspeedView;
        mVSPlay = binding.varspeedPlay;
        mVSApply = binding.varspeedApply;
        mUndoBtn = binding.varspeedUndo;
        mProgress = binding.varspeedProgress;

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        mVSPlay.setOnClickListener(this);
        mVSApply.setOnClickListener(this);
        mUndoBtn.setOnClickListener(this);

        // The curve view edits the presenter's scene.
        mVarSpeedView.setScene(mPresenter.scene());

        // The curve view reports changes through this Handler. Each move hides Play, shows Apply
        // and has the presenter record a speed undo point. Returning true marks the message as
        // handled.
        mVarSpeedView.onCurveChangedHandler = new Handler(msg -> {
            mVSPlay.setVisibility(View.GONE);
            mVSApply.setVisibility(View.VISIBLE);
            mPresenter.onSpeedModifierMoved();
            return true;
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. setProgress calls from showPlaybackProgress also
                // arrive here, with fromUser false, and are ignored.
                if (fromUser) {
                    mPresenter.onSetPlaybackProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar stops playback without the end flag before any seek takes
                // place.
                mPresenter.onStopPlaybackRequested(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final SVPresenter presenter = mPresenter.stickmanPresenter();
        // The drawing config is marked as a preview before the widget is bound to the presenter.
        presenter.getDrawingConfig().mIsPreview = true;
        mPreviewWidget.setupPresenter(presenter);
        // Viewport properties are updated once after the first layout, when the widget has its
        // size.
        scheduleUpdateControls(new OnLayoutListener());

        updateWidgets();

        // The screen starts in the generating state: progress is shown, the curve is hidden and
        // the buttons are gone until showGeneratedFinished.
        showGeneratingStarted();

    }

    /**
     * Registers the listener only on a live observer, because adding a listener to a dead one
     * throws.
     */
    private void scheduleUpdateControls(ViewTreeObserver.OnGlobalLayoutListener l) {
        ViewTreeObserver vto = requireView().getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(l);
        }
    }

    private class OnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // The observer is fetched again at callback time, since a view's observer can be
            // replaced after it attaches. Removing the listener keeps this a one-shot update.
            final ViewTreeObserver vto = requireView().getViewTreeObserver();
            vto.removeOnGlobalLayoutListener(this);
            mPreviewWidget.updateViewportProps();
        }
    }

    @Override
    public void updateWidgets() {
        // Undo is enabled only when the scene's undo manager holds a speed-effects state to
        // restore.
        boolean undoEnabled = mPresenter.scene().getUndoManager().hasToRestore(SceneUndoManager.WHAT.SPEED_EFFECTS);
        UIUtils.setButtonEnabled(mUndoBtn, undoEnabled);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching here and detaching in onStop ties the presenter's subscriptions to the started
        // state.
        mPresenter.onAttachView(this, mPreviewWidget);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.onDetachView();
    }

    @Override
    public void onClick(View src) {
        switch (src.getId()) {
            case R.id.varspeed_play: {
                mPresenter.startPlaying();
                break;
            }
            case R.id.varspeed_apply: {
                mPresenter.onApplyClicked();
                break;
            }
            case R.id.varspeed_undo: {
                mPresenter.onUndoClicked();
                // The restored speeds are shown, to be applied to the movie as an edit is.
                mVarSpeedView.updateBarsAndCurve();
                mVSPlay.setVisibility(View.GONE);
                mVSApply.setVisibility(View.VISIBLE);
                updateWidgets();
                break;
            }
        }
    }

    @Override
    public void showGeneratingProgress(int progress) {
        // The label is the preparing string, a space, the number and a percent sign.
        mProgress.setText(getString(R.string.preparing) + " " + progress + "%");
    }

    @Override
    public void showPlaybackProgress(float progress) {
        // Scales 0..1 onto the bar; 0.5 with a max of 100 gives 50. The call fires
        // onProgressChanged with fromUser false.
        mSeekBar.setProgress((int) (progress * mSeekBar.getMax()));
        redraw();
    }

    @Override
    public void showPlaybackStopped(boolean isEnd) {
        // The visibility of Apply is left as it is.
        mVSPlay.setVisibility(View.VISIBLE);
        mUndoBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void showGeneratingStarted() {
        mProgress.setVisibility(View.VISIBLE);
        mVarSpeedView.setVisibility(View.INVISIBLE);
        mVSApply.setVisibility(View.GONE);
        mVSPlay.setVisibility(View.GONE);
        mUndoBtn.setVisibility(View.GONE);
    }

    @Override
    public void showPlayingStarted() {
        mVSApply.setVisibility(View.GONE);
        mVSPlay.setVisibility(View.GONE);
        mUndoBtn.setVisibility(View.GONE);
    }

    @Override
    public void highlightFrame(int pos) {
        // Marks the curve's bar for the given origin frame index.
        mVarSpeedView.hlFrame(pos);
    }

    @Override
    public void showGeneratedFinished() {
        mProgress.setVisibility(View.GONE);
        mVarSpeedView.setVisibility(View.VISIBLE);
        mVSPlay.setVisibility(View.VISIBLE);
        mVSApply.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(VarSpeedPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void redraw() {
        mPreviewWidget.redraw();
    }

    @Override
    public void showError(Throwable fail) {
        // The throwable is not shown; a generic error toast appears instead.
        UIUtils.niceToast(getString(R.string.error_unknown), UIUtils.TOAST_KIND.ERROR);
    }

}

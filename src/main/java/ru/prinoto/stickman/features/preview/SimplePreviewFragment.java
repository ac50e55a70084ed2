/*
 * Shows a generated preview in a StickmanView with a timeline seek bar and a tap overlay, acting
 * as the display for SimplePreviewPresenter. The presenter must be supplied through getInstance or
 * setPresenter before the view is created; it is attached in onStart and detached in onStop.
 * During generation the overlay shows percent progress. Once generation finishes, a tap on the
 * widget or the overlay text starts playback. Playback progress moves the seek bar, and user drags
 * seek the presenter. Generation start, movie completion and natural end of playback are posted to
 * the default EventBus for the hosting activity.
 */
package ru.prinoto.stickman.features.preview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lansatro.animation2.R;
import com.lansatro.commons.utils.UIUtils;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.features.editor.widgets.StickmanView;
import ru.prinoto.stickman.features.editor.widgets.presenters.SVPresenter;
import ru.prinoto.stickman.features.preview.events.OnGeneratingStartedEvent;
import ru.prinoto.stickman.features.preview.events.OnMovieGeneratedEvent;
import ru.prinoto.stickman.features.preview.events.OnPlaybackFinishedNaturallyEvent;

public class SimplePreviewFragment extends Fragment implements ISimplePreviewView, View.OnClickListener {

    private static final String TAG = "SimplePreviewFragment";

    /**
     * Shared with subclasses and used by every listener here, so it must not be null once the view
     * is created.
     */
    protected SimplePreviewPresenter mPresenter;

    public StickmanView mPreviewWidget;
    public FrameLayout mOverlayCont;
    public TextView mTap;
    public SeekBar mSeekBar;

    public static SimplePreviewFragment getInstance(SimplePreviewPresenter presenter) {
        SimplePreviewFragment fragment = new SimplePreviewFragment();

        fragment.setPresenter(presenter);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the layout root's own layout params are ignored; the
        // fragment manager attaches the returned view to the container.
        View inflated = inflater.inflate(R.layout.simple_preview_fragment, null);

        mPreviewWidget = (StickmanView) inflated.findViewById(R.id.simple_preview_preview);
        mOverlayCont = (FrameLayout)inflated.findViewById(R.id.preview_overlay);
        mSeekBar = (SeekBar)inflated.findViewById(R.id.preview_timeline);

        return inflated;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Subclass hook: the returned overlay must contain a tap_replay TextView, otherwise mTap
        // is null and the next calls throw.
        ViewGroup wrappedOverlay = inflateOverlay();
        mOverlayCont.addView(wrappedOverlay);

        mTap = (TextView) wrappedOverlay.findViewById(R.id.tap_replay);
        mTap.setOnClickListener(this);


        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps setProgress calls from showPlaybackProgress from being
                // sent back to the presenter as seeks.
                if (fromUser) {
                    mPresenter.onSetPlaybackProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Lets the presenter react as soon as the user grabs the thumb, before any
                // progress changes arrive.
                mPresenter.onSeekingStarted();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SVPresenter pr = mPresenter.stickmanPresenter();
        mPreviewWidget.setupPresenter(pr);

        // The viewport update waits for the first layout pass, when the widget's size is known.
        scheduleUpdateControls(new OnLayoutListener());
    }

    private class OnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // The listener removes itself, so the viewport is updated only once per view creation.
            requireView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mPreviewWidget.updateViewportProps();
        }
    }

    private void scheduleUpdateControls(ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver observer = requireView().getViewTreeObserver();
        // An observer that is no longer alive throws on addOnGlobalLayoutListener, so the listener
        // is added only while the observer is alive.
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(listener);
        }
    }

    protected ViewGroup inflateOverlay() {
        return new Overlay(requireActivity());
    }

    @Override
    public void showGeneratingStarted() {
        showOverlay(true);
        mSeekBar.setVisibility(View.GONE);
        // Posted only after the overlay is shown and the timeline is hidden, so subscribers see a
        // screen in the generating state.
        EventBus.getDefault().post(new OnGeneratingStartedEvent());
    }

    @Override
    public void showPlayingStarted() {
        mSeekBar.setVisibility(View.VISIBLE);
        showOverlay(false);
    }

    @Override
    public void showGeneratedFinished() {
        mSeekBar.setVisibility(View.VISIBLE);
        mPreviewWidget.updateViewportProps();

        // From now on, a simple click on the preview widget starts playback, the same as tapping
        // the overlay text.
        mPreviewWidget.setOnSimpleClickListener(l -> mPresenter.startPlaying());
        mTap.setText(R.string.tap_to_replay);
        EventBus.getDefault().post(new OnMovieGeneratedEvent());
    }

    @Override
    public void showError(Throwable th) {
        UIUtils.niceToast(getString(R.string.error_unknown), UIUtils.TOAST_KIND.ERROR);
    }

    @Override
    public void setPresenter(SimplePreviewPresenter pr) {
        mPresenter = pr;
    }

    @Override
    public void showOverlay(boolean show) {
        mOverlayCont.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showGeneratingProgress(int p) {
        // Builds the label from the preparing string and the percent: p = 42 shows that text
        // followed by " 42%".
        mTap.setText(getString(R.string.preparing) + " " + p + "%");
    }

    @Override
    public void showPlaybackProgress(float progress) {
        // Progress is a fraction scaled to the seek bar's range: 0.5 with a max of 100 sets 50.
        mSeekBar.setProgress((int)(progress*mSeekBar.getMax()));
        redraw();
    }

    @Override
    public void showPlaybackStopped(boolean restoreControls) {
        // The overlay comes back only when the presenter asks for it; otherwise playback stops
        // with the controls left hidden.
        if (restoreControls) {
            showOverlay(true);
        }
    }

    @Override
    public void redraw() {
        mPreviewWidget.redraw();
    }

    @Override
    public void onPlaybackFinishedNaturally() {
        EventBus.getDefault().post(new OnPlaybackFinishedNaturallyEvent());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tap_replay) {
            mPresenter.startPlaying();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attached in onStart and detached in onStop, so the presenter only drives this view while
        // it is visible.
        mPresenter.onAttachView(this, mPreviewWidget);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.onDetachView();
    }

    /**
     * Empty here; the ads subclass overrides it to release its banner, and the activity calls it
     * from onDestroy.
     */
    @Override
    public void destroy() {

    }

    private static class Overlay extends FrameLayout {
        public Overlay(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Attaches preview_no_ads_container to this frame, which supplies the tap_replay text
            // the fragment looks up.
            View inflatedl = inflater.inflate(R.layout.preview_no_ads_container, this, true);
        }
    }
}

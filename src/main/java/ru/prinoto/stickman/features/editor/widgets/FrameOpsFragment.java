/*
 * A panel of frame-operation buttons for the editor: add and delete go to the hosting MainEditor,
 * while copy, paste and append-a-saved-scene work through the shared copy/paste buffer from
 * SceneManager. Every click refreshes the buttons' enabled state and then posts a redraw request
 * on EventBus. Paste and append both commit an undo snapshot of all frames first, so the change
 * can be undone. They then post FramesPastedEvent with a frame count. Scene selection arrives as
 * an EventBus event, so the fragment listens only between onStart and onStop.
 */
package ru.prinoto.stickman.features.editor.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lansatro.animation2.R;
import com.lansatro.animation2.databinding.FragLayFrameOpsBinding;
import com.lansatro.commons.utils.UIUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.CopyPasteBuffer;
import ru.prinoto.stickman.SceneLoader;
import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.editor.events.FramesPastedEvent;
import ru.prinoto.stickman.features.landing.SavedFragment;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneHelper;
import ru.prinoto.stickman.units.SceneUndoManager;
import ru.prinoto.stickman.units.SceneUtils;
import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.utils.Crash;
import ru.prinoto.stickman.utils.analytics2.Analytics2;

public class FrameOpsFragment extends Fragment implements View.OnClickListener, IUpdatable {

    public Button mAdd, mDelete, mCopy, mPaste, mPasteScene, mEpisodes;

    /**
     * Both this field and mScene are read once, when the fragment is constructed, so copy and
     * paste keep using that scene. updateUI instead asks the singleton again on every call.
     */
    private final CopyPasteBuffer mBuffer = SceneManager.getInstance().mCPBuffer;

    private final Scene mScene = SceneManager.getInstance().getCurrentScene();

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle saved) {
        FragLayFrameOpsBinding binding = FragLayFrameOpsBinding.inflate(li);
        View v = binding.getRoot();
        mAdd = binding.frameOpsAdd;
        mDelete = binding.frameOpsDel;
        mCopy = binding.frameOpsCopy;
        mPaste = binding.frameOpsPaste;
        mPasteScene = binding.frameOpsPasteScene;
        mEpisodes = binding.frameOpsEnforceChunks;

        // consume all touches so they don't reach the views below
        v.setOnTouchListener((v12, event) -> true);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        updateUI();
        setListeners();
    }

    private void setListeners() {
        mAdd.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mCopy.setOnClickListener(this);
        mPaste.setOnClickListener(this);
        mPasteScene.setOnClickListener(this);
        mEpisodes.setOnClickListener(this);
    }

    /**
     * A disabled button is dimmed to 0.2 alpha. Paste is enabled only while the buffer holds
     * frames, and delete only while the current scene allows the selection to be deleted.
     */
    public void updateUI() {
        boolean hasFramesToPaste = SceneManager.getInstance().mCPBuffer.hasFrameToPaste();

        mPaste.setAlpha(hasFramesToPaste ? 1f : 0.2f);
        mPaste.setEnabled(hasFramesToPaste);

        boolean hasSelected = SceneManager.getInstance().getCurrentScene().canDeleteSelection();
        mDelete.setAlpha(hasSelected ? 1f : 0.2f);
        mDelete.setEnabled(hasSelected);
    }

    @Override
    public void onClick(View v) {
        // The cast throws unless the fragment is hosted by MainEditor.
        MainEditor editor = (MainEditor) requireActivity();
        switch (v.getId()) {
		/* ___________________ FRAME OPS ___________________ */
        case R.id.frame_ops_add: editor.addFrame(); break;
        case R.id.frame_ops_del: editor.deleteSelectedFrames(); break;
        case R.id.frame_ops_copy: copyFrames(); break;
        case R.id.frame_ops_paste: pasteFrames(); break;
        case R.id.frame_ops_paste_scene:
            Analytics2.event("paste_scene_clicked");
            new SavedFragment().show(getChildFragmentManager(), "paste");
            break;
        default:
        }
        // This runs after every click, even one that only opened the saved-scene dialog.
        updateUI();
        invalidate();
    }

    /** ================= COPY/PASTE FRAMES ====================== **/

    private void copyFrames() {
        // The completion callback refreshes the buttons on the main thread, which enables paste
        // once the copy has finished.
        mBuffer.copyFrames(mScene, mScene.selectedRange().frames())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateUI);
        // The toast is shown right away, before the copy completes. Its count is the number of
        // frames in the selected range.
        UIUtils.niceToast(String.format(Locale.getDefault(), getString(R.string.copied_frames_into_buffer),
                mScene.selectedRange().frames().size()), UIUtils.TOAST_KIND.INFO);
    }

    private void pasteFrames() {
        if (mBuffer.hasFrameToPaste()) {
            // Hiding the button stops a second paste from starting while this one is still
            // running.
            mPaste.setVisibility(View.INVISIBLE);

            // The paste and the loading of resources for the used items are deferred in this
            // action. It runs only after the undo commit completes, on the main thread chosen by
            // observeOn.
            Completable observable = Completable.fromAction(() -> {
                List<Frame> appendedFrames = mBuffer.pasteFrames(mScene);

                SceneHelper.loadResources(SceneUtils.INSTANCE.usedItemsNames(appendedFrames),
                        SceneManager.getInstance().getCurrentStage().mUnitsAssets);
            });

            mScene.getUndoManager().commitObservable(SceneUndoManager.WHAT.ALL_FRAMES)
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(observable)
                    .subscribe(() -> {
                        // The button is shown again whether the commit and paste succeed or fail.
                        EventBus.getDefault().post(new FramesPastedEvent(mBuffer.framesInBuffer()));
                        // The buffer is not cleared here, so the same frames can be pasted again.
                        // The event carries the buffer's current frame count.
                        mPaste.setVisibility(View.VISIBLE);
                    }, e -> {
                        Crash.report(e);
                        mPaste.setVisibility(View.VISIBLE);
                    });
        }
    }


    @Override
    public void update() {
        updateUI();
    }

    private void invalidate() {
        EventBus.getDefault().post(new MainEditor.RedrawRequestedEvent());
    }


    /** ================= APPEND SCENE ====================== **/

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread when a scene is picked in the SavedFragment dialog opened by
     * the paste-scene button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SavedFragment.OnSceneSelected event) {
        appendScene(event.path);
    }

    private void appendScene(@Nonnull String path) {
        CartoonStage stage = SceneManager.getInstance().getCurrentStage();
        // The shared buffer carries the loaded scene's frames into the stage's scene and is
        // cleared afterwards. After an append nothing is left to paste, and anything copied
        // earlier is discarded.
        Single<Integer> observable = Single.fromCallable(() -> {
            Scene scene = SceneLoader.loadSceneToAppend(path);
            mBuffer.copyFrames(scene, scene.getFrames()).blockingAwait();
            List<Frame> appendedFrames = mBuffer.pasteFrames(stage.scene());

            // The custom pack is reloaded before resources are loaded for the appended frames'
            // items.
            Manifest.getInstance().requestReloadCustomPack().blockingGet();
            SceneHelper.loadResources(SceneUtils.INSTANCE.usedItemsNames(appendedFrames),
                    SceneManager.getInstance().getCurrentStage().mUnitsAssets);

            // The count is read before clear(), because the value returned here is the number of
            // frames that were pasted.
            int cnt = mBuffer.framesInBuffer();
            mBuffer.clear();
            return cnt;
        });

        // observeOn moves work to a computation thread after the commit. The callable, with its
        // blocking awaits, and both callbacks run there, off the main thread.
        stage.getUndoManager().commitObservable(SceneUndoManager.WHAT.ALL_FRAMES).observeOn(Schedulers.computation())
                .andThen(observable).subscribe(cnt -> {
                    // Units are updated on every frame of the scene, not only on the appended
                    // frames.
                    for (Frame f : stage.scene().getFrames()) {
                        f.updateUnits();
                    }
                    EventBus.getDefault().post(new FramesPastedEvent(cnt));
                }, e -> {
                    e.printStackTrace();
                    Crash.report(e);
                    UIUtils.niceToast(R.string.error, UIUtils.TOAST_KIND.ERROR);
                });
    }

}

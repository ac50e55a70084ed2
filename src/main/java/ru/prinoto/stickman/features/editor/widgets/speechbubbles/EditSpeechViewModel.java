/*
 * Holds the editable state for one unit: a BubbleMeta when the unit is a SpeechBubble, otherwise a
 * VisemeMeta. init must be called before the getters, which throw when neither state is set.
 * Setters write to whichever state exists, and color and font affect only bubbles. It also drives
 * the speech preview: onSpeechRequested fetches a synthesized audio file through DialogueCollector
 * in a coroutine bridged to RxJava, plays it, and publishes the button state through LiveData,
 * with failures sent as a one-shot error message.
 */
package ru.prinoto.stickman.features.editor.widgets.speechbubbles;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.rx2.RxSingleKt;

import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.features.dialogues.DialogueCollector;
import ru.prinoto.stickman.units.BubbleMeta;
import ru.prinoto.stickman.units.SpeechBubble;
import ru.prinoto.stickman.units.Unit;
import ru.prinoto.stickman.units.VisemeMeta;
import ru.prinoto.stickman.utils.Crash;
import ru.prinoto.stickman.utils.analytics2.Analytics2;

import lansatro.test_sound.net.TextLine;

public class EditSpeechViewModel {

    /**
     * init sets only one of these two fields; the other stays null, and the setters and getters
     * branch on that.
     */
    private BubbleMeta mBubbleState;

    private VisemeMeta mVisemeState;

    /**
     * Cycles PLAY, then LOADING while fetching, then STOP while playing, then PLAY again on
     * finish, stop or error.
     */
    MutableLiveData<STATE> mPlayButtonState = new MutableLiveData<>();

    /**
     * Defaults to "en" so that a preview requested before any detection finishes still has a
     * language.
     */
    MutableLiveData<String> mDetectedLanguage = new MutableLiveData<>("en");

    /* Error */
    SingleLiveEvent<String> mErrorState = new SingleLiveEvent<>();

    private final AudioPlaybackUseCase mPlaybackUseCase;

    public enum STATE {PLAY, LOADING, STOP};

    /**
     * Passed as a per-unit callback to the frame range; a unit that is not a SpeechBubble receives
     * the viseme state.
     */
    public void apply(@Nonnull Unit unit) {
        if (unit instanceof SpeechBubble) {
            ((SpeechBubble)unit).setMetadata(mBubbleState);
        } else {
            unit.setMetadata(mVisemeState);
        }
    }

    public void init(Unit unit) {
        if (unit instanceof SpeechBubble) {
            mBubbleState = new BubbleMeta(unit.getMeta().toString());
        } else {
            // A viseme unit with no metadata starts from the default meta instead of parsing.
            mVisemeState = unit.getMeta() == null ? VisemeMeta.defaultMeta() : new VisemeMeta(unit.getMeta().toString());
        }
    }

    EditSpeechViewModel() {
        // Reads the current stage's audio at construction, so a stage must already exist when the
        // fragment is created.
        mPlaybackUseCase = new AudioPlaybackUseCase(SceneManager.getInstance().getCurrentStage().audio());
        mPlayButtonState.postValue(STATE.PLAY);
    }

    public void setText(@Nonnull String text) {
        if (mBubbleState != null) {
            mBubbleState.text = text;
        } else if (mVisemeState != null) {
            mVisemeState.text = text;
        }
    }

    public String getText() {
        if (mBubbleState != null) {
            return mBubbleState.text;
        } else if (mVisemeState != null) {
            return mVisemeState.text;
        } else {
            throw new IllegalStateException("No bubble or viseme state");
        }
    }

    public void setGender(@Nonnull String gender) {
        if (mBubbleState != null) {
            mBubbleState.gender = gender;
        } else if (mVisemeState != null) {
            mVisemeState.gender = gender;
        }
    }

    public String getGender() {
        if (mBubbleState != null) {
            return mBubbleState.gender;
        } else if (mVisemeState != null) {
            return mVisemeState.gender;
        } else {
            throw new IllegalStateException("No bubble or viseme state");
        }
    }

    /**
     * Has no effect for viseme units, matching the hidden font button.
     */
    public void setFont(String font) {
        if (mBubbleState != null) {
            mBubbleState.font = font;
        }
    }

    public void setColor(int color) {
        if (mBubbleState != null) {
            mBubbleState.setColor(color);
        }
    }

    /**
     * Returns 0 when there is no bubble state.
     */
    public int getColor() {
        if (mBubbleState != null) {
            return mBubbleState.getColor();
        } else {
            return 0;
        }
    }

    public void setLanguage(String lang) {
        if (mBubbleState != null) {
            mBubbleState.lang = lang;
        } else if (mVisemeState != null) {
            mVisemeState.lang = lang;
        }
    }

    public void onSpeechRequested(String text, String gender) {
        // LOADING is posted before anything else so that the button drops its listener while the
        // request is in flight.
        mPlayButtonState.postValue(STATE.LOADING);

        Map<String, String> data = new HashMap<>();
        data.put("text", text);
        Analytics2.eventWithData("speech_single", data);

        // Falls back to "en" when the detected value is null.
        String lang = mDetectedLanguage.getValue() != null ? mDetectedLanguage.getValue() : "en";
        TextLine line = new TextLine(text, gender, lang);

        RxSingleKt.<File>rxSingle(
                EmptyCoroutineContext.INSTANCE,
                (coroutineScope, continuation) -> {
                    // A collector is built for the current scene each time, inside the coroutine,
                    // so the fetch runs on the io scheduler.
                    DialogueCollector dc = new DialogueCollector(SceneManager.getInstance().getCurrentScene());
                    return dc.getSingleLine(line, continuation);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    // playAudio always returns true here, so STOP is posted once playback has
                    // started.
                    if (playAudio(file))
                        mPlayButtonState.postValue(STATE.STOP);
                }, e -> {
                    // The error path runs on the main thread, so setValue applies at once. It
                    // resets the button to PLAY and emits "Network error" to the observer.
                    Crash.report(e);
                    mPlayButtonState.setValue(STATE.PLAY);
                    mErrorState.setValue("Network error");
                });
    }

    public void onStopRequested() {
        mPlaybackUseCase.stop();
        mPlayButtonState.postValue(STATE.PLAY);
    }

    private boolean playAudio(File file) {
        // The completion callback posts PLAY, so the button returns to Play by itself when the
        // audio ends.
        mPlaybackUseCase.start(file, () -> mPlayButtonState.postValue(STATE.PLAY), 0L);

        return true;
    }

    public boolean hasVisuals() {
        return mBubbleState != null;
    }
}

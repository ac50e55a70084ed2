/*
 * Edits one named unit of the current scene (its text, voice gender and language, plus color and
 * font for speech bubbles) and writes the result across a range of frames. onCreate reads the unit
 * name and frame bounds from the arguments, builds the range and seeds the view model from the
 * unit found in the current frame. onViewCreated binds the views to the view model: typing updates
 * its text and starts background language detection, the preview button follows the view model's
 * playback state, and Apply copies the state onto every unit in the range and asks the editor to
 * redraw. Color and font arrive from separate picker dialogs as EventBus events, received only
 * while registered between onStart and onStop.
 */
package ru.prinoto.stickman.features.editor.widgets.speechbubbles;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.common.base.Optional;
import com.lansatro.animation.R;
import com.lansatro.commons.utils.Fonts;
import com.lansatro.commons.utils.UIUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.events.NewColorEvent;
import ru.prinoto.stickman.editor2.holocolorpicker.PickerFragment;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.editor.widgets.FontEvent;
import ru.prinoto.stickman.features.editor.widgets.FontFragment;
import ru.prinoto.stickman.units.FramesSelectionRange;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.Unit;

import lansatro.test_sound.utils.LanguageDetector;

public class EditSpeechFragment extends DialogFragment {

    /**
     * Fragment tag for the color picker; selectColor looks it up so that a second picker is not
     * opened on top of the first.
     */
    public static final String ACTION_PICKED_TEXT_COLOR = "main.text_color";

    /**
     * Argument keys; newInstance writes these values and onCreate reads them back.
     */
    private static final String UNITNAME = "name";
    private static final String START = "start";
    private static final String END = "end";

    /**
     * A plain field, so each fragment instance builds its own view model along with its playback
     * helper.
     */
    EditSpeechViewModel mViewModel = new EditSpeechViewModel();

    /**
     * Built in onCreate from the start and end arguments and used only by Apply.
     */
    private FramesSelectionRange mRange;

    // region view refs
    private EditText mEditText;

    private Button mTryMe;

    private TextView mLanguage;

    private RadioButton mMale;

    private RadioButton mFemale;

    private Button mApply;

    // endregion

    private String mUnitName;

    /**
     * Keeps its inputs in the arguments bundle rather than in fields, so onCreate can read them
     * again when the system recreates the fragment.
     */
    public static EditSpeechFragment newInstance(String unitName, int start, int end) {
        EditSpeechFragment fragment = new EditSpeechFragment();
        Bundle args = new Bundle();
        args.putString(UNITNAME, unitName);
        args.putInt(START, start);
        args.putInt(END, end);
        fragment.setArguments(args);

        fragment.setShowsDialog(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws IllegalStateException when there are no arguments, so the getArguments calls
        // below can assume a bundle.
        requireArguments();
        int start = getArguments().getInt(START);
        int end = getArguments().getInt(END);
        mUnitName = getArguments().getString(UNITNAME);
        mRange = FramesSelectionRange.fromRange(scene(), start, end);
        // The unit is searched for only in the current frame, by exact name; when it is not there
        // the dialog dismisses itself and the view model is left without state.
        Optional<Unit> unitOpt = scene().currentFrame().findUnitByExactName(mUnitName);
        if (!unitOpt.isPresent()) {
            dismiss();
            return;
        }
        mViewModel.init(unitOpt.get());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Button color = view.findViewById(R.id.bubble_color);
        Button font = view.findViewById(R.id.bubble_font);

        // Only speech bubbles have visuals. INVISIBLE keeps the font button's space in the layout,
        // while GONE removes both buttons from it.
        if (mViewModel.hasVisuals()) {
            color.setOnClickListener(v -> selectColor());
            if (Fonts.sUseFonts) {
                font.setOnClickListener(v -> selectFont());
            } else {
                font.setVisibility(View.INVISIBLE);
            }
        } else {
            color.setVisibility(View.GONE);
            font.setVisibility(View.GONE);
        }

        if (!StickmanApp.getSettings().useSpeech()) {
            view.findViewById(R.id.bubble_speech_settings).setVisibility(View.GONE);
        }

        mEditText = view.findViewById(R.id.bubble_text);
        mEditText.setText(mViewModel.getText());
        // The initial setText runs before this watcher is attached, so the watcher, which uses
        // mTryMe assigned further down, fires only on user edits.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mViewModel.setText(s.toString());
                mTryMe.setEnabled(!TextUtils.isEmpty(mViewModel.getText()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detection runs after every edit; its result reaches the label and the metadata
                // through mDetectedLanguage.
                detectLanguage(s.toString());
            }
        });

        mApply = view.findViewById(R.id.speech_apply);
        mApply.setOnClickListener(v -> {
            // Gender is read from the radio buttons only here, since they have no listener. The
            // state is then applied to the unit of that name in each frame of the range, a redraw
            // is requested and the dialog closes.
            mViewModel.setGender(getGender());
            mRange.apply(mUnitName, mViewModel::apply);
            invalidate();
            dismiss();
        });

        mTryMe = view.findViewById(R.id.speech_try);
        mTryMe.setEnabled(!TextUtils.isEmpty(mViewModel.getText()));

        mLanguage = view.findViewById(R.id.speech_lang);

        mMale = view.findViewById(R.id.speech_gender_male);
        mFemale = view.findViewById(R.id.speech_gender_female);

        // Any stored gender other than "m", null included, selects the female button.
        if ("m".equals(mViewModel.getGender())) {
            mMale.setChecked(true);
            mFemale.setChecked(false);
        } else {
            mMale.setChecked(false);
            mFemale.setChecked(true);
        }

        // Each state installs its own click listener. LOADING clears it, so taps are ignored while
        // the audio is being fetched.
        mViewModel.mPlayButtonState.observe(getViewLifecycleOwner(), state -> {
            switch (state) {
                case PLAY:
                    mTryMe.setText("Play");
                    mTryMe.setOnClickListener(v -> {
                        mViewModel.onSpeechRequested(mEditText.getText().toString(), getGender());
                    });
                    break;
                case STOP:
                    mTryMe.setText("Stop");
                    mTryMe.setOnClickListener(v -> {
                        mViewModel.onStopRequested();
                    });
                    break;
                case LOADING:
                    mTryMe.setText("Loading");
                    mTryMe.setOnClickListener(null);
                    break;
            }
        });

        // The detected language is both shown and stored in the metadata, so Apply saves the last
        // language detected.
        mViewModel.mDetectedLanguage.observe(getViewLifecycleOwner(), s -> {
            mLanguage.setText(s);
            mViewModel.setLanguage(s);
        });

        mViewModel.mErrorState.observe(getViewLifecycleOwner(), s -> {
            UIUtils.niceToast(s, UIUtils.TOAST_KIND.ERROR);
        });

        // Sizes the dialog to 66 percent of the width.
        UIUtils.setWidthPercent(getDialog(), 66);
    }

    private void detectLanguage(String text) {
        // Detection runs on the computation scheduler and the result comes back on the main thread
        // before being posted to the LiveData.
        Single.fromCallable(() -> new LanguageDetector().detectLang(text))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    mViewModel.mDetectedLanguage.postValue(s);
                });
    }

    private String getGender() {
        // Maps the checked button to the same "m"/"f" codes the view model stores.
        return mMale.isChecked() ? "m" : "f";
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop. Detection runs again here so that the label also
        // reflects the initial text, which never passed through the watcher.
        EventBus.getDefault().register(this);
        detectLanguage(mEditText.getText().toString());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bubble_input, null);
    }

    private void selectColor() {
        // Opens the picker seeded with the current color; the chosen color returns as a
        // NewColorEvent.
        if (requireActivity().getSupportFragmentManager().findFragmentByTag(ACTION_PICKED_TEXT_COLOR) == null) {
            PickerFragment cpf = new PickerFragment();
            cpf.setColor(mViewModel.getColor());
            cpf.show(getParentFragmentManager(), ACTION_PICKED_TEXT_COLOR);
        }
    }

    private void selectFont() {
        // The chosen font returns as a FontEvent.
        if (requireActivity().getSupportFragmentManager().findFragmentByTag("font") == null) {
            new FontFragment().show(requireActivity().getSupportFragmentManager(), "font");
        }
    }

    private void invalidate() {
        // The editor canvas is redrawn in response to this event, not by a direct call.
        EventBus.getDefault().post(new MainEditor.RedrawRequestedEvent());
    }

    private Scene scene() {
        // Looked up from the SceneManager singleton on each call, not cached.
        return SceneManager.getInstance().getCurrentScene();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewColorEvent color) {
        // Changes only the view model; the unit keeps its old color until Apply.
        mViewModel.setColor(color.color);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FontEvent fe) {
        // Changes only the view model; the unit keeps its old font until Apply.
        mViewModel.setFont(fe.font);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }
}

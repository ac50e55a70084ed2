/*
 * Dialog that advertises the speech feature. When its view is created it shows HTML-formatted
 * text, sizes itself to 70% of the width, plays a bundled mp3 and logs a shown event. The audio is
 * copied from assets into the internal audio folder on an io thread, then wrapped in a
 * PlaybackUseCase and started on the main thread. The try button loads a demo scene
 * asynchronously, opens MainEditor once it is loaded, and then dismisses the dialog.
 */
package ru.prinoto.stickman.features.landing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lansatro.animation2.R;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.UIUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.editor.widgets.speechbubbles.PlaybackUseCase;
import ru.prinoto.stickman.utils.analytics2.Analytics2;

public class AdSpeechDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout params of the layout's root element are not applied.
        return inflater.inflate(R.layout.ad_speech, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((Button)view.findViewById(R.id.ad_speech_try)).setOnClickListener(v -> {
            // The archive path comes from StickmanApp for the "demo_talk" name. The event is
            // logged at click time, whether or not the load later succeeds.
            loadSceneByPath(StickmanApp.getSaveArchiveName("demo_talk"));
            Analytics2.event("ad_speech_try");
        });
        TextView text = view.findViewById(R.id.ad_speech_text);
        text.setText(Html.fromHtml(getString(R.string.ad_speech_text)));
        UIUtils.setWidthPercent(getDialog(), 70);
        play();
        Analytics2.event("speech_ad_shown");
    }

    private void play() {
        // Runs each time the view is created and writes to the same file path every time.
        Single.fromCallable(() -> {
                    File tmpFile = new File(StickmanApp.INTERNAL_AUDIO_DIR, "ad_speech.mp3");
                    IOUtils.copyFromAssets(requireContext().getAssets(), "ad_speech.mp3", tmpFile.getAbsolutePath());
                    return tmpFile;
                })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(PlaybackUseCase::new)
            .subscribe(PlaybackUseCase::start, e-> e.printStackTrace());
    }

    private void loadSceneByPath(String path) {
        SceneManager.getInstance().loadSceneAsync(path)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(scene -> {
                // Runs only after the scene load emits. On error only a stack trace is printed,
                // and the dialog stays open.
                Intent intent = new Intent(requireActivity(), MainEditor.class);
                requireActivity().startActivity(intent);
                dismiss();
        }, e -> e.printStackTrace());
    }

}

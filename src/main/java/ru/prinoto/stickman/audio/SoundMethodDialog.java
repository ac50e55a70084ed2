/*
 * Offers the ways to add audio to the scene: delete existing audio, record voice (when
 * Constants.USE_VOICE_REC is set), or choose music from an embedded list or a file picker. Each
 * choice is posted on EventBus as an event that SoundMakerActivity handles, and the dialog then
 * dismisses itself. Cancelling the dialog or deleting the audio finishes the hosting activity. The
 * music list stays hidden until the music button is pressed.
 */
package ru.prinoto.stickman.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansatro.animation.R;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.utils.AudioUtils;
import ru.prinoto.stickman.utils.Constants;
import ru.prinoto.stickman.utils.Crash;
import ru.prinoto.stickman.utils.filepicker.ExFilePickerActivity;

@SuppressLint("ValidFragment")
public class SoundMethodDialog extends DialogFragment {

    private View mRoot;
    private MusicAdapter mAdapter;
    private AudioManager mAudioManager = AudioManager.getInstance();
    /**
     * Key of the last list entry, which opens the file picker instead of naming an embedded song.
     */
    private static final String PICK_SUBST = ":pick";

    class MusicAdapter extends BaseAdapter {

        /**
         * Pairs of song key and shown label; the key is passed to AudioManager.ensureEmbeddedSong.
         */
        List<Pair<String, String>> mData = new LinkedList<>();

        MusicAdapter() {
            update();
        }

        void update() {
            mData.clear();

            mData.add(new Pair<>("adventure", getString(R.string.music_name_adventure)));
            mData.add(new Pair<>("mcdonald", getString(R.string.music_name_mcdonald)));
            mData.add(new Pair<>("playful", getString(R.string.music_name_playful)));
            mData.add(new Pair<>("space", getString(R.string.music_name_space)));
            mData.add(new Pair<>(PICK_SUBST, getString(R.string.music_pick)));
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Pair<String, String> getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused and only its text is reset.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.music_list_elem, null);
            }

            TextView item = view.findViewById(R.id.music_elem_list_text);
            item.setText(getItem(i).second);

            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new MusicAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mRoot = LayoutInflater.from(getActivity()).inflate(R.layout.audio_method, null);
        return mRoot;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.setTitle(getString(R.string.add_audio));
        // Touching outside does not cancel; back still cancels, and onCancel then closes the whole
        // screen.
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Null check because the fragment may already be detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        final Button delete = mRoot.findViewById(R.id.audio_method_delete);
        final Button microphone = mRoot.findViewById(R.id.audio_method_voice);
        microphone.setVisibility(Constants.USE_VOICE_REC ? View.VISIBLE : View.INVISIBLE);
        final Button music = mRoot.findViewById(R.id.audio_method_music);
        final ListView musicList = mRoot.findViewById(R.id.audio_method_list);
        musicList.setAdapter(mAdapter);
        musicList.setVisibility(View.GONE);
        musicList.setOnItemClickListener((adapterView, aView, i, l) -> {

            String name = mAdapter.getItem(i).first;
            // The picker is started from the fragment, so its result comes back to this fragment's
            // onActivityResult while the dialog stays open.
            if (PICK_SUBST.equals(name)) {

                Intent intent = new Intent(getActivity(), ExFilePickerActivity.class);
                intent.putExtra("file_type", "audio");
                intent.putExtra("extensions", AudioUtils.SUPPORTED_FORMATS);
                startActivityForResult(intent, SoundMakerActivity.PICK_MUSIC_REQUEST);

            } else {

                try {

                    // Resolves the embedded song to a local file path; finally dismisses on both
                    // success and failure.
                    String localPath = AudioManager.ensureEmbeddedSong(name);
                    EventBus.getDefault().post(new SoundMakerActivity.PrepareMusicEvent(localPath));

                } catch (IOException e) {
                    e.printStackTrace();

                    Crash.report(e);
                    Toast.makeText(getActivity(), getString(com.lansatro.newvp.R.string.error), Toast.LENGTH_SHORT)
                            .show();
                } finally {
                    dismiss();
                }
            }

        });

        // Delete appears only when the original scene has some audio.
        if (mAudioManager.hasNothing(originalAudio())) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setOnClickListener(view1 -> {
                // Clears the original scene's audio directly and finishes the activity without
                // apply, so the movie's audio is not copied back.
                mAudioManager.setModeNoAudio(originalAudio());
                dismiss();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            });
        }

        microphone.setOnClickListener(view12 -> {
            EventBus.getDefault().post(new SoundMakerActivity.PrepareVoiceEvent(true));
            dismiss();
        });

        music.setOnClickListener(view13 -> {
            // Swaps the music button for the list of songs.
            musicList.setVisibility(View.VISIBLE);
            music.setVisibility(View.GONE);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SoundMakerActivity.PICK_MUSIC_REQUEST) {
            // A cancelled pick or another request code leaves the dialog open.
            if (resultCode == Activity.RESULT_OK) {
                String audioPath = data.getStringExtra("file_path");
                String audioName = data.getStringExtra("file_name");
                EventBus.getDefault().post(new SoundMakerActivity.PrepareMusicEvent(audioPath));
                dismiss();
            }
        }
    }

    private AudioData originalAudio() {
        // The same scene that SoundMakerActivity treats as the original.
        return SceneManager.getInstance().getCurrentScene().mAudioData;
    }
}

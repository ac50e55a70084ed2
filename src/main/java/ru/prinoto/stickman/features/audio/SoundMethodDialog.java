/*
 * Dialog that offers the audio sources for the sound screen and hands the choice to a
 * SoundMakerPresenter. Generated speech is offered only when settings enable it and a background
 * check finds used dialogue lines. A music button reveals a list of embedded songs plus a
 * pick-file entry, and a delete button appears only when clips already exist. Song and speech
 * choices forward to the presenter and dismiss the dialog, while cancelling finishes the host
 * activity. It depends on the presenter passed to its constructor; when it is built without one,
 * it finishes the activity.
 */
package ru.prinoto.stickman.features.audio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lansatro.animation2.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

import ru.prinoto.stickman.SceneManager;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.dialogues.DialogueCollector;
import ru.prinoto.stickman.units.Scene;

public class SoundMethodDialog extends DialogFragment {

  /**
   * Key for the pick-file row in MusicAdapter, which tells it apart from the song keys handed to
   * onEmbeddedSongPicked.
   */
  private static final String PICK_SUBST = ":pick";

  CompositeDisposable mDisposables = new CompositeDisposable();
  SoundMakerPresenter mPresenter;
  private View mRoot;
  private MusicAdapter mAdapter;

  public SoundMethodDialog() {
    // The no-argument form has no presenter, so onCreate ends the host activity instead of
    // running without one.
  }

  public SoundMethodDialog(SoundMakerPresenter presenter) {
    mPresenter = presenter;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The no-argument constructor leaves mPresenter null, for example when the fragment is rebuilt
    // after recreation, and the choices below would have nowhere to go.
    if (mPresenter == null) {
      requireActivity().finish();
    }
    mAdapter = new MusicAdapter();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mRoot = LayoutInflater.from(getActivity()).inflate(R.layout.audio_method, null);
    return mRoot;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setTitle(getString(R.string.add_audio));
    // Taps outside do not close the dialog, so only a deliberate cancel reaches onCancel.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  /**
   * Cancelling closes the host activity as well as the dialog.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    final LinearLayout selector = mRoot.findViewById(R.id.audio_method_selector);
    final Button mDeleteBut = mRoot.findViewById(R.id.audio_method_delete);
    final Button mGenerateBut = mRoot.findViewById(R.id.audio_method_gen);
    // With speech enabled, the button's final visibility is set by the dialogue check further
    // down.
    if (!StickmanApp.getSettings().useSpeech()) {
      mGenerateBut.setVisibility(View.GONE);
    }
    final ProgressBar genProgress = mRoot.findViewById(R.id.audio_method_progress);
    final Button mMusic = mRoot.findViewById(R.id.audio_method_music);
    final ListView mList = mRoot.findViewById(R.id.audio_method_list);
    mList.setAdapter(mAdapter);
    mList.setVisibility(View.GONE);
    // The first element of each pair is the key: the pick marker opens the file picker, and any
    // other key is an embedded song name.
    mList.setOnItemClickListener((parent, view1, position, id) -> {
      String song = mAdapter.getItem(position).first;
      if (PICK_SUBST.equals(song)) {
        mPresenter.requestFile();
      } else {
        mPresenter.onEmbeddedSongPicked(song);
      }
      dismiss();
    });

    // Removing audio is offered only when the stage audio already has clip points.
    if (audio().getClipPoints().isEmpty()) {
      mDeleteBut.setVisibility(View.GONE);
    } else {
      mDeleteBut.setVisibility(View.VISIBLE);
      mDeleteBut.setOnClickListener((v) -> {
        mPresenter.onNoAudioRequested();
      });
    }

    if (StickmanApp.getSettings().useSpeech()) {

      Scene currentScene = SceneManager.getInstance().getCurrentScene();
      DialogueCollector dialogueCollector = new DialogueCollector(currentScene);
      // Collecting dialogue lines blocks, so it runs on a computation thread; the speech button
      // stays only if at least one line is used.
      Disposable dialogueDisposable = Single.fromCallable(() -> !dialogueCollector.collectUsedLinesBlocking().isEmpty())
          .subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe((shouldShow) -> {
            mGenerateBut.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
          });
      mDisposables.add(dialogueDisposable);

      mGenerateBut.setOnClickListener((v) -> {
        selector.setVisibility(View.GONE);
        genProgress.setVisibility(View.VISIBLE);

        mPresenter.onSpeechPicked();

        dismiss();
      });
    } else {
      mGenerateBut.setVisibility(View.GONE);
    }

    // The song list stays hidden until the music button is pressed, and the button then hides
    // itself.
    mMusic.setOnClickListener((v) -> {
      mList.setVisibility(View.VISIBLE);
      mMusic.setVisibility(View.GONE);
    });
  }

  @Override
  public void onStop() {
    super.onStop();
    // Clearing disposes a dialogue check that is still pending, so its result never reaches this
    // dialog's views after it has stopped.
    mDisposables.clear();
  }

  private StageAudio audio() {
    return SceneManager.getInstance().getCurrentStage().audio();
  }


  /**
   * Rows are pairs of a key and a display label: four embedded songs, then the pick-file row last.
   * Positions double as item ids.
   */
  class MusicAdapter extends BaseAdapter {

    List<Pair<String, String>> mData = new LinkedList<>();

    MusicAdapter() {
      update();
    }

    void update() {
      // Clearing first means another call rebuilds the list rather than duplicating it; getString
      // needs an attached fragment, which holds when the adapter is built in onCreate.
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
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        // A recycled row is reused and only its label text is replaced.
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.music_list_elem, null);
      }
      TextView label = convertView.findViewById(R.id.music_elem_list_text);
      label.setText(getItem(position).second);
      return convertView;
    }
  }
}

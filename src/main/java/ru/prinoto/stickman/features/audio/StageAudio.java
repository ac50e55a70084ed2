/*
 * Keeps a scene's audio: speech recordings stored per text line, and clips stored per audio id and
 * placed at frame indices. Both kinds of file live in one GeneralAudioRepository.
 * prepareMergeCommand makes a single output file. It merges speech when the speech flag, the
 * speech setting and at least one used dialogue line all hold; otherwise it copies the first clip
 * if there is one; otherwise it returns an empty Maybe. Results go to lastMergedFile through
 * postValue, so the merge work can run on an io thread, as mergeAudioBlocking does.
 */
package ru.prinoto.stickman.features.audio;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.common.collect.FluentIterable;
import com.lansatro.commons.utils.FileUtils;
import com.lansatro.commons.utils.IOUtils;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.dialogues.DialogueCollector;
import ru.prinoto.stickman.features.dialogues.VisemeRenderer;
import ru.prinoto.stickman.units.Scene;

import lansatro.test_sound.net.TextLine;

public class StageAudio {

    private static final String TAG = "StageAudio";

    public boolean mSpeechByDefault = false;

    private final Scene mScene;
    private final GeneralAudioRepository mAudioRepository = new GeneralAudioRepository();
    /**
     * Points are ordered by frameIndex alone, so a second point at a frame already in the set
     * counts as a duplicate and is not added.
     */
    private final Collection<AudioClipPoint> mClipPoints = new TreeSet<>(Comparator.comparingInt(b -> b.frameIndex));
    /**
     * Holds the last merged file, or null after clearClips or when mergeSpeech finds no dialogue.
     */
    public MutableLiveData<File> lastMergedFile = new MutableLiveData<>(); // can be updated from background thread

    public StageAudio(Scene scene) {
        mScene = scene;
    }

    public List<GeneralAudioRepository.SpeechToSave> collectSpeechFiles() {
        return mAudioRepository.collectSpeechFilesBlocking(mScene);
    }

    public List<AudioClipPoint> collectSpeechPoints() {
        // Each used line pair becomes a point with the line's id as audio id and the pair's second
        // element in the index slot, the same (audioId, index) order registerClipPoint uses.
        return FluentIterable.from(new DialogueCollector(mScene).collectUsedLinesBlocking())
                .transform((p) -> new AudioClipPoint(p.getFirst().id(), p.getSecond()))
                .toList();
    }

    public List<GeneralAudioRepository.ClipToSave> collectClipFiles() {
        return mAudioRepository.collectClipFiles();
    }

    public void cacheSpeech(TextLine tl, File file) {
        Log.e(TAG, "!!! Adding speech point: " + tl.id());
        mAudioRepository.putSpeechAudio(tl, file);
    }

    public void registerClipPoint(int index, String audioId, File mergedFile) {
        Log.e(TAG, "!!! Adding general point: " + audioId + " at " + index);
        // The file is stored before the point is added, so even a point rejected as a same-frame
        // duplicate still leaves its audio in the repository.
        mAudioRepository.putClipAudio(audioId, mergedFile);
        mClipPoints.add(new AudioClipPoint(audioId, index));
    }

    public Collection<AudioClipPoint> getClipPoints() {
        // Returns the live set, not a copy; clearClips empties it through this getter.
        return mClipPoints;
    }

    public void clearDEBUG() {
        mClipPoints.clear();
        mAudioRepository.clearCache();
    }

    // return the file of the first registered AUDIO_CLIP point
    public File getSingleFile() {
        if (mClipPoints.isEmpty()) {
            return null;
        }
        // Under the frame ordering, the first point is the one with the lowest frame index,
        // whatever the order of registration.
        return mAudioRepository.getClipAudio(mClipPoints.iterator().next().audioId);
    }

    public File getFileForPoint(AudioClipPoint cp) {
        return mAudioRepository.getClipAudio(cp.audioId);
    }

    // embedded audio to external storage
    public static File ensureEmbeddedSong(String songName) throws IOException {
        File newFile = new File(StickmanApp.MUSIC, songName + ".ogg");
        // An existing file is returned as it is, without being compared to the asset.
        if (!newFile.exists()) {
            newFile.createNewFile();
            IOUtils.copy(
                    StickmanApp.sInstance.getAssets().open("music/" + songName + ".ogg"),
                    new FileOutputStream(newFile)
            );
        }
        return newFile;
    }

    public Maybe<File> prepareMergeCommand(@Nonnull Scene scene) {
        // Speech needs all three conditions, e.g. flag on, setting on and one used line; with the
        // setting off but clips registered, the clip path is taken. hasDialogues runs a blocking
        // collection on the calling thread.
        boolean usingSpeech = mSpeechByDefault && StickmanApp.getSettings().useSpeech() && hasDialogues();
        if (usingSpeech) {
            return mergeSpeech(scene);
        } else if (hasClips()) {
            return mergeClips();
        }
        return Maybe.empty();
    }

    public Maybe<File> mergeClips() {
        return Maybe.fromCallable(() -> {
            // A fixed name in the cache dir, deleted first, so each clip merge replaces the
            // previous copy.
            File newTmp = new File(StickmanApp.sInstance.getCacheDir(), "single");
            newTmp.delete();
            FileUtils.copyFile(getSingleFile(), newTmp, true);
            lastMergedFile.postValue(newTmp);
            return newTmp;
        });
    }

    public Maybe<File> mergeSpeech(@Nonnull Scene scene) {
        // Dialogue is collected from the stored scene, while the merge itself receives the scene
        // argument.
        DialogueCollector collector = new DialogueCollector(mScene);
        if (collector.hasDialogue()) {
            return Maybe.fromCallable(() -> {
                // Runs only when subscribed; it posts null first, then the new file is posted.
                clearClips();
                File newFile = collector.collectAndMergeBlocking(scene);
                lastMergedFile.postValue(newFile);

                // Visemes are rendered after the merged file has been posted.
                VisemeRenderer.run(mScene, scene);
                return newFile;
            });
        }
        // Posted right away, not when subscribed, because no callable is created on this path.
        lastMergedFile.postValue(null);
        return Maybe.empty();
    }

    public File mergeAudioBlocking(Scene scene) {
        // blockingGet returns null when the Maybe completes empty.
        return prepareMergeCommand(scene).subscribeOn(Schedulers.io()).blockingGet();
    }

    public boolean hasDialogues() {
        return !collectSpeechPoints().isEmpty();
    }

    public boolean hasClips() {
        return !getClipPoints().isEmpty();
    }

    public synchronized void clearClips() {
        getClipPoints().clear();
        lastMergedFile.postValue(null);
    }
}

/*
 * Writes and reads a stage's speech and clip audio in a zip archive. storeAudio_v1 puts audio
 * files under "audio_v1/" and viseme files under "viseme_v1/", plus JSON lists of SpeechCacheEntry
 * and ClipEntry records that name those files. readAudio sends archives holding that prefix to
 * readAudio_v1, which unpacks the files into the app cache and registers them with the stage.
 * Other archives go to readPlainAudio, which loads one audio file as a clip at frame 0.
 * resolveInside rejects any extracted name whose canonical path falls outside its target
 * directory.
 */
package ru.prinoto.stickman.units;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.GSON;
import com.lansatro.commons.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.CartoonStage;
import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.features.audio.GeneralAudioRepository;
import ru.prinoto.stickman.utils.AudioUtils;

import lansatro.test_sound.net.TextLine;

public class AudioHelper {

    private static final String TAG = "AudioHelper";
    /**
     * Folder for v1 audio files and both JSON indexes; finding any entry under it selects the v1
     * reader.
     */
    private static final String PREFIX_V1 = "audio_v1/";
    private static final String PREFIX_VISEME_V1 = "viseme_v1/";

    /**
     * Record written to dialogue.json. It links a speech id and its source text line to the stored
     * audio file name and an optional viseme file name, and Gson reads it back field by field.
     */
    static class SpeechCacheEntry {

        public SpeechCacheEntry(String key, TextLine tl, String filename, @Nullable String viseme) {
            this.key = key;
            this.filename = filename;
            this.viseme = viseme;
            this.src = tl;
        }

        String key;

        TextLine src;

        String filename;

        String viseme;
    }

    /**
     * Record written to clips.json that places one clip file at a frame index; several records may
     * name the same file.
     */
    static class ClipEntry {
        public ClipEntry(String key, int frameIndex, String filename) {
            this.key = key;
            this.frameIndex = frameIndex;
            this.filename = filename;
        }

        String key;

        int frameIndex;

        String filename;
    }

    /**
     * For example, an archive that holds only "song.mp3" has no "audio_v1/" entries and is read as
     * plain audio.
     */
    public static void readAudio(String path, CartoonStage targetStage) throws IOException {
        if (ZipUtils.hasEntriesStartingWith(path, PREFIX_V1)) {
            readAudio_v1(path, targetStage);
        } else {
            readPlainAudio(path, targetStage);
        }
    }

    /**
     * Stores speech and clip audio files with their metadata in the directory based format
     */
    static void storeAudio_v1(@Nonnull CartoonStage stage, @Nonnull ZipOutputStream zos) throws IOException {
        // Speech file names must be distinct because each becomes an entry name in one folder; a
        // duplicate fails the state check before anything is written.
        List<GeneralAudioRepository.SpeechToSave> speeches = stage.audio().collectSpeechFiles();
        // sanity
        Preconditions.checkState(FluentIterable.from(speeches)
                .transform(new Function<GeneralAudioRepository.SpeechToSave, String>() {
                    @Override
                    public String apply(GeneralAudioRepository.SpeechToSave input) {
                        return input.getFile().getName();
                    }
                })
                .toSet().size() == speeches.size());

        for (GeneralAudioRepository.SpeechToSave str : speeches) {
            String fullPath = PREFIX_V1 + str.getFile().getName();
            SceneHelper.putFileEntry(str.getFile(), fullPath, zos);
            if (str.getViseme() != null) {
                fullPath = PREFIX_VISEME_V1 + str.getViseme().getName();
                SceneHelper.putFileEntry(str.getViseme(), fullPath, zos);
            }
        }
        // The dialogue index stores only bare file names, and the reader prefixes them again to
        // locate the entries.
        ImmutableList<SpeechCacheEntry> metas = FluentIterable.from(speeches)
                .transform(new Function<GeneralAudioRepository.SpeechToSave, SpeechCacheEntry>() {
                    @Override
                    public SpeechCacheEntry apply(GeneralAudioRepository.SpeechToSave input) {
                        return new SpeechCacheEntry(input.getId(), input.getSrc(), input.getFile().getName(),
                                input.getViseme() == null ? null : input.getViseme().getName());
                    }
                })
                .toList();
        // The index is serialized with the shared Gson instance and stored as
        // audio_v1/dialogue.json.
        String entry = GSON.instance.toJson(metas);
        SceneHelper.putStringEntry(entry, PREFIX_V1 + "dialogue.json", zos);

        // cache all clips to separate files, store unique files to archive
        List<GeneralAudioRepository.ClipToSave> clipsToSave = stage.audio().collectClipFiles();
        // clip file names must be unique
        Preconditions.checkState(
                FluentIterable.from(clipsToSave).transform(save -> save.getFile().getName()).toSet().size() == clipsToSave.size()
        );
        // Each distinct clip file is written once; clip points refer to it by name through
        // clips.json.
        for (GeneralAudioRepository.ClipToSave cts : clipsToSave) {
            String fullPath = PREFIX_V1 + cts.getFile().getName();
            Log.e("!!!", "Saving " + cts.getId() + " " + cts.getFile().getAbsolutePath());
            SceneHelper.putFileEntry(cts.getFile(), fullPath, zos);
        }

        // Each clip point is matched to its saved file by audioId. Iterables.find throws
        // NoSuchElementException when no clip has that id, which aborts the save after the files
        // are already written.
        List<ClipEntry> clipEntries = FluentIterable.from(stage.audio().getClipPoints())
                .transform(
                    cp -> {
                        // find cached filename
                        GeneralAudioRepository.ClipToSave clip =  Iterables.find(clipsToSave,
                                input -> input.getId().equals(cp.audioId));
                        File f = clip.getFile();
                        return new ClipEntry(cp.audioId, cp.frameIndex, f.getName());
                    }
                )
                .toList();
        String s = GSON.instance.toJson(clipEntries);
        Log.e("!!!", s);
        SceneHelper.putStringEntry(s, PREFIX_V1 + "clips.json", zos);
    }

    static void storeAudio_v0(@Nonnull CartoonStage stage, @Nonnull ZipOutputStream zos) {
        List<GeneralAudioRepository.SpeechToSave> speeches = stage.audio().collectSpeechFiles();
        Optional<GeneralAudioRepository.SpeechToSave> firstSpeech = FluentIterable.from(speeches).first();
        if (!firstSpeech.isPresent()) {
            return;
        }
    }

    /**
     * Directory based audio format
     */
    static void readAudio_v1(@Nonnull String path, @Nonnull CartoonStage targetStage) throws IOException {
        // Every v1 file is unpacked into the app cache directory.
        File dstDir = StickmanApp.sInstance.getCacheDir();

        // Each index is optional, so an archive may carry speeches, clips, both or neither.
        if (ZipUtils.hasFile(path, PREFIX_V1 + "dialogue.json")) {
            String jsonDialogue = readString(path, PREFIX_V1 + "dialogue.json");
            SpeechCacheEntry[] caches = GSON.instance.fromJson(jsonDialogue, SpeechCacheEntry[].class);
            for (SpeechCacheEntry sce : caches) {
                // The speech file is unpacked and registered with its source line. The viseme,
                // when named, is only extracted under its bare name into the same cache directory.
                File f = resolveInside(dstDir, sce.filename);
                ZipUtils.unpackFile(path, PREFIX_V1 + sce.filename, f);
                targetStage.audio().cacheSpeech(sce.src, f);
                // get visemes if they are present
                if (!TextUtils.isEmpty(sce.viseme)) {
                File visemeFile = resolveInside(dstDir, sce.viseme);
                ZipUtils.unpackFile(path, PREFIX_VISEME_V1 + sce.viseme, visemeFile);
                }
            }
        }

        if (ZipUtils.hasFile(path, PREFIX_V1 + "clips.json")) {
            String jsonClips = readString(path, PREFIX_V1 + "clips.json");
            Log.e("!!!", "read: " + jsonClips);
            ClipEntry[] clipEntries = GSON.instance.fromJson(jsonClips, ClipEntry[].class);

            Map<String, File> filesCached = new HashMap<>(); // might be shared among several clip points
            // Deduplicating the names means a file shared by several clip points is unpacked once.
            // For example, three entries naming a.m4a give one extraction and three registrations.
            Set<String> uniqueClipFiles = FluentIterable.from(clipEntries).transform(ce -> ce.filename).toSet();
            for (String clipFilename : uniqueClipFiles) {
                File f = resolveInside(dstDir, clipFilename);
                f.delete(); // remove a stale copy before unpacking
                ZipUtils.unpackFile(path, PREFIX_V1 + clipFilename, f);

                filesCached.put(clipFilename, f);
            }

            // filesCached holds every file name from the index, so each clip point gets the File
            // unpacked for its name.
            for (ClipEntry cp : clipEntries) {
                targetStage.audio().registerClipPoint(
                        cp.frameIndex, cp.key, filesCached.get(cp.filename));
            }
        }
    }

    /**
     * Simplest format: a single audio file
     */
    static void readPlainAudio(@Nonnull String path, @Nonnull CartoonStage targetStage) throws IOException {
        // Gathers the entries matching any supported extension. When there are several, the one
        // picked is whichever the HashSet iterator yields first.
        Set<String> audioFiles = new HashSet<>();
        for (String s : AudioUtils.SUPPORTED_FORMATS) {
            audioFiles.addAll(ZipUtils.findWithExtension(path, s));
        }

        if (audioFiles.isEmpty()) {
            return;
        }

        String audioFile = audioFiles.iterator().next();
        Log.i(TAG, "Loading single audio file " + audioFile);

        File dst = resolveInside(new File(String.valueOf(StickmanApp.INTERNAL_AUDIO_DIR)), audioFile);
        ZipUtils.unpackFile(path, audioFile, dst);

        // Drops the last extension to form the clip id; for example, "song.mp3" is registered as
        // clip "song" at frame 0.
        String dstName = audioFile.substring(0, audioFile.lastIndexOf("."));
        targetStage.audio().registerClipPoint(0, dstName, dst);
    }

    static String readString(String archPath, String filename) throws IOException {
        return ZipUtils.fetchFileAsByteArray(archPath, filename).toString();
    }

    /**
     * Resolves name against base and compares canonical paths, so "../" segments or absolute names
     * that leave base throw IOException. The separator is added before the prefix test so that a
     * sibling such as "cache2" does not pass for "cache".
     */
    private static File resolveInside(File base, String name) throws IOException {
        File f = new File(base, name);
        String basePath = base.getCanonicalPath();
        String filePath = f.getCanonicalPath();
        if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("Invalid entry name: " + name);
        }
        return f;
    }
}

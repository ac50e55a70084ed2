/*
 * Tracks recorded clip files in an in-memory map by id and hands speech audio to a local speech
 * repository, then builds save lists from both. Speech entries come from a scene's used dialogue
 * lines, each matched to its cached audio and any neighbouring .visemes file. Blocking wrappers
 * run the suspend repository calls on the calling thread.
 */
package ru.prinoto.stickman.features.audio

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import ru.prinoto.stickman.StickmanApp
import ru.prinoto.stickman.features.dialogues.DialogueCollector
import ru.prinoto.stickman.units.Scene
import lansatro.test_sound.data.LocalSpeechRepositoryImpl
import lansatro.test_sound.data.SpeechRepository
import lansatro.test_sound.net.TextLine

/**
 * Caches both rec* audio and speech audio
 */
class GeneralAudioRepository {

    private val TAG = "GeneralAudioRepository"

    /**
     * Built from the application singleton cast to Context, so that instance must exist before
     * this class is constructed.
     */
    internal val mSpeechRepo: SpeechRepository = LocalSpeechRepositoryImpl(StickmanApp.sInstance as Context)

    // {rec id: File}
    private val mLocalCache = mutableMapOf<String, File>()

    private suspend fun collectSpeechFiles(scene: Scene): List<SpeechToSave> {
        val allSceneLines = DialogueCollector(scene).collectUsedLines()

        // viseme file lying next to the audio file, if any
        val visemeGetter: (File) -> File? = { audio ->
            File(audio.parentFile, audio.nameWithoutExtension + ".visemes").takeIf { it.exists() }
        }

        // Only each pair's first element is used, and the hash set removes duplicate lines so each
        // gets one lookup. Lines without cached audio are dropped, which is why the later !!
        // holds.
        return allSceneLines.map { line -> line.first }.toHashSet()
            .asFlow()
            .map { line -> line to mSpeechRepo.getCachedAudio(line) }
            .filterNot { (_, file) -> file == null }
            .map { (line, file) -> SpeechToSave(line.id(), line, file!!, visemeGetter(file)) }
            .toList()
    }

    fun collectClipFiles(): List<ClipToSave> {
        return mLocalCache.map { ClipToSave(it.key, it.value) }
    }

    fun collectSpeechFilesBlocking(scene: Scene): List<SpeechToSave> {
        return runBlocking {
            collectSpeechFiles(scene)
        }
    }

    fun clearCache() {
        Log.d(TAG, "Clearing cache")
        mLocalCache.clear()
        // The caller waits until the repository deletion completes.
        runBlocking {
            mSpeechRepo.deleteAll()
        }
    }

    fun getClipAudio(id: String): File? {
        // Returns null for an unknown id and also for a file deleted from disk, but the stale
        // entry stays in the map.
        return mLocalCache[id].takeIf {
            it != null && it.exists()
        }
    }

    fun putClipAudio(id: String, file: File) {
        mLocalCache[id] = file
    }

    fun putSpeechAudio(textLine: TextLine, src: File) {
        runBlocking {
            mSpeechRepo.cacheAudio(textLine, src)
        }
    }

    data class ClipToSave(val id: String, val file: File)

    data class SpeechToSave(val id: String, val src: TextLine, val file: File, val viseme: File? = null)

}

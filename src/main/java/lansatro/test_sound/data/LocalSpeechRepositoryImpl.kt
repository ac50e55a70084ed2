/*
 * Keeps a cache of audio files on disk and stores the list of cached entries in a DataStore of
 * CachedAudioList. Every read goes through userPreferencesFlow, and getAll turns each stored entry
 * into an AudioLine that getCachedAudio searches by its TextLine. cacheAudio checks getCachedAudio
 * first and then appends a new entry. deleteAll removes every listed file and empties the list,
 * and getCachedAudio calls it when a listed file has gone missing.
 */
package lansatro.test_sound.data

import android.content.Context
import android.util.Log

import androidx.datastore.core.DataStore

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first

import test_sound.app.main.AudioFiles.CachedAudio
import test_sound.app.main.AudioFiles.CachedAudioList

import lansatro.test_sound.net.AudioLine
import lansatro.test_sound.net.TextLine

internal class LocalSpeechRepositoryImpl(
    context: Context,
) : SpeechRepository {

    private val TAG = "AudioFileRepositoryImpl"

    private val dataStore: DataStore<CachedAudioList> = context.cachedAudioStore

    /**
     * An IOException while reading gives an empty default list instead of failing the flow; any
     * other exception is rethrown to the collector.
     */
    private val userPreferencesFlow: Flow<CachedAudioList> = dataStore.data.catch {
        if (it is IOException) {
            it.printStackTrace()
            emit(CachedAudioList.getDefaultInstance())
        } else {
            throw it
        }
    }

    override suspend fun getCachedAudio(line: TextLine): File? {
        // Looks only at the current snapshot of the store and takes the first entry whose source
        // line matches; returns null when none does.
        val audio = getAll().firstOrNull { it.src == line } ?: return null
        return if (audio.file.exists()) audio.file
        else {
            //Deleting cache that points to a missing file
            deleteAll()
            // The exception is thrown after the whole cache has been cleared, so cacheAudio, which
            // calls this first, can also fail with it.
            throw FileNotFoundException("no file for $line: ${audio.file}. Deleting corrupted cache..")
        }
    }

    override suspend fun getAll(): List<AudioLine> {
        val audioList = userPreferencesFlow.first()
        return audioList.objectsList.map {
            val line = TextLine(it.text, it.gender, it.language)
            AudioLine(line, File(it.file))
        }
    }

    override suspend fun deleteAll() {
        getAll().forEach {
            it.file.delete()
        }
        dataStore.updateData {
            it.toBuilder()
                .clear()
                .build()
        }
    }

    override suspend fun cacheAudio(line: TextLine, file: File) {
        if (getCachedAudio(line) != null) {
            Log.d(TAG, "Already cached $line")
            return
        }
        // A missing or zero-byte file is logged and skipped, so this path never adds an empty file
        // to the store.
        if (!file.exists() || file.length() == 0L) {
            Log.e(TAG, "Error, audio file is empty for $line")
            return
        }
        dataStore.updateData { audioList ->
            val newEl = CachedAudio.getDefaultInstance().toBuilder()
                .setFile(file.absolutePath)
                .setGender(line.gender)
                .setText(line.text)
                .setLanguage(line.lang)
                .build()
            audioList.toBuilder()
                .addObjects(newEl)
                .build()
        }
    }
}

/*
 * Declares the DataStore behind the audio cache, kept in cached_audio.pb and serialized by
 * AudioFilesSerializer. It also adds helpers that match a CachedAudio against a TextLine and wrap
 * it as an AudioLine.
 */
package lansatro.test_sound.data

import android.content.Context

import androidx.datastore.dataStore

import java.io.File

import test_sound.app.main.AudioFiles.CachedAudio

import lansatro.test_sound.net.AudioLine
import lansatro.test_sound.net.TextLine

private const val DATA_STORE_FILE_NAME = "cached_audio.pb"

internal val Context.cachedAudioStore by dataStore(
    fileName = DATA_STORE_FILE_NAME,
    serializer = AudioFilesSerializer
)

private fun CachedAudio.isAudioOf(line: TextLine) =
    this.text == line.text && this.language == line.lang && this.gender == line.gender

private fun CachedAudio.toAudioLine(line: TextLine) =
    AudioLine(line, File(this.file))

/*
 * Contract for storing, looking up and clearing audio files cached per TextLine.
 */
package lansatro.test_sound.data

import java.io.File

import lansatro.test_sound.net.AudioLine
import lansatro.test_sound.net.TextLine

internal interface SpeechRepository {

    suspend fun getCachedAudio(line: TextLine): File?
    suspend fun getAll(): List<AudioLine>
    suspend fun deleteAll()

    suspend fun cacheAudio(line: TextLine, file: File)
}

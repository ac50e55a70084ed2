/*
 * Gives a flow of audio lines for a collection of text lines.
 */
package lansatro.test_sound.net

import kotlinx.coroutines.flow.Flow

interface SpeechAudioProvider {
    fun getAudio(lines: Collection<TextLine>): Flow<AudioLine>
}

/*
 * Wraps a source File in a private constructor property and declares no members.
 */
package lansatro.test_sound.sound

import java.io.File

class PlaybackUseCase(private val source: File) {
}

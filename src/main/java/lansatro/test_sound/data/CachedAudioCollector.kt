package lansatro.test_sound.data

import java.io.File
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import lansatro.test_sound.net.TextLine

class CachedAudioCollector:KoinComponent {
    internal val cachedAudioProvider: SpeechRepository by inject()

    // Lines without a cached audio file are left out of the result.
    suspend fun get(lines: List<TextLine>):Map<TextLine, File> {
        val result = mutableMapOf<TextLine, File>()
        lines.forEach {
            // Each line is looked up one at a time, so N lines mean N sequential suspend calls.
            cachedAudioProvider.getCachedAudio(it)?.let {file ->
                result[it] = file
            }
        }
        return result
    }
}

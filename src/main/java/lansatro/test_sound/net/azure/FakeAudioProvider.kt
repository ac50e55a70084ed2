/*
 * Maps each TextLine to an AudioLine with an empty file path, checking the injected credentials
 * token before each element.
 */
package lansatro.test_sound.net.azure

import java.io.File

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.map

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import lansatro.test_sound.net.AudioLine
import lansatro.test_sound.net.CredentialsRequiredException
import lansatro.test_sound.net.CredentialsStorage
import lansatro.test_sound.net.SpeechAudioProvider
import lansatro.test_sound.net.TextLine

class FakeAudioProvider: SpeechAudioProvider, KoinComponent {

    /**
     * Resolved lazily through Koin, so the first lookup happens during flow collection, not at
     * construction.
     */
    private val credentialsProvider:CredentialsStorage by inject()

    override fun getAudio(lines: Collection<TextLine>): Flow<AudioLine> {
        println("Ololo, fakerino")
        // The flow is cold: the checks run only when it is collected, and an empty token ends
        // collection with CredentialsRequiredException before the remaining lines.
        return lines.asFlow()
            .map {
                if (credentialsProvider.getToken().isEmpty()) throw CredentialsRequiredException()
                AudioLine(it, File(""))
            }
    }
}

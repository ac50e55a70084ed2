/*
 * Wraps SpeechAudioProvider's audio flow with retry rules and logs the thread on which each item
 * passes. Koin injects the provider and the credential store lazily. retryWhen restarts the
 * upstream flow from the start, so items sent before a failure are sent again. The attempt counter
 * is shared by all causes. A token refresh is tried only when the first failure is
 * CredentialsRequiredException.
 */
package lansatro.test_sound.net

import android.util.Log
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Deprecated("")
class DownloadAudioUseCase : KoinComponent {
    private val TAG = "DownloadAudioUseCase"
    private val speechAudioProvider by inject<SpeechAudioProvider>()

    private val credentialsProvider by inject<CredentialsStorage>()

    suspend fun requestAudio(lines: List<TextLine>): Flow<AudioLine> {
        return speechAudioProvider.getAudio(lines)
            .retryWhen { cause, attempt ->
                cause.printStackTrace()
                if (cause is IOException) {
                    Log.d(TAG, "IOException. Retrying.. $attempt")
                    // attempt starts at 0, so the waits are 0, 500 and 1000 ms. The check attempt
                    // < 3 allows three retries in total.
                    delay(500 * attempt)
                    attempt < 3
                } else if (cause is CredentialsRequiredException && attempt == 0L) {
                    Log.d(TAG, "AccessDeniedException. Retrying..")
                    try {
                        // If the refresh throws, the flow gives up instead of retrying with the
                        // same token.
                        credentialsProvider.refreshToken()
                        true
                    } catch (t: Throwable) {
                        t.printStackTrace()
                        false
                    }
                } else {
                    false
                }
            }
            .onEach {
                Log.d(TAG, "Running in ${Thread.currentThread().name}")
            }
    }
}

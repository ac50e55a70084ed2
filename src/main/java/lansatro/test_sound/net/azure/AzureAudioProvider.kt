/*
 * Turns text lines into spoken audio files and viseme timing data from an HTTP speech service,
 * keeping the results in the app's cache directory. The public getAudio runs every line
 * concurrently, each with its own retry policy. The private getAudio checks the SpeechRepository
 * first; on a miss, generateAudioAndViseme requests JSON carrying the token, downloads the
 * returned audio, writes a .visemes file and renames the audio after the line id. getViseme later
 * reads that .visemes file by the same id, so it only finds bits for lines generated into this
 * cache directory.
 */
package lansatro.test_sound.net.azure

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import lansatro.test_sound.AudioSettings
import lansatro.test_sound.data.SpeechRepository
import lansatro.test_sound.data.Viseme
import lansatro.test_sound.data.VisemeBit
import lansatro.test_sound.net.AudioLine
import lansatro.test_sound.net.CredentialsRequiredException
import lansatro.test_sound.net.CredentialsStorage
import lansatro.test_sound.net.SpeechAudioProvider
import lansatro.test_sound.net.TextLine
import lansatro.test_sound.net.VisemeProvider

class AzureAudioProvider : SpeechAudioProvider, VisemeProvider, KoinComponent {
    private val TAG = "AzureAudioProvider"
    val credentialsProvider: CredentialsStorage by inject()
    internal val cachedAudioProvider: SpeechRepository by inject()
    val settings: AudioSettings by inject()

    private val context: Context by inject()

    /**
     * Read once when the object is built, so AudioSettings must already be resolvable through Koin
     * at that point.
     */
    private val BASE_URL_PROD: String = settings.voicesUrl()
    private val BASE_URL_DELETE_BLOB = "https://speech-service.example/api/deleteblob"

    /**
     * When false, every line goes to the network and nothing is stored in the repository.
     */
    private val USE_CACHE = true

    override fun getAudio(lines: Collection<TextLine>): Flow<AudioLine> {
        // Lines are fetched concurrently, so results may arrive in a different order from the
        // input. Each line is retried on its own, so lines already delivered don't come again.
        return lines.asFlow()
            .flatMapMerge {
                flow { emit(getAudio(it)) }
                    .retryWhen { cause, attempt ->
                        cause.printStackTrace()
                        // attempt starts at 0, so IOException waits 0, 500 and 1000 ms before
                        // retries and stops once attempt reaches 3, giving four tries in all.
                        if (cause is IOException) {
                            Log.d(TAG, "IOException. Retrying.. $attempt")
                            delay(500 * attempt)
                            attempt < 3
                        } else if (cause is CredentialsRequiredException && attempt == 0L) {
                            Log.d(TAG, "AccessDeniedException. Retrying..")
                            try {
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
            }
            .onEach { Log.d(TAG, "Running in ${Thread.currentThread().name}") }
    }

    private suspend fun getAudio(line: TextLine): AudioLine {
        if (USE_CACHE) {
            val existing = cachedAudioProvider.getCachedAudio(line)
            // The repository may point at a file that has since been removed from the cache
            // directory, so existence is checked before trusting it.
            if (existing != null && existing.exists()) {
                Log.d(TAG, "cache hit for $line")
                return AudioLine(line, existing)
            }
        }

        val result = generateAudioAndViseme(line)
        if (USE_CACHE) {
            cachedAudioProvider.cacheAudio(line, result)
            Log.d(TAG, "caching audio for $line to ${result.absolutePath}")
        }
        return AudioLine(line, result)
    }

    private fun makeUrlToGenerate(line: TextLine): URL {
        val text = line.text
        // A voicesUrl that is not a valid http(s) URL makes this throw a NullPointerException,
        // which the retry policy does not retry.
        val httpBuilder = BASE_URL_PROD.toHttpUrlOrNull()!!.newBuilder()
        httpBuilder.addQueryParameter("returnFormat", "json")
        httpBuilder.addQueryParameter("text", text)
        httpBuilder.addQueryParameter("lang", line.lang)
        httpBuilder.addQueryParameter("gender", line.gender)
        httpBuilder.addQueryParameter("token", credentialsProvider.getToken())
        val url = httpBuilder.build().toString()
        // the query carries the access token, so it is left out of the log
        println("Complex URL: ${httpBuilder.build().redact()}")
        return URL(url)
    }

    private fun makeUrlToDeleteBlob(name: String): URL {
        val httpBuilder = BASE_URL_DELETE_BLOB.toHttpUrlOrNull()!!.newBuilder()
        httpBuilder.addQueryParameter("name", name)
        val url = httpBuilder.build().toString()
        println("Delete blob URL: $url")
        return URL(url)
    }

    private fun request(url: URL): String {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .build()
        return client.newCall(request).execute().use { response ->
            val statusCode = response.code
            if (!response.isSuccessful) {
                println("Request failed with status code: $statusCode")
                // Status 400 and 401 lead to the token refresh path; every other failing status
                // becomes an IOException and is retried.
                if (statusCode in 400..401) {
                    throw CredentialsRequiredException()
                } else {
                    throw IOException()
                }
            }
            val body = response.body!!.string()
            println("Request was successful $body")
            body
        }
    }

    private fun requestJSON(url: URL): Map<*, *> {
        val string = request(url)
        val gson = Gson()
        // Gson turns JSON numbers in an untyped map into Double, which is what the viseme casts
        // below rely on.
        return gson.fromJson(string, Map::class.java)
    }

    private fun generateAudioAndViseme(line: TextLine): File {
        val responseMap = requestJSON(makeUrlToGenerate(line))
        // A missing or non-string field throws here, and that error is not retried.
        val audioUrl = responseMap["audio"] as String
        val hashname = responseMap["hashname"] as String

        val fetchedAudio = downloadAudioFile(audioUrl, hashname)
        // The extension comes from the downloaded file, which is always named .mp3, so a line
        // whose id() is "abc" ends up as abc.mp3.
        val targetFileName = "${line.id()}.${fetchedAudio.absolutePath.substringAfterLast(".")}"
        val output = File(context.cacheDir, targetFileName)
        val viseme = responseMap["visemes"]
        if (viseme != null) {
            val visemesFile = File(context.cacheDir, "${line.id()}.visemes")
            // Visemes may arrive as an object or as a list of lists; any other shape writes an
            // empty JSON array.
            val processed = when (viseme) {
                is Map<*, *> -> SimplifiedViseme.process(viseme as Map<String, Double>)
                is List<*> -> SimplifiedViseme.process(viseme as List<List<Double>>)
                else -> emptyList()
            }
            val visemesJson = Gson().toJson(processed)
            visemesFile.writeText(visemesJson)
        }
        Log.d(TAG, "target: ${output.absolutePath}")
        // renameTo reports failure by returning false, so it is turned into an IOException, which
        // makes the line retried.
        if (!fetchedAudio.renameTo(output)) {
            throw IOException("Can't move audio file")
        }
        return output
    }

    private fun downloadAudioFile(url: String, hashName: String): File {
        println("${Thread.currentThread().name} downloading AUDIO: $url")
        val output = File(context.cacheDir, "$hashName.mp3")
        val cacheRoot = context.cacheDir.canonicalFile
        // hashname comes from the server; resolving the canonical path rejects names such as
        // "../x" that would land outside the cache directory.
        if (!output.canonicalPath.startsWith(cacheRoot.path + File.separator)) {
            throw IOException("Invalid audio file name: $hashName")
        }
        doDownloadFile(url, output)
        return output
    }

    private fun deleteBlob(name: String) {
        val url = makeUrlToDeleteBlob(name)
        request(url)
    }

    /**
     * Deletes files recursively but leaves the directories themselves; listFiles returns null on
     * an I/O error, which ends the walk at that level.
     */
    private fun cleanDirectory(directory: File) {
        if (!directory.exists()) {
            return
        }
        val files = directory.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                cleanDirectory(file)
            } else {
                file.delete()
            }
        }
    }

    private fun doDownloadFile(url: String, destFile: File) {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        val inputStream = connection.inputStream
        // The response body is streamed straight into destFile, replacing any earlier contents.
        FileOutputStream(destFile).use {
            inputStream.copyTo(it)
        }
    }

    override fun getViseme(line: TextLine): Viseme {
        // if viseme cache exists, use it
        val visemesFile = File(context.cacheDir, "${line.id()}.visemes")
        val viseme = Viseme()
        // The file is written only by generateAudioAndViseme, so it exists only for lines whose
        // audio was generated rather than taken from the repository cache in an earlier run.
        if (visemesFile.exists()) {
            val visemes = Gson()
                .fromJson(visemesFile.readText(), Array<VisemeBit>::class.java)
            viseme.bits = visemes.toList()
            return viseme
        }
        Log.d(TAG, "getViseme: no viseme file for $line")

        // Without a file the caller gets a fresh Viseme whose bits were never assigned.
        return viseme
    }

}

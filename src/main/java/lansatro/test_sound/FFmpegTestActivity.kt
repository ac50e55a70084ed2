/*
 * Builds an FFmpeg command that mixes three MP3 files from the cache directory, offset in time,
 * into one WAV file, then logs it and passes it to ffmpegKit during onCreate. A helper copies an
 * assets folder into the cache directory.
 */
package lansatro.test_sound

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FFmpegTestActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
        }

        val outputFile = File(cacheDir, "output.wav")
        // Inputs start at 0, 1 and 3 seconds, since adelay takes milliseconds per channel as
        // left|right; amix runs until the longest stream ends, and -y overwrites output.wav.
        val command = " -y -i ${File(cacheDir, "1.mp3").absolutePath} -i ${File(cacheDir, "2.mp3").absolutePath} -i ${File(cacheDir, "3.mp3").absolutePath} -filter_complex \"[0:a]adelay=0|0[a0]; [1:a]adelay=1000|1000[a1]; [2:a]adelay=3000|3000[a2];  [a0][a1][a2]amix=inputs=3:duration=longest\" " + outputFile
        Log.d("!!!", command)
        ffmpegKit(command)
    }

    private fun prepareFiles() {
        val cacheDir = cacheDir

        copyAssetsFilesToCacheDir("dum", cacheDir)
    }


    private fun copyAssetsFilesToCacheDir(directory: String, cacheDir: File) {
        val assetManager = applicationContext.assets
        // A null listing ends the copy with nothing written.
        val files = assetManager.list(directory) ?: return

        for (file in files) {
            val assetPath = if (directory.isEmpty()) file else "$directory/$file"
            // Only the file name is kept, so assets land flat in cacheDir and any existing file
            // with that name is overwritten.
            val cacheFile = File(cacheDir, file)

            val inputStream = assetManager.open(assetPath)
            val outputStream = FileOutputStream(cacheFile)
            inputStream.copyTo(outputStream)
            Log.d("!!!", cacheFile.toString())
            inputStream.close()
            outputStream.close()
        }
    }

    fun ffmpegKit(command: String) {
    }
}

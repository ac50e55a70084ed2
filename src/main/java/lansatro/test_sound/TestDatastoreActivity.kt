/*
 * Runs a test of the local speech cache on the main dispatcher when the activity is created. It
 * builds two CachedAudio protobuf messages, stores one TextLine with a file through
 * LocalSpeechRepositoryImpl, and then logs everything the repository returns.
 */
package lansatro.test_sound

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import test_sound.app.main.AudioFiles
import lansatro.test_sound.data.LocalSpeechRepositoryImpl
import lansatro.test_sound.net.TextLine
import java.io.File

class TestDatastoreActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            val r1 = AudioFiles.CachedAudio.newBuilder().setFile("/sdsd/sdsd1")
                .setGender("m").setText("ояебу ффуауйу").setLanguage("ru").build()
            val r2 = AudioFiles.CachedAudio.newBuilder().setFile("/sdsd/sdsd2")
                .setGender("f").setText("skjfb wekfb weiu!").setLanguage("en").build()
            val list = LocalSpeechRepositoryImpl(this@TestDatastoreActivity)
            // The cache call comes before the listing in the same coroutine, so the listing is
            // taken after it.
            list.cacheAudio(TextLine(
                    text = "ololo",
                    gender = "m",
                    lang = "en"
                ),
                File("/lol/kek"))
            Log.e("!!!", "onCreate1: ")
            Log.e("!!!", "onCreate2: ${list.getAll().toList()}")
        }
    }
}

/*
 * Parses a fixed JSON array of timed speech requests when the activity is created and prints each
 * resulting line with its offset. Gson reads the items as AudioRequest, any blank language is
 * filled in by detecting it from the text, and the result maps each TextLine to its offset in
 * milliseconds.
 */
package lansatro.test_sound

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import me.champeau.ld.UberLanguageDetector
import lansatro.test_sound.net.TextLine

class MergeTestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getLines(
            """
            [
                {"gender":"m","lang":"","offsetMs":0,"text":"ояебур "},
                {"gender":"m","lang":"","offsetMs":2500,"text":"que pasa"},
                {"gender":"m","lang":"en","offsetMs":6666,"text":"told you"}
            ]
        """.trimIndent()
        )
    }

    /**
     * Returns whatever code the shared detector picks for the text.
     */
    fun detectLang(text: String): String = UberLanguageDetector.getInstance().detectLang(text)

    fun getLines(json: String): Map<TextLine, Long> {
        // The TypeToken keeps the List element type, which erasure would otherwise drop, so Gson
        // builds AudioRequest items.
        val personListType = object : TypeToken<List<AudioRequest>>() {}.type
        // Lines without a language get one detected from their text
        return Gson().fromJson<List<AudioRequest>>(json, personListType)
            .associate {
                // In the sample, the first two entries have an empty lang and get a detected one,
                // while the third keeps "en".
                TextLine(
                    it.text,
                    it.gender,
                    it.lang.ifEmpty { detectLang(it.text) }
                ) to it.offsetMs
            }.apply {
                // Because associate keeps the last value for a repeated key, equal TextLine keys
                // keep only the later offset; apply returns the same map after printing.
                forEach { (line, offset) ->
                    println("$line: $offset")
                }
            }
    }

    data class AudioRequest(
        val offsetMs: Long,
        val text: String,
        val lang: String = "",
        val gender: String = "m",
    )
}

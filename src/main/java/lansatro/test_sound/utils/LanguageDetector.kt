/*
 * Returns "ru" when the detector reports "ru" or "bg" for the text, and "en" for any other result.
 */
package lansatro.test_sound.utils

import me.champeau.ld.UberLanguageDetector

class LanguageDetector {
    fun detectLang(text: String): String =
        when (UberLanguageDetector.getInstance().detectLang(text)) {
            "ru" -> "ru"
            "bg" -> "ru"
            else -> "en"
        }
}

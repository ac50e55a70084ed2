/*
 * Holds a line of text with its gender and language, and derives an identifier from them.
 */
package lansatro.test_sound.net

import java.security.MessageDigest

data class TextLine (val text: String,
                     val gender: String,
                     val lang: String = "en",
                     ){
    /**
     * Lowercase hex MD5 of the text joined with gender and language, so equal fields give equal
     * ids.
     */
    fun id(): String = "${text.hash()}_${gender}_${lang}"

    private fun String.hash() =
        MessageDigest.getInstance("MD5")
            .digest(toByteArray())
            .fold("", { str, it -> str + "%02x".format(it) })
}

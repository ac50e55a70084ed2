/*
 * Declares a source of token strings whose retrieval may fail with IOException.
 */
package lansatro.test_sound.net

import java.io.IOException

interface TokenProvider {
    @Throws(IOException::class)
    fun getToken(): String
}

/*
 * Declares a lookup that turns a TextLine into a Viseme.
 */
package lansatro.test_sound.net

import lansatro.test_sound.data.Viseme

interface VisemeProvider {

    fun getViseme(line: TextLine): Viseme
}

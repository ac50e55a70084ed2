/*
 * Pairs a source text line with the file that holds its audio.
 */
package lansatro.test_sound.net

import java.io.File

data class AudioLine(val src: TextLine, val file: File)

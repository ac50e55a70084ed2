/*
 * Contract for supplying a voices URL string; implementations decide its source.
 */
package lansatro.test_sound

interface AudioSettings {
    fun voicesUrl(): String
}

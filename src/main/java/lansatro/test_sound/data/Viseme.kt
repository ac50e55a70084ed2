/*
 * Holds a collection of VisemeBit entries, which starts as an empty ArrayList.
 */
package lansatro.test_sound.data

class Viseme {
    var bits: Collection<VisemeBit> = ArrayList()
}

/*
 * Pairs a viseme number with ts; toString puts the viseme first, so viseme 3 with ts 120 gives
 * "3:120".
 */
package lansatro.test_sound.data

class VisemeBit(val ts: Int, val viseme: Int) {
    override fun toString(): String {
        return "$viseme:$ts"
    }
}

/*
 * Converts timed raw viseme ids into VisemeBit entries carrying one of four shape codes, from
 * either offset-keyed maps or [offset, id] pairs. Both paths snap offsets down to 25-unit steps,
 * keep the last id per step, and translate ids through the shared table; output follows
 * first-insertion order of each step.
 */
package lansatro.test_sound.net.azure

import lansatro.test_sound.data.VisemeBit

class SimplifiedViseme {

    companion object {
        // Maps raw viseme ids to four simplified mouth shapes
        private val simplifiedVisemesMap = mapOf<Int, Int>(
            0 to 0,
            21 to 0,
            18 to 0,
            1 to 1,
            2 to 1,
            9 to 1,
            11 to 1,
            20 to 1,
            4 to 2,
            5 to 2,
            6 to 2,
            12 to 2,
            14 to 2,
            15 to 2,
            17 to 2,
            19 to 2,
            3 to 3,
            7 to 3,
            10 to 3,
            13 to 3,
            16 to 3,
            8 to 3
        )

        /**
         * Keys are parsed as Double and truncated, e.g. "137.9" becomes 137, then step 125; a
         * non-numeric key throws NumberFormatException.
         */
        fun process(rawVisemes: Map<String, Double>): List<VisemeBit> {
            val visemesTimed: MutableMap<Int, Double> = mutableMapOf()
            rawVisemes.forEach { key, viseme ->
                // Rounds the offset down to a multiple of 25
                val keyFixed: (Int) -> Int = { it - it % 25 }
                // Negative offsets round toward zero, e.g. -10 becomes 0; a later entry on the
                // same step overwrites an earlier one.
                visemesTimed[keyFixed(key.toDouble().toInt())] = viseme
            }
            // Ids are truncated, so 3.7 maps like 3; an id absent from the table makes the !!
            // below throw.
            return visemesTimed
                .map<Int, Double, Pair<Int, Int?>> { (key, viseme) -> key to simplifiedVisemesMap[viseme.toInt()] }
                .map{ VisemeBit(ts = it.first, viseme = it.second!!) }
        }
        /**
         * Each inner list is read as [offset, id]; extra elements are ignored and fewer than two
         * throw IndexOutOfBoundsException.
         */
        fun process(rawVisemes: List<List<Double>>): List<VisemeBit> {
            val visemesTimed: MutableMap<Int, Int> = mutableMapOf()
            rawVisemes.forEach { viseme ->
                // Rounds the offset down to a multiple of 25
                val keyFixed: (Int) -> Int = { it - it % 25 }
                // Example: [60.0, 19.0] then [70.0, 3.0] both land on step 50, leaving id 3.
                visemesTimed[keyFixed(viseme[0].toInt())] = viseme[1].toInt()
            }
            return visemesTimed
                .map { (key, viseme) -> key to simplifiedVisemesMap[viseme] }
                .map{ VisemeBit(ts = it.first, viseme = it.second!!) }
        }
    }


}

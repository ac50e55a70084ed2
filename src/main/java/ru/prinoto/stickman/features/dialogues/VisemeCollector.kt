/*
 * Turns spoken lines in a source scene into per-frame viseme values for a generated scene. Units
 * with VisemeMeta or BubbleMeta are gathered by name. For each unit, the source frames are scanned
 * for where each new text line starts, and that start is mapped to the generated frame whose
 * mOriginFrameIndex matches. The provider's viseme bits are then placed at frame offsets from
 * there. The public entry blocks on the suspend provider calls through runBlocking.
 */
package ru.prinoto.stickman.features.dialogues

import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.prinoto.stickman.units.BubbleMeta
import ru.prinoto.stickman.units.Frame
import ru.prinoto.stickman.units.Scene
import ru.prinoto.stickman.units.VisemeMeta
import lansatro.test_sound.net.TextLine
import lansatro.test_sound.net.VisemeProvider

class VisemeCollector(private val srcScene: Scene, private val genScene: Scene) : KoinComponent {

    private val visemeProvider: VisemeProvider by inject()
    private val dialogues = DialogueCollector(srcScene)
    private val FRAME_DURATION = 1000f / 60
    
    fun getVisemesToApply(): Map<String, Map<Int, Int>> = runBlocking {
        unitNamesWithVisemes().associateWith { unitName ->
            getVisemesToApply(unitName)
        }
    }
    
    /**
     * Возвращает мапу Фрейм -> Номер бита визема
     */
    private suspend fun getVisemesToApply(unitName: String): Map<Int, Int> {
        val result = mutableMapOf<Int, Int>()
        for ((textLine, startsFrame) in collectTextLinesForUnit(unitName)) {
            val generatedSceneFrame = toGeneratedIndex(genScene, startsFrame)
            // putAll lets a later line overwrite an earlier line's viseme on any frame they share.
            result.putAll(getVisemeBits(textLine, generatedSceneFrame))
        }
        return result
    }

    private fun toGeneratedIndex(genScene: Scene, origIndex: Int): Int {
        // indexOfFirst gives -1 when no generated frame has this origin index, and that shifts
        // every offset for the line by -1.
        return genScene.frames.indexOfFirst { frame ->
            frame.mOriginFrameIndex == origIndex
        }
    }
    
    private suspend fun getVisemeBits(textLine: TextLine, offsetInFrames: Int): Map<Int, Int> {
        return visemeProvider.getViseme(textLine).bits.associate { bit ->
            val offsetByStartInFrames = (bit.ts / FRAME_DURATION).toInt()
            (offsetByStartInFrames + offsetInFrames) to bit.viseme
        }
    }

    private fun collectTextLinesForUnit(unitName: String): Sequence<Pair<TextLine, Int>> {
        return sequence {
            var lastTextLine: TextLine? = null
            for (i in 0 until srcScene.framesNumber) {
                val frame = srcScene.getFrameByIndex(i)
                val textLine = findTextLineOnFrame(frame, unitName)
                if (textLine != null) {
                    // A line spanning many frames is yielded once. A frame with no line resets
                    // lastTextLine to null, so the same line showing up again after a gap is
                    // yielded again.
                    if (textLine != lastTextLine) {
                        yield(textLine to i)
                    }
                }
                lastTextLine = textLine
            }
        }
    }
    
    private fun findTextLineOnFrame(frame: Frame, unitName: String): TextLine? {
        val unit = frame.units.find {
            it.name == unitName
        }

        // A speech bubble's line is in its BubbleMeta, read as DialogueCollector speaks it.
        if (unit?.meta is BubbleMeta) {
            return dialogues.textLine(unit)
        }
        val meta = unit?.meta as VisemeMeta?
        if (meta != null) {
            // Null or empty text counts as no line on this frame.
            if (!meta.text.isNullOrEmpty()) {
                return TextLine(meta.text, meta.gender, meta.lang)
            }
        }
        return null
    }

    private fun unitNamesWithVisemes(): Set<String> {
        // A unit is included if it has such meta on any frame.
        return srcScene.frames.flatMap { frame ->
            frame.units
        }.filter { u ->
            u.meta is VisemeMeta || u.meta is BubbleMeta
        }.map { u ->
            u.name
        }.toSet()
    }
}

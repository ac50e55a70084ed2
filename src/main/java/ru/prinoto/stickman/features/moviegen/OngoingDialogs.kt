/*
 * Turns the scene's dialogue lines, grouped by origin frame index, into speech points timed in
 * milliseconds as generated frames are visited. The grouping is collected once, blocking the
 * constructing thread. Each index's lines are consumed by the first frame carrying it, so later
 * frames with that index add nothing.
 */
package ru.prinoto.stickman.features.moviegen

import com.google.common.collect.Multimap

import kotlinx.coroutines.runBlocking

import ru.prinoto.stickman.features.audio.SpeechAudioPointMs
import ru.prinoto.stickman.features.dialogues.DialogueCollector
import ru.prinoto.stickman.units.Frame
import ru.prinoto.stickman.units.Scene

import lansatro.test_sound.net.TextLine

class OngoingDialogs(val scene: Scene) {

    val dc = DialogueCollector(scene)
    private val ongoingDialogs: Multimap<Int, TextLine> = runBlocking { dc.collectUsedLinesAsMultimap() }
    val speechPoints = mutableListOf<SpeechAudioPointMs>()

    fun collectSpeechPoints(genFrame: Frame) {
        ongoingDialogs.get(genFrame.mOriginFrameIndex)?.let {
            if (it.isNotEmpty()) {
                // The time comes from the generated frame's id, so id 3 with a FRAME_DURATION of
                // 40 gives 120 ms.
                speechPoints.addAll(it.map {line ->
                    SpeechAudioPointMs(line, genFrame.id * dc.FRAME_DURATION.toLong())
                }.toList())
                ongoingDialogs.removeAll(genFrame.mOriginFrameIndex)
            }
        }
    }

    fun printSpeechPoints() {
        speechPoints.forEach(::println)
    }

}

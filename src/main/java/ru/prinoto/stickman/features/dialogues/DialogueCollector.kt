/*
 * Finds the spoken lines in a scene and builds one audio file from them. Each frame's bubble and
 * viseme units with non-empty text become TextLines, and a line is reported at each frame where it
 * appears but was absent from the frame before. These pairs are returned as a lazy sequence, a
 * list or a multimap, or turned into SpeechAudioPointMs timed against a generated scene and merged
 * by AudioMerger, whose callback runs FFmpegWrapper and blocks on its result.
 */
package ru.prinoto.stickman.features.dialogues

import com.google.common.base.Preconditions
import com.google.common.collect.ArrayListMultimap
import com.google.common.collect.Multimap
import com.lansatro.commons.utils.FFmpegWrapper
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.prinoto.stickman.StickmanApp
import ru.prinoto.stickman.features.audio.AudioMerger
import ru.prinoto.stickman.features.audio.SpeechAudioPointMs
import ru.prinoto.stickman.units.BubbleMeta
import ru.prinoto.stickman.units.Frame
import ru.prinoto.stickman.units.Scene
import ru.prinoto.stickman.units.SpeechBubble
import ru.prinoto.stickman.units.Unit
import ru.prinoto.stickman.units.VisemeMeta
import lansatro.test_sound.net.SpeechAudioProvider
import lansatro.test_sound.net.TextLine
import java.io.File

/**
 * Собирает диалоги из реплик.
 */
class DialogueCollector(private val scene: Scene) : KoinComponent {

    private val speechAudioProvider: SpeechAudioProvider by inject()

    /**
     * All lines on one frame share that frame's index, and equal TextLines on the same frame
     * collapse into one key.
     */
    private fun linesOnFrame(frame: Frame, index: Int): Map<TextLine, Int> = frame.units
        .mapNotNull { textLine(it) }
        .associateWith { index }

    /**
     * Собирает нарезку TextLine. Первый элемент пары TextLine, второй - кадр, на котором появилась реплика
     * (её не было на предыдущем кадре)
     */
    suspend fun collectUsedLines(): Sequence<Pair<TextLine, Int>> = sequence {
        // Only the previous frame is remembered, so a line that vanishes and returns is yielded
        // again: text on frames 0, 1 and 3 yields index 0 and index 3.
        var previous: Map<TextLine, Int> = mapOf()
        for (i in 0 until scene.framesNumber) {
            val current: Map<TextLine, Int> = linesOnFrame(scene.getFrameByIndex(i), i)

            for (px in current) {
                if (!previous.containsKey(px.key)) {
                    yield(px.key to i)
                }
            }
            previous = current
        }
    }

    suspend fun collectUsedLinesAsMultimap(): Multimap<Int, TextLine> {
        val mm = ArrayListMultimap.create<Int, TextLine>()
        // Lines that first appear on the same frame are all kept under that frame's index, in scan
        // order.
        collectUsedLines().asFlow().collect {
            mm.put(it.second, it.first)
        }
        return mm
    }

    /**
     * runBlocking only builds the lazy sequence; toList then runs the whole frame scan on the
     * calling thread.
     */
    fun collectUsedLinesBlocking() : List<Pair<TextLine, Int>> = runBlocking {
        collectUsedLines()
    }.toList()

    private suspend fun collectAndMerge(movie: Scene): File {
        val list = collectUsedLines()
            .map {
                SpeechAudioPointMs(
                    it.first, toGeneratedIndex(movie, it.second)
                )
            }
            .toList()
        // With no text in the scene this throws IllegalStateException before any audio work
        // starts.
        Preconditions.checkState(list.isNotEmpty())
        val merger = AudioMerger(list)
        return merger.merge { FFmpegWrapper.execute(StickmanApp.sInstance, it).blockingGet()}
    }

    suspend fun merge(speechAudioPoints: List<SpeechAudioPointMs>): File {
        val merger = AudioMerger(speechAudioPoints)
        return merger.merge { FFmpegWrapper.execute(StickmanApp.sInstance, it).blockingGet()}
    }

    fun mergeBlocking(speechAudioPoints: List<SpeechAudioPointMs>): File {
        return runBlocking {
            merge(speechAudioPoints)
        }
    }

    // Переводит индекс кадра исходной сцены (оригинальный)
    // во время в мс в результирующей сцене
    private fun toGeneratedIndex(genScene: Scene, srcFrameIndex: Int): Long {
        val frames = genScene.frames
        val i = frames.indexOfFirst {
            it.mOriginFrameIndex == srcFrameIndex
        }
        // A source frame with no generated counterpart is placed just past the generated scene's
        // last frame.
        val ffi: Float = if (i == -1) frames.size.toFloat() else i.toFloat()
        // The result is truncated, not rounded, so index 60 gives about 1000 ms.
        return (ffi * FRAME_DURATION).toLong()
    }

    /**
     * Milliseconds per frame, which is 60 frames per second.
     */
    val FRAME_DURATION = 16.666666f

    fun hasDialogue(): Boolean {
        // Text is read through extractText, which checks whether the unit is a SpeechBubble, while
        // textLine checks the type of its meta.
        return scene.frames.flatMap { it.units }
            .any { !extractText(it).isNullOrEmpty() }
    }

    private fun extractText(unit: Unit): String? {
        return when (unit) {
            is SpeechBubble -> unit.meta.text
            else -> (unit.meta as? VisemeMeta)?.text
        }
    }

    /**
     * Null or empty text returns null, so silent units never become lines or audio points.
     */
    internal fun textLine(unit: Unit): TextLine? {
        return when (unit.meta) {
            is BubbleMeta -> {
                val bubbleMeta = unit.meta as BubbleMeta
                if (!bubbleMeta.text.isNullOrEmpty()) {
                    TextLine(bubbleMeta.text, bubbleMeta.gender, bubbleMeta.lang)
                } else {
                    null
                }
            }

            is VisemeMeta -> {
                val visemeMeta = unit.meta as VisemeMeta
                if (!visemeMeta.text.isNullOrEmpty()) {
                    TextLine(visemeMeta.text, visemeMeta.gender, visemeMeta.lang)
                } else {
                    null
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * Lines are detected in this collector's own scene, and movie is used only to turn their frame
     * indexes into times.
     */
    fun collectAndMergeBlocking(movie: Scene): File = runBlocking {
        collectAndMerge(movie)
    }

    suspend fun getSingleLine(textLine: TextLine): File {
        // The provider's flow is read only up to its first result, and an empty flow makes first
        // throw NoSuchElementException.
        return speechAudioProvider.getAudio(listOf(textLine)).first().file
    }

}

/*
 * Mixes speech clips into one WAV file in the app cache with FFmpeg, each clip delayed by its
 * offset in milliseconds. merge gets clip files from the injected speech provider and pairs them
 * with the speechAudioPoints offsets in list order. It then builds the argument string, passes it
 * to runFFmpeg and returns the file once that call returns.
 */
package ru.prinoto.stickman.features.audio

import android.content.Context
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.zip
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.File
import lansatro.test_sound.net.SpeechAudioProvider

class AudioMerger(
    private val speechAudioPoints: List<SpeechAudioPointMs>,
) : KoinComponent {

    private val speechAudioProvider: SpeechAudioProvider by inject()
    private val generalAudioProvider: SpeechAudioProvider by inject()
    private val context: Context by inject()

    /**
     * @return fileList to offset
     */
    suspend fun prepareGeneralPoints(generalAudioPoints: Collection<GeneralAudioPointMs>): Collection<Pair<File, Long>> {
         return emptyList()
    }

    private suspend fun prepareSpeechPoints(): Collection<Pair<File, Long>> {
        val offsets = speechAudioPoints.map {it.offsetMs }
        val lines = speechAudioPoints.map { it.textLine}

        // zip pairs offsets and provider results by position and stops at the shorter flow, so an
        // unmatched offset or clip is dropped.
        return offsets
            .asFlow()
            .zip(speechAudioProvider.getAudio(lines)) { offset, line ->
                line.file to offset
            }.toList()
    }

    suspend fun merge(runFFmpeg: (String) -> Unit): File {
        val merged = File(context.cacheDir, "merged.wav")
        // Clears any earlier result so a stale file is not returned when FFmpeg writes nothing.
        merged.delete()

        val filesWithOffsets = prepareSpeechPoints()

        val cmd = makeMergeAudioCommand(filesWithOffsets, merged)
        println(cmd)

        runFFmpeg(cmd)

        return merged
    }

    private fun makeMergeAudioCommand(filesWithOffsets: Collection<Pair<File, Long>>, output: File): String {
        val sb = StringBuilder()

        sb.append(" -y")

        filesWithOffsets.forEach { (file, _) ->
            sb.append(" -i $file")
        }

        sb.append(" -filter_complex \"")

        // Each input gets the same delay on its first two channels, so offset 1500 on input 0
        // yields "[0:a]adelay=1500|1500[a0]; ".
        filesWithOffsets.forEachIndexed { index, (_, offset) ->
            sb.append("[$index:a]adelay=$offset|$offset[a$index]; ")
        }

        sb.append(" ")

        repeat(filesWithOffsets.size) {
            sb.append("[a$it]")
        }
        
        sb.append("amix=inputs=${filesWithOffsets.size}:duration=longest\"")

        sb.append(" $output")

        return sb.toString()
    }
}

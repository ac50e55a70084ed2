/*
 * Plays an audio file through the BASS library, taking the file either fixed at construction or
 * from a StageAudio's last merged file at each start. startAt resolves the file and hands it to
 * start, which frees the previous stream, plays a new one from the requested offset and posts its
 * handle to liveData. stop and onDestroy stop whichever channel liveData currently holds.
 */
package ru.prinoto.stickman.features.editor.widgets.speechbubbles

import androidx.lifecycle.MutableLiveData

import com.un4seen.bass.BASS

import java.io.File

import kotlin.properties.ReadOnlyProperty

import ru.prinoto.stickman.features.audio.StageAudio

class PlaybackUseCase {

    private val filedelegate: ReadOnlyProperty<Nothing?, File?>

    init {
        BASS.BASS_Init(-1, 22050, 0)
    }

    val liveData = MutableLiveData<Int>(0)

    // handle of the stream created by the latest start, or 0 when none is held
    private var currentStream = 0

    constructor(file: File) {
        // The file is captured once and returned unchanged on every read.
        filedelegate = ReadOnlyProperty { _: Nothing?, _ -> file }
    }

    constructor(audio: StageAudio) {
        // Reads the merged file's current value on each access, so later merges are picked up.
        filedelegate = ReadOnlyProperty { _: Nothing?, _ -> audio.lastMergedFile.value }
    }

    fun onDestroy() {
        BASS.BASS_ChannelStop(liveData.value!!)
        BASS.BASS_StreamFree(currentStream)
        // Resetting to 0 keeps the next start from freeing this handle again.
        currentStream = 0
    }

    fun start() {
        startAt(0)
    }

    fun start(source: File, callback: Runnable? = null, offsetMs: Long = 0) {
        if (currentStream != 0) {
            BASS.BASS_StreamFree(currentStream)
        }
        val stream = BASS.BASS_StreamCreateFile(source.absolutePath, 0, 0, 0)
        currentStream = stream
        BASS.BASS_ChannelPlay(stream, false)
        // sync type 2: fires when playback reaches the end
        BASS.BASS_ChannelSetSync(stream, 2, 0, BASS.SYNCPROC { handle, channel, data, user ->
            callback?.run()
        }, null)
        // The offset is turned into seconds before the byte conversion, e.g. 1500 ms becomes 1.5
        // s.
        BASS.BASS_ChannelSetPosition(
            stream,
            BASS.BASS_ChannelSeconds2Bytes(stream, offsetMs / 1000.0),
            0
        )
        // The restart flag is true only for a zero offset; otherwise play resumes from the
        // position just set.
        BASS.BASS_ChannelPlay(stream, offsetMs == 0L)
        // postValue applies asynchronously, so reading liveData.value right after may still give
        // the earlier handle.
        liveData.postValue(stream)
    }

    fun startAt(ts: Long) {
        // If the file is null, nothing plays and liveData keeps its value.
        val file by filedelegate
        file?.let {
            start(it, null, ts)
        }
    }

    fun stop() {
        BASS.BASS_ChannelStop(liveData.value!!)
        liveData.postValue(0)
    }
}

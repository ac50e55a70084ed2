/*
 * Plays one audio file at a time through BASS and publishes the playing stream's handle in
 * liveData, set to 0 by stop. The constructor fixes where the file comes from: either a given File
 * or the stage audio's last merged file, which is read again on each startAt. start replaces any
 * held stream, seeks to the offset and plays, running the optional callback when the stream ends.
 */
package ru.prinoto.stickman.features.editor.widgets.speechbubbles

import androidx.lifecycle.MutableLiveData

import com.un4seen.bass.BASS

import java.io.File

import kotlin.properties.ReadOnlyProperty

import ru.prinoto.stickman.features.audio.StageAudio

class AudioPlaybackUseCase {

    init {
        BASS.BASS_Init(-1, 22050, 0);
    }

    val liveData = MutableLiveData(0)

    // supplies the file to play; for stage audio it is the last merged track
    private val fileDelegate: ReadOnlyProperty<Nothing?, File?>

    // handle of the stream created by the latest start, or 0 when none is held
    private var currentStream = 0

    constructor(file: File) {
        fileDelegate = ReadOnlyProperty { _, _ -> file }
    }

    constructor(audio: StageAudio) {
        fileDelegate = ReadOnlyProperty { _, _ -> audio.lastMergedFile.value }
    }

    fun start(source: File, callback: Runnable? = null, offsetMs: Long = 0) {
        if (currentStream != 0) {
            BASS.BASS_StreamFree(currentStream)
        }
        val stream = BASS.BASS_StreamCreateFile(source.absolutePath,
            0, 0, 0)
        currentStream = stream
        BASS.BASS_ChannelPlay(stream, false);
        BASS.BASS_ChannelSetSync(stream, BASS.BASS_SYNC_END, 0, { handle, channel, data, user ->
            if (callback != null) {
                callback.run()
            }
        }, null)
        BASS.BASS_ChannelSetPosition(
            stream, BASS.BASS_ChannelSeconds2Bytes(stream, offsetMs / 1000.0), BASS.BASS_POS_BYTE
        )
        // The restart flag is true only at zero offset; otherwise playback continues from the
        // position just set, so 1500 ms plays from 1.5 s.
        BASS.BASS_ChannelPlay(stream, offsetMs == 0L)
        liveData.postValue(stream)
    }

    fun startAt(ts: Long) {
        // A null file makes this a no-op.
        val file by fileDelegate
        file?.let { start(it, offsetMs = ts) }
    }

    fun start() {
        startAt(0)
    }

    fun stop() {
        BASS.BASS_ChannelStop(liveData.value!!)
        liveData.postValue(0)
    }

    fun onDestroy() {
        BASS.BASS_ChannelStop(liveData.value!!)
        BASS.BASS_StreamFree(currentStream)
        currentStream = 0
    }

}

/*
 * Drives BASS recording and playback for voice and music clips held in AudioData, as a
 * process-wide singleton. The constructor initializes output at 22050 Hz, falling back to 44100,
 * and records the accepted rate in sSupportedRate, which createAudioData stamps onto new data. Two
 * handles, mRecChan and mPlaybackChan, track the active recording and playback, with 0 meaning
 * idle. startAtTime stops current activity and then records into, or plays from, the voice buffer,
 * or plays the music file, at the given millisecond. The remaining methods load voice or music
 * from a zip archive, switch an AudioData's mode, and write the voice buffer or music file to disk
 * or a stream.
 */
package ru.prinoto.stickman.features.audio;

import android.util.Log;
import android.widget.Toast;

import com.google.inject.internal.Preconditions;
import com.un4seen.bass.BASS;
import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.prinoto.stickman.StickmanApp;

@Deprecated
public class LegacyAudioManager {

    static final int LOW_RATE = 22050;
    static final int NORMAL_RATE = 44100;

    private static LegacyAudioManager sInstance;
    /**
     * Stays 0 if neither BASS_Init call succeeds, and createAudioData then hands that rate out.
     */
    private static int sSupportedRate;

    public static synchronized LegacyAudioManager getInstance() {
        if (sInstance == null) {
            sInstance = new LegacyAudioManager();
        }

        return sInstance;
    }

    public static AudioData createAudioData() {
        AudioData d = new AudioData();
        d.mRate = sSupportedRate;
        return d;
    }


    private String TAG = "AudioManager";

    /**
     * 0 means no playback stream is open.
     */
    private int mPlaybackChan;
    /**
     * 0 means no recording is running.
     */
    private int mRecChan;

    /**
     * Tries the lower rate first and falls back to the normal rate. A failed recording init only
     * shows a toast, so playback still works.
     */
    private LegacyAudioManager() {
        if (!BASS.BASS_Init(-1, LOW_RATE, 0)) {
            if (!BASS.BASS_Init(-1, NORMAL_RATE, 0)) {
                Log.e(TAG, "Can't initialize audio device");
                return;
            } else {
                Log.i(TAG, "using 44100");
                sSupportedRate = NORMAL_RATE;
            }
        } else {
            Log.i(TAG, "using 22050");
            sSupportedRate = LOW_RATE;
        }

        if (!BASS.BASS_RecordInit(-1)) {
            error("Can't initialize recording device");
        }
    }

    private void error(String es) {
        Toast.makeText(StickmanApp.sInstance, es, Toast.LENGTH_LONG).show();
    }

    public void stopRecording() {
        BASS.BASS_ChannelStop(mRecChan);
        mRecChan = 0;
    }

    /* Stops all activity immediately */
    public void stopPlaying() {
        BASS.BASS_ChannelStop(mPlaybackChan);
        mPlaybackChan = 0;
    }

    /**
     * Stops only one kind of activity: a running recording wins, and playback is stopped only when
     * nothing is recording.
     */
    public void stopAll() {
        if (mRecChan != 0) {
            stopRecording();
        } else if (mPlaybackChan != 0) {
            stopPlaying();
        }
    }

    public boolean isPlayingOrRecording() {
        return mRecChan != 0 || mPlaybackChan != 0;
    }

    /**
     * The recording callback appends each chunk to mRecBuf until it no longer fits. Whether the
     * recording was just started or was already running, the buffer position then moves to the
     * requested time plus the header, so new samples overwrite from that point.
     */
    private void startRecording(AudioData data, long msec) {
        if (mRecChan == 0) {
            mRecChan = BASS.BASS_RecordStart(data.mRate, 1, 0,
                    (handle, buffer, length, user) -> {
                        // Returning false ends the recording; e.g. at position 88000 with a
                        // 4096-byte chunk and a capacity of 88245, 88000 + 4096 + 1 = 92097
                        // exceeds the capacity and stops it.
                        if (data.mRecBuf.position() + buffer.capacity() + 1 > data.mRecBuf.capacity()) {

                            return false;// stop recording
                        }

                        data.mRecBuf.put(buffer);
                        return true;
                    }, 0);

            if (mRecChan == 0) {
                error("Couldn't start recording");
                return;
            }
        }

        // For mono 16-bit input, 1500 ms at 22050 Hz is 66150 bytes, so writing resumes at 66194.
        int startAtByte = (int) BASS.BASS_ChannelSeconds2Bytes(mRecChan, (double)msec / 1000);
        data.mRecBuf.position(startAtByte + AudioData.WAV_HEADER_LENGTH);
    }

    /**
     * Streams the buffer from 0 to its limit, header included, then seeks past the header by the
     * same offset scheme used when recording.
     */
    private void startPlayVoice(AudioData data, long msec) {
        if (mPlaybackChan == 0) {
            data.mRecBuf.position(0);
            mPlaybackChan = BASS.BASS_StreamCreateFile(data.mRecBuf, 0, data.mRecBuf.limit(), 0);
            if (mPlaybackChan == 0) {
                error("Couldn't start playing");
                return;
            }
            BASS.BASS_ChannelPlay(mPlaybackChan, true);
            int offsetBytes = (int) BASS.BASS_ChannelSeconds2Bytes(mPlaybackChan, (double)msec / 1000);
            BASS.BASS_ChannelSetPosition(mPlaybackChan, offsetBytes + AudioData.WAV_HEADER_LENGTH, 0);
        }
    }

    /**
     * Same sequence as AudioPlayer: opens the file only when idle, seeks to startAt and restarts
     * from the beginning only for 0.
     */
    private void startPlayMusic(long startAt, AudioData data) {
        if (mPlaybackChan == 0) {


            mPlaybackChan = BASS.BASS_StreamCreateFile(data.mMusicPath, 0, 0, 0);
            if (mPlaybackChan == 0) {
                error("Couldn't start playing");
                return;
            }
            long startAtByte = BASS.BASS_ChannelSeconds2Bytes(mPlaybackChan, (double) startAt / 1000);
            BASS.BASS_ChannelSetPosition(mPlaybackChan, startAtByte, 0);
            BASS.BASS_ChannelPlay(mPlaybackChan, startAt == 0);
        }
    }

    /**
     * Writes the whole buffer (0 to limit) to a new voice<millis>.wav in dataDir and returns its
     * absolute path, or null if any IO step fails.
     */
    public String saveVoice(AudioData data, File dataDir) {
        File f = new File(dataDir, "voice" + System.currentTimeMillis() + ".wav");
        try {
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            FileChannel channel = fos.getChannel();

            data.mRecBuf.position(0);
            channel.position(0);
            channel.write(data.mRecBuf);
            channel.close();

            return f.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Stops the recording channel before writing, so the callback can no longer change the buffer.
     */
    public void writeAudioBuffer(AudioData data, OutputStream os) throws IOException {
        BASS.BASS_ChannelStop(mRecChan);
        writeAudioBuffer(os, data);

    }

    /**
     * Writes every byte from 0 to the limit, header included; afterwards the buffer position is at
     * its limit.
     */
    public void writeAudioBuffer(OutputStream os, AudioData data) throws IOException {

        BASS.BASS_ChannelStop(mRecChan);
        data.mRecBuf.position(0);
        WritableByteChannel c = Channels.newChannel(os);
        c.write(data.mRecBuf);
        Log.e(TAG, "writing buffer: " + data.mRecBuf.capacity());
    }

    @Deprecated
    public void writeMusic(AudioData data, OutputStream os) throws IOException {
        writeMusic(os, data);
    }

    public void writeMusic(OutputStream os, AudioData data) throws IOException {
        IOUtils.copyLarge(new FileInputStream(data.mMusicPath), os);
    }


    /**
     * Sets voice mode without allocating (duration 0), then sizes the buffer to exactly the zip
     * entry's length. No header space is added because the stored bytes already start with one.
     */
    public void loadRecordedVoice(AudioData data, final String zipPath, final String voiceFile) throws IOException {

        setModeVoice(data, true, 0L);

        ByteArrayOutputStream baos = ZipUtils.fetchFileAsByteArray(zipPath, voiceFile);

        data.initRecordBuffer(baos.size(), true);

        data.mRecBuf.position(0);
        // Overwrites the freshly written header with the stored file, then leaves the position
        // just past the header, ready for recording to continue.
        data.mRecBuf.put(baos.toByteArray());
        data.mRecBuf.position(AudioData.WAV_HEADER_LENGTH);
    }

    /**
     * Stops current activity first, because both start paths do nothing while their handle is
     * non-zero; no-audio mode starts nothing.
     */
    public void startAtTime(AudioData data, long startAtMsec, boolean doRecord) {

        stopAll();

        switch (data.mMode) {
            case VOICE:
                if (doRecord) {
                    startRecording(data, startAtMsec);
                } else {
                    startPlayVoice(data, startAtMsec);
                }
                break;
            case MUSIC:
                startPlayMusic(startAtMsec, data);
                break;
        }
    }

    public boolean hasVoiceRecorded(AudioData audioData) {
        return audioData.isVoice() && audioData.isValid();
    }

    public boolean hasNothing(AudioData audioData) {
        return audioData.isEmpty();
    }

    /**
     * Checks only the path, not the mode.
     */
    public boolean hasMusicSelected(AudioData audioData) {
        return audioData.mMusicPath != null;
    }

    /**
     * Unpacks the entry named musicId into StickmanApp.MUSIC and points the data at the extracted
     * file.
     */
    public void loadMusicFromArchive(final String zipPath, final String musicId, AudioData ad) throws IOException {
        ZipUtils.unpackToDir(zipPath, musicId, StickmanApp.MUSIC);
        setModeMusic(ad, StickmanApp.MUSIC + "/" + musicId);
    }


    /**
     * Drops the music path but keeps any existing voice buffer unless init is set and duration is
     * positive, in which case a new buffer sized for that duration replaces it.
     */
    public void setModeVoice(AudioData data, boolean init, long duration) {

        Preconditions.checkState(true, "voice recording is turned off");

        data.mMusicPath = null;
        data.mMode = AudioData.MODE.VOICE;
        if (init && duration > 0) {
            data.initRecordBuffer(duration);
        }
    }

    /**
     * Throws if the file is missing, and clears the voice buffer so only the music path is set.
     */
    public void setModeMusic(AudioData data, String path) {
        Preconditions.checkNotNull(data);
        Preconditions.checkState(new File(path).exists(), "path is either null or doesn't exists");
        data.mMusicPath = path;
        data.mRecBuf = null;
        data.mMode = AudioData.MODE.MUSIC;
    }

    /**
     * Stops activity before clearing both sources; since stopAll stops only one channel, a playing
     * stream keeps running while a recording is active.
     */
    public void setModeNoAudio(AudioData data) {
        stopAll();
        data.mMusicPath = null;
        data.mRecBuf = null;
        data.mMode = AudioData.MODE.NO;
    }

    /**
     * Copies assets/music/<songName>.ogg into StickmanApp.MUSIC once, reuses an existing file
     * unchecked, and returns the absolute path.
     */
    public static String ensureEmbeddedSong(String songName) throws IOException {
        File dstFile = new File(StickmanApp.MUSIC, songName + ".ogg");
        if (dstFile.exists()) {
            // assume it's absolutely correct
        } else {
            dstFile.createNewFile();
            InputStream in = StickmanApp.sInstance.getAssets().open("music/" + songName + ".ogg");
            IOUtils.copy(in, new FileOutputStream(dstFile));
        }
        return dstFile.getAbsolutePath();
    }

    public static String getMusicFullPath(AudioData ad) {
        return ad.mMusicPath;
    }

    public static String getMusicFormat(AudioData audioData) {
        // Gives an empty string unless the data is in music mode and its file exists.
        if (audioData.mMode == AudioData.MODE.MUSIC && audioData.isValid()) {
            Matcher m = Pattern.compile("").matcher(audioData.mMusicPath);
            if (m.find()) {
                return m.group(1);
            }
        }
        return "";
    }

    /**
     * Releases both BASS devices; a fresh init would be needed before this singleton could record
     * or play again.
     */
    public void destroy() {
        BASS.BASS_RecordFree();
        BASS.BASS_Free();
    }
}

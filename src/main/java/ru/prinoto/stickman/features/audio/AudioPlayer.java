/*
 * Plays a selected music file through the BASS library as a process-wide singleton. One stream
 * handle, mPlaybackChan, is the only state: 0 means idle, and stopPlaying resets it. startAtTime
 * stops any current stream first, so that startPlayMusic's zero check lets it open a fresh stream
 * and seek to the requested millisecond. The static helpers copy bundled songs out of the app
 * assets and read an AudioData's music path, while the setMode methods rewrite an AudioData's
 * fields directly.
 */
package ru.prinoto.stickman.features.audio;

import android.widget.Toast;

import com.google.inject.internal.Preconditions;
import com.un4seen.bass.BASS;
import com.lansatro.commons.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.prinoto.stickman.StickmanApp;

public class AudioPlayer {

    private static AudioPlayer sInstance;

    public static synchronized AudioPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new AudioPlayer();
        }
        return sInstance;
    }

    /**
     * BASS stream handle; 0 means nothing is playing, which isPlaying relies on.
     */
    private int mPlaybackChan;

    /**
     * Shows a long toast through the application context instead of throwing.
     */
    private void error(String es) {
        Toast.makeText(StickmanApp.sInstance, es, Toast.LENGTH_LONG).show();
    }


    /* Stops all activity immediately */
    public void stopPlaying() {
        BASS.BASS_ChannelStop(mPlaybackChan);
        mPlaybackChan = 0;
    }



    public boolean isPlaying() {
        return mPlaybackChan != 0;
    }


    /**
     * Does nothing while a stream is open; otherwise converts startAt from ms to the stream's byte
     * position and seeks there before playing. Playback restarts from the beginning only when
     * startAt is 0.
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

    @Deprecated
    public void writeMusic(OutputStream os, AudioData data) throws IOException {
        // Streams the whole file at mMusicPath into os.
        IOUtils.copyLarge(new FileInputStream(data.mMusicPath), os);
    }


    /**
     * Only music mode starts a stream; for voice or no-audio modes playback simply stays stopped.
     */
    public void startAtTime(AudioData data, long startAtMsec, boolean doRecord) {

        stopPlaying();

        if (data.mMode == AudioData.MODE.MUSIC) {
            startPlayMusic(startAtMsec, data);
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
     * Stops playback before clearing both sources, so no stream keeps reading the old file.
     */
    public void setModeNoAudio(AudioData data) {
        stopPlaying();
        data.mMusicPath = null;
        data.mRecBuf = null;
        data.mMode = AudioData.MODE.NO;
    }

    /**
     * Copies assets/music/<songName>.ogg into StickmanApp.MUSIC once; an existing file is reused
     * unchecked, and either way its absolute path is returned.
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
     * Releases BASS recording and output devices; the player's BASS streams are unusable after
     * this.
     */
    public void destroy() {
        BASS.BASS_RecordFree();
        BASS.BASS_Free();
    }
}

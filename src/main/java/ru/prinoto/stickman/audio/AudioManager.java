/*
 * Drives the BASS native audio library: a lazily created singleton initializes the output and
 * recording devices, and then records into or plays from an AudioData starting at a given
 * timecode. One recording handle and one playback handle are held, with 0 meaning idle, and
 * startAtTime calls stopAll before starting anything. Mode setters switch an AudioData between
 * voice, music and none, while the save, write and load methods move the WAV buffer or the music
 * file to and from files, streams and zip archives. getInstance must run before createAudioData so
 * that the device rate is known.
 */
package ru.prinoto.stickman.audio;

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
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.prinoto.stickman.StickmanApp;

public class AudioManager {

    private String TAG = "AudioManager";

    /**
     * Tried first during initialization; NORMAL_RATE is the fallback.
     */
    static final int LOW_RATE = 22050;

    static final int NORMAL_RATE = 44100;

    /**
     * BASS channel handles; 0 means no channel, and isPlayingOrRecording and the start methods
     * rely on that.
     */
    private int mPlaybackChan;

    private int mRecChan;

    private static AudioManager sInstance;

    /**
     * Rate the output device accepted, given to every AudioData from createAudioData; it stays 0
     * if neither rate initialized.
     */
    private static int sSupportedRate;

    private AudioManager() {
        // Device -1 is the default output, and the first rate that BASS_Init accepts is kept.
        if (BASS.BASS_Init(-1, LOW_RATE, 0)) {
            Log.i(TAG, "using 22050");
            sSupportedRate = LOW_RATE;
        } else if (BASS.BASS_Init(-1, NORMAL_RATE, 0)) {
            Log.i(TAG, "using 44100");
            sSupportedRate = NORMAL_RATE;
        } else {
            Log.e(TAG, "Can't initialize audio device");
            return;
        }

        // Recording setup runs only after output has initialized, and a failure is shown to the
        // user as a toast.
        if (!BASS.BASS_RecordInit(-1)) {
            error("Can't initialize recording device");
            return;
        }
    }

    /**
     * Synchronized so that concurrent first calls create the instance, and so initialize BASS,
     * only once.
     */
    synchronized public static AudioManager getInstance() {
        if (sInstance == null) {
            sInstance = new AudioManager();
        }
        return sInstance;
    }

    /**
     * Reads sSupportedRate, which is 0 until getInstance has run the constructor.
     */
    public static AudioData createAudioData() {
        AudioData res = new AudioData();
        res.mRate = sSupportedRate;
        return res;
    }

    private void error(String text) {
        Toast.makeText(StickmanApp.sInstance, text, Toast.LENGTH_LONG).show();
    }

    public void stopRecording() {
        BASS.BASS_ChannelStop(mRecChan);
        mRecChan = 0;
    }

    public void stopPlaying() {
        BASS.BASS_ChannelStop(mPlaybackChan);
        mPlaybackChan = 0;
    }

    /**
     * Stops at most one channel: recording when it is active, and playback only when nothing is
     * recording.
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

    private void startRecording(final AudioData audioData2, long startTime) {

        if (mRecChan == 0) {
            // Mono capture with flags 0; the callback appends each chunk at the buffer's current
            // position and returns false without writing when the chunk plus one byte would pass
            // the capacity.
            mRecChan = BASS.BASS_RecordStart(audioData2.mRate, 1, 0, (handle, buffer, length, user) -> {
                if (audioData2.mRecBuf.position() + buffer.capacity() + 1 > audioData2.mRecBuf.capacity()) {
                    return false; // out of mem
                } else {
                    audioData2.mRecBuf.put(buffer);
                    return true;
                }
            }, 0);
            if (mRecChan == 0) {
                error("Couldn't start recording");
                return;
            }
        }

        // Recording resumes at the timecode by moving the write position past the header: 2000 ms
        // at 22050 Hz with 2-byte mono samples is 88200 bytes, so writing starts at 88244 and
        // overwrites any audio after that point.
        int bytePos = (int)BASS.BASS_ChannelSeconds2Bytes(mRecChan, startTime / 1000.0);
        audioData2.mRecBuf.position(bytePos + AudioData.WAV_HEADER_LENGTH);
    }

    private void startPlayVoice(final AudioData audioData2, long startTime) {

        if (mPlaybackChan == 0) {
            // The stream reads the whole buffer from offset 0 to the limit, header included, so
            // BASS takes the format from the header.
            audioData2.mRecBuf.position(0);
            mPlaybackChan = BASS.BASS_StreamCreateFile(audioData2.mRecBuf, 0,
                    audioData2.mRecBuf.limit(), 0);

            if (mPlaybackChan == 0) {
                error("Couldn't start playing");
                return;
            }

            BASS.BASS_ChannelPlay(mPlaybackChan, true);

            int wavMiscOffset = AudioData.WAV_HEADER_LENGTH; // to skip wav header

            // The seek target is the byte offset of startTime plus the header length, the same
            // layout startRecording uses.
            int bytePos = (int)BASS.BASS_ChannelSeconds2Bytes(mPlaybackChan, startTime / 1000.0);
            BASS.BASS_ChannelSetPosition(mPlaybackChan, bytePos + wavMiscOffset, 0);
        }
    }

    private void startPlayMusic(long startTime, final AudioData audioData2) {

        if (mPlaybackChan == 0) {
            // Length 0 streams the file to its end; the seek is applied after playback has
            // started.
            mPlaybackChan = BASS.BASS_StreamCreateFile(audioData2.mMusicPath, 0, 0, 0);

            if (mPlaybackChan == 0) {
                error("Couldn't start playing");
                return;
            }

            BASS.BASS_ChannelPlay(mPlaybackChan, true);
            long bytePos = BASS.BASS_ChannelSeconds2Bytes(mPlaybackChan, startTime / 1000.0);
            BASS.BASS_ChannelSetPosition(mPlaybackChan, bytePos, 0);
        }
    }

    /**
     * Writes currently recorded voice to a wav file in the given directory
     * 
     * @return absolute path of saved audiofile
     */
    public String saveVoice(AudioData audioData, File outputDir) {
        // The name uses the current time in milliseconds, so each save makes a new file; the
        // buffer is written from 0 to its limit, header included, and null is returned on an I/O
        // error.
        File result = new File(outputDir, "voice" + System.currentTimeMillis() + ".wav");
        try {
            result.createNewFile();
            FileChannel channel = new FileOutputStream(result).getChannel();
            audioData.mRecBuf.position(0);
            channel.position(0);
            channel.write(audioData.mRecBuf);
            channel.close();
            return result.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void writeAudioBuffer(AudioData ad, OutputStream out)
            throws IOException {
        // Stops the recording channel so the callback stops filling the buffer while it is
        // written, then delegates.
        BASS.BASS_ChannelStop(mRecChan);
        writeAudioBuffer(out, ad);
    }

    /**
     * Write voice buffer to a {@link OutputStream}
     */
    public void writeAudioBuffer(OutputStream out, AudioData aData2) throws IOException {
        BASS.BASS_ChannelStop(mRecChan);
        // Starting at position 0 writes the header and all samples up to the limit, and the
        // buffer's position ends at the limit afterwards.
        aData2.mRecBuf.position(0);

        Channels.newChannel(out).write(aData2.mRecBuf);
        Log.e(TAG, "writing buffer: " + aData2.mRecBuf.capacity());
    }

    @Deprecated
    public void writeMusic(AudioData ad, OutputStream out) throws IOException {
        writeMusic(out, ad);
    }

    public void writeMusic(OutputStream out, AudioData ad) throws IOException {
        // Copies the music file byte for byte, so the output keeps the file's own format.
        IOUtils.copyLarge(new FileInputStream(ad.mMusicPath), out);
    }

    /**
     * Load data into voice buffer
     * 
     * @param zip path to zip archive
     * @param entryName file to load data from
     * @param ad audio data to load into
     * @throws IOException
     */
    public void loadRecordedVoice(AudioData ad, String zip, String entryName) throws IOException {
        // Switches to voice mode without allocating (length 0), because the buffer is sized from
        // the archive entry next.
        setModeVoice(ad, true, 0);
        ByteArrayOutputStream bout = ZipUtils.fetchFileAsByteArray(zip, entryName);
        // forWriting true sizes the buffer to exactly the entry's bytes; the put below overwrites
        // the generated header with the entry's own header.
        ad.initRecordBuffer(bout.size(), true);
        ad.mRecBuf.position(0);
        ad.mRecBuf.put(bout.toByteArray());
        // Leaves the position at the start of the sample data.
        ad.mRecBuf.position(AudioData.WAV_HEADER_LENGTH);
    }

    public void startAtTime(AudioData data, long timecode, boolean isHighLightedHuman) {
        // Stops the active channel first, because the start methods do nothing while their handle
        // is still set.
        stopAll();
        switch (data.mMode) {
            case VOICE:
                // For voice, the highlighted flag chooses recording over playback; NO mode starts
                // nothing.
                if (isHighLightedHuman) {
                    startRecording(data, timecode);
                } else {
                    startPlayVoice(data, timecode);
                }
                break;
            case MUSIC:
                startPlayMusic(timecode, data);
                break;
        }
    }

    public boolean hasVoiceRecorded(AudioData ad) {
        return ad.isVoice() && ad.isValid();
    }

    public boolean hasNothing(AudioData ad) {
        return ad.isEmpty();
    }

    public boolean hasMusicSelected(AudioData ad) {
        // Checks only the path, not the mode and not whether the file exists.
        return ad.mMusicPath != null;
    }

    public void loadMusicFromArchive(String zip, String entryName, AudioData ad) throws IOException {
        // The entry name is resolved against the canonical music directory and rejected unless it
        // stays inside it, so a name like ../x.ogg throws before anything is unpacked.
        String musicDir = new File(String.valueOf(StickmanApp.MUSIC)).getCanonicalPath();
        String target = new File(String.valueOf(StickmanApp.MUSIC), entryName).getCanonicalPath();
        if (!target.startsWith(musicDir + File.separator)) {
            throw new IOException("Invalid music entry name: " + entryName);
        }
        ZipUtils.unpack(zip, entryName, StickmanApp.MUSIC);
        // setModeMusic then requires the unpacked file to exist.
        setModeMusic(ad, StickmanApp.MUSIC + "/" + entryName);
    }

    public void setModeVoice(AudioData ad, boolean allocate, long audioSupposedLen) {
        Preconditions.checkState(true, "voice recording is turned off");
        // Clearing the path keeps hasMusicSelected false; an existing buffer is kept unless a
        // positive length asks for a new one.
        ad.mMusicPath = null;
        ad.mMode = AudioData.MODE.VOICE;
        if (allocate && audioSupposedLen > 0) {
            ad.initRecordBuffer(audioSupposedLen);
        }
    }

    public void setModeMusic(AudioData ad, String fullPath) {
        Preconditions.checkNotNull(ad);
        // Throws IllegalStateException when the file is missing, before any field of ad changes.
        Preconditions.checkState(new File(fullPath).exists(),
                "path is either null or doesn't exists");
        ad.mMusicPath = fullPath;
        ad.mRecBuf = null;
        ad.mMode = AudioData.MODE.MUSIC;
    }

    public void setModeNoAudio(AudioData ad) {
        // Stops any active channel before clearing data it may still be reading or writing.
        stopAll();
        ad.mMusicPath = null;
        ad.mRecBuf = null;
        ad.mMode = AudioData.MODE.NO;
    }

    public static String ensureEmbeddedSong(String songName) throws IOException {
        // The asset music/<name>.ogg is copied into the music directory only on first use; later
        // calls return the existing file.
        File song = new File(StickmanApp.MUSIC, songName + ".ogg");
        if (!song.exists()) {
            song.createNewFile();
            IOUtils.copy(StickmanApp.sInstance.getAssets().open("music/" + songName + ".ogg"),
                    new FileOutputStream(song));
        }
        return song.getAbsolutePath();
    }

    public static String getMusicFullPath(AudioData ad) {
        return ad.mMusicPath;
    }

    public static String getMusicFormat(AudioData ad) {
        // Returns empty unless the data is in music mode and its file exists.
        if (ad.mMode != AudioData.MODE.MUSIC || !ad.isValid()) {
            return "";
        } else {
            Matcher matcher = Pattern.compile("").matcher(ad.mMusicPath);
            if (matcher.find()) {
                return matcher.group(1);
            } else {
                return "";
            }
        }
    }

    public void destroy() {
        // Frees the recording device first, then the output device initialized in the constructor.
        BASS.BASS_RecordFree();
        BASS.BASS_Free();
    }
}

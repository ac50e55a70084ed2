/*
 * Holds one clip's audio state in one of three modes: no audio, a music file path, or a recorded
 * voice buffer laid out as a WAV file (a 44-byte header, then 16-bit mono samples at mRate). The
 * managers set the mode and fields and call initRecordBuffer to size the buffer before recording.
 * Playback and saving then read mRecBuf or mMusicPath. copy and thriftyClone differ in whether the
 * sample bytes are duplicated or shared.
 */
package ru.prinoto.stickman.features.audio;

import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Deprecated
public class AudioData {

    private String TAG = "stickman." + getClass().getName();

    /**
     * Bytes reserved at the start of mRecBuf for the WAV header; recorded and played positions are
     * offset by this amount.
     */
    public static final int WAV_HEADER_LENGTH = 44;

    public MODE mMode = MODE.NO;

    /**
     * Default only; LegacyAudioManager.createAudioData replaces it with the rate the device
     * accepted.
     */
    public int mRate = 44100;

    public ByteBuffer mRecBuf; // For MODE.VOICE only
    public String mMusicPath; // For MODE.MUSIC only


    /**
     * Shares the same ByteBuffer object with this instance, so samples written through one are
     * seen by the other.
     */
    public AudioData thriftyClone() {
        AudioData ad = new AudioData();
        ad.mMode = mMode;
        ad.mRate = mRate;
        ad.mRecBuf = mRecBuf;
        ad.mMusicPath = mMusicPath;
        return ad;
    }

    /**
     * Keeps only the field that matches the mode, and in voice mode gives the copy its own buffer
     * holding the same bytes.
     */
    public AudioData copy() {
        AudioData ad = new AudioData();
        ad.mMode = mMode;
        ad.mRate = mRate;
        if (ad.isVoice()) {
            ad.mRecBuf = deepCopy(this.mRecBuf, null);
        } else if (ad.isMusic()) {
            ad.mMusicPath = mMusicPath;
        }
        return ad;
    }

    /**
     * Rewinds the source, so bytes 0 to limit are copied whatever its position was; the copy is
     * flipped to be readable from 0, and the source keeps its limit with its position left at 0.
     */
    private ByteBuffer deepCopy(ByteBuffer from, ByteBuffer to) {
        from.rewind();
        int position = from.position();
        int limit = from.limit();

        if (to == null) {
            to = ByteBuffer.allocate(from.remaining());
        }
        to.put(from);
        to.flip();

        from.position(position);
        from.limit(limit);

        return to;
    }

    @Override
    public String toString() {
        if (mMode == MODE.VOICE) {
            return "voice, buf len: " + (this.mRecBuf == null ? "null" : mRecBuf.capacity());
        } else if (mMode == MODE.MUSIC) {
            return "music, path " + mMusicPath;
        }
        return "";
    }

    /**
     * A buffer must exist and be non-empty, a music path must name an existing file, and the
     * no-audio mode always counts as valid.
     */
    public boolean isValid() {
        if (mMode == MODE.VOICE) {
            return mRecBuf != null && mRecBuf.capacity() > 0;
        } else if (mMode == MODE.MUSIC) {
            return mMusicPath != null && new File(mMusicPath).exists();
        } else {
            return true;
        }
    }

    public enum MODE {
        NO,
        MUSIC,
        VOICE
    }

    /**
     * Converts milliseconds to bytes at 2 bytes per mono sample, plus one; e.g. 2000 ms at 22050
     * gives 88200 + 1 = 88201 bytes, and the header makes the capacity 88245.
     */
    void initRecordBuffer(long duration) {
        Log.d(TAG, "Allocated audio buffer for " + duration + " msec");
        initRecordBuffer((int)((float) duration / 1000f * mRate * 2) + 1, false);
    }

    /**
     * With override44 the caller's length already includes the header, so no extra 44 bytes are
     * added.
     */
    void initRecordBuffer(int bufLen, boolean override44) {
        Log.d(TAG, "Allocated " + bufLen + " for audio buffer");
        // 1) Reserve memory for wav (44 bytes be added)
        mRecBuf = ByteBuffer.allocateDirect(bufLen + (override44 ? 0 : WAV_HEADER_LENGTH));
        mRecBuf.order(ByteOrder.LITTLE_ENDIAN);

        // 2) Write header

        mRecBuf.position(0);

        mRecBuf.put(new byte[]{});

        mRecBuf.putShort((short) 1);
        mRecBuf.putShort((short) 1);  // One channel
        mRecBuf.putInt(mRate); // Sample rate
        mRecBuf.putInt(mRate * 2); // ByteRate = rate * num channels * bytespersample
        mRecBuf.putShort((short) 2);  // Block align, bytes/sample = 2
        mRecBuf.putShort((short) 16); // 16 bit sample
        mRecBuf.put(new byte[]{});

        // Size fields: total size - 8 and data size
        mRecBuf.putInt(4, mRecBuf.capacity() - 8);
        // Absolute puts leave the position alone; for a capacity of 88245 these store 88237 and
        // 88201.
        mRecBuf.putInt(40, mRecBuf.capacity() - WAV_HEADER_LENGTH);

        mRecBuf.position(0);
    }

    public boolean isEmpty() {
        return mMode == MODE.NO;
    }

    public boolean isVoice() {
        return mMode == MODE.VOICE;
    }

    public boolean isMusic() {
        return mMode == MODE.MUSIC;
    }
}

/*
 * Holds one audio track: either a 16-bit mono WAV buffer that is recorded or loaded as voice, or a
 * path to a music file, with mMode choosing which applies. AudioManager reads and writes the
 * public fields directly and allocates the buffer through initRecordBuffer, which places a 44-byte
 * header ahead of the samples. copy duplicates only the data that matches the mode, while
 * thriftyClone shares the buffer object with its source.
 */
package ru.prinoto.stickman.audio;

import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioData {

    private String TAG = "stickman." + getClass().getName();

    /**
     * NO means no audio; isValid treats it as valid and toString returns an empty string for it.
     */
    public enum MODE {
        NO, MUSIC, VOICE;
    }

    /**
     * Size of the WAV header at the start of mRecBuf; sample data begins at this offset.
     */
    public static final int WAV_HEADER_LENGTH = 44;

    public String mMusicPath;

    /**
     * Sample rate in Hz; AudioManager.createAudioData replaces this default with the rate the
     * device accepted.
     */
    public int mRate = 44100;

    public ByteBuffer mRecBuf;

    public MODE mMode = MODE.NO;

    public AudioData() {
    }

    /**
     * Shallow copy: the clone points at the same ByteBuffer, so writes and position changes made
     * through either object show in both.
     */
    public AudioData thriftyClone() {
        AudioData clone = new AudioData();
        clone.mMode = mMode;
        clone.mRate = mRate;
        clone.mRecBuf = mRecBuf;
        clone.mMusicPath = mMusicPath;
        return clone;
    }

    /**
     * A voice copy gets its own buffer and no path, a music copy gets the path and no buffer, and
     * a NO copy gets neither.
     */
    public AudioData copy() {
        AudioData c = new AudioData();
        c.mMode = this.mMode;
        c.mRate = this.mRate;
        if (c.isVoice()) {
            c.mRecBuf = deepCopy(mRecBuf, null);
        } else if (c.isMusic()) {
            c.mMusicPath = mMusicPath;
        }
        return c;
    }

    /**
     * Copies bytes from index 0 up to the original's limit into a new heap buffer of that length,
     * flipped so it reads from 0; the original ends at position 0 with its limit unchanged,
     * because the rewind happens before the position is saved.
     */
    private ByteBuffer deepCopy(ByteBuffer original, ByteBuffer clone) {

        original.rewind();
        // store original positions
        int pos = original.position();
        int limit = original.limit();

        if (clone == null) {
            clone = ByteBuffer.allocate(original.remaining());
        }

        // do the actual copying
        clone.put(original);

        // prepare for reading and restore orig. positions
        clone.flip();

        original.position(pos);
        original.limit(limit);

        return clone;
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

    @Override
    public String toString() {
        String res = "";
        if (mMode == MODE.VOICE) {
            res = "voice, buf len: " + (mRecBuf == null ? "null" : mRecBuf.capacity());
        } else if (mMode == MODE.MUSIC) {
            res = "music, path " + mMusicPath;
        }

        return res;
    }

    /**
     * Voice needs a non-empty buffer and music needs its file to still exist, so each call on
     * music data touches the file system.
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

    void initRecordBuffer(long duration) {
        Log.d(TAG, "Allocated audio buffer for " + duration + " msec");
        // Two bytes per 16-bit mono sample plus one: 1500 ms at 22050 Hz gives 1.5 * 22050 * 2 + 1
        // = 66151 bytes, and the call below adds the header on top.
        int size = (int)((duration / 1000f) * mRate * 2) + 1;
        initRecordBuffer(size, false);
    }

    void initRecordBuffer(int size, boolean forWriting) {
        Log.d(TAG, "Allocated " + size + " for audio buffer");

        // When loading (forWriting true) the buffer is sized exactly to the incoming file, which
        // carries its own header; otherwise room for the header is added to size.
        int offset = forWriting ? 0 : WAV_HEADER_LENGTH;
        mRecBuf = ByteBuffer.allocateDirect(size + offset);
        mRecBuf.order(ByteOrder.LITTLE_ENDIAN);
        mRecBuf.position(0);

        mRecBuf.put(new byte[] {});
        mRecBuf.putShort((short)1); // PCM
        mRecBuf.putShort((short)1); // 1-mono 2-stereo
        mRecBuf.putInt(mRate); // freq
        mRecBuf.putInt(mRate * 2); // freq * chan * (bits / 8)
        mRecBuf.putShort((short)2); // chan * (bits / 8)
        mRecBuf.putShort((short)16); // bits per sample
        mRecBuf.put(new byte[] {});

        // hardcoded last
        mRecBuf.putInt(4, mRecBuf.capacity() - 8); // filesize
        // The absolute puts fill the size fields once capacity is known: with capacity 66195,
        // offset 4 gets 66187 and offset 40 gets 66151.
        mRecBuf.putInt(40, mRecBuf.capacity() - WAV_HEADER_LENGTH); // data size

        // Leaves the buffer at position 0; AudioManager moves it to the right offset before
        // recording.
        mRecBuf.position(0);
    }
}

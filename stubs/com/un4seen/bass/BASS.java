/*
 * Stand-in for the BASS audio library (com.un4seen.bass.BASS), which no registry serves: only the
 * members the app calls. A stream is a file, or a WAV image in memory; files play through
 * android.media.MediaPlayer where the platform can open them. A stream's length comes from its WAV
 * header or from the player, and a timer on the main looper fires the end syncs once the rest of
 * the stream has played. There is no recording device: the recording calls fail.
 */
package com.un4seen.bass;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static audio API: streams from files or memory, playback, positions in bytes and the end sync.
 */
public class BASS {

    /** Position mode: the position is given in bytes. */
    public static final int BASS_POS_BYTE = 0;
    /** Sync type: fires when a channel reaches its end. */
    public static final int BASS_SYNC_END = 2;

    /** Byte rate (16-bit stereo at 44100 Hz) for streams whose format is not known. */
    private static final long DEFAULT_BYTE_RATE = 44100 * 2 * 2;
    /** How much of a file is read to find its WAV header. */
    private static final int HEADER_PROBE = 4096;
    private static final int RIFF = 0x46464952;
    private static final int WAVE = 0x45564157;
    private static final int FMT = 0x20746d66;
    private static final int DATA = 0x61746164;

    /** Called when a sync's event happens on a channel. */
    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    /** Receives recorded data; returns false to stop recording. */
    public interface RECORDPROC {
        boolean RECORDPROC(int handle, ByteBuffer buffer, int length, Object user);
    }

    private static final Map<Integer, Stream> sStreams = new HashMap<>();
    private static int sNextHandle = 1;
    private static Handler sHandler;

    private BASS() {
    }

    /** Starts output; the platform's player is the device, so this always succeeds. */
    public static boolean BASS_Init(int device, int freq, int flags) {
        // Always true here, even on a second call; BASS fails that call with an
        // already-initialised error.
        return true;
    }

    /** Frees every stream. */
    public static synchronized boolean BASS_Free() {
        for (Integer handle : new ArrayList<>(sStreams.keySet())) {
            BASS_StreamFree(handle);
        }
        return true;
    }

    /** There is no recording device. */
    public static boolean BASS_RecordInit(int device) {
        return false;
    }

    /** There is no recording device. */
    public static boolean BASS_RecordFree() {
        return false;
    }

    /** There is no recording device: returns 0 (no channel). */
    public static int BASS_RecordStart(int freq, int chans, int flags, RECORDPROC proc, Object user) {
        return 0;
    }

    /**
     * Opens a file as a stream.
     *
     * @return the stream handle, or 0 when the file can't be read
     */
    public static synchronized int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        // Offset and length are ignored here; BASS streams length bytes from offset, with 0
        // meaning to the end.
        File f = new File(file);
        if (!f.isFile()) {
            return 0;
        }
        Stream s = new Stream(sNextHandle++);
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            byte[] head = new byte[(int) Math.min(HEADER_PROBE, raf.length())];
            raf.readFully(head);
            readWavHeader(s, ByteBuffer.wrap(head), raf.length());
        } catch (IOException e) {
            return 0;
        }
        // A file the platform can't play still gets a handle here, as a silent stream; BASS
        // returns 0 for a format it can't decode.
        s.mPlayer = openPlayer(f.getAbsolutePath());
        if (s.mLengthMs < 0 && s.mPlayer != null && s.mPlayer.getDuration() > 0) {
            s.mLengthMs = s.mPlayer.getDuration();
        }
        sStreams.put(s.mHandle, s);
        return s.mHandle;
    }

    /**
     * Opens a WAV image in memory as a stream; it is timed from its header and makes no sound.
     *
     * @return the stream handle, or 0 when there is no data
     */
    public static synchronized int BASS_StreamCreateFile(ByteBuffer mem, long offset, long length, int flags) {
        if (mem == null || length <= 0) {
            return 0;
        }
        ByteBuffer b = mem.duplicate();
        b.position((int) offset);
        Stream s = new Stream(sNextHandle++);
        readWavHeader(s, b.slice(), length);
        sStreams.put(s.mHandle, s);
        return s.mHandle;
    }

    /** Stops and frees a stream. */
    public static synchronized boolean BASS_StreamFree(int handle) {
        Stream s = sStreams.remove(handle);
        if (s == null) {
            return false;
        }
        handler().removeCallbacks(s.mEnd);
        if (s.mPlayer != null) {
            s.mPlayer.release();
        }
        return true;
    }

    /**
     * Plays a stream, from the start if restart is set, else from its position. A stream that is
     * playing goes on unless restart is set.
     */
    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Stream s = sStreams.get(handle);
        if (s == null) {
            return false;
        }
        if (s.mPlaying && !restart) {
            return true;
        }
        s.moveTo(restart ? 0 : s.position());
        s.mPlaying = true;
        if (s.mPlayer != null) {
            s.mPlayer.start();
        }
        scheduleEnd(s);
        return true;
    }

    /** Stops a stream where it is; its end syncs don't fire. */
    public static synchronized boolean BASS_ChannelStop(int handle) {
        Stream s = sStreams.get(handle);
        if (s == null) {
            return false;
        }
        s.moveTo(s.position());
        s.mPlaying = false;
        handler().removeCallbacks(s.mEnd);
        if (s.mPlayer != null && s.mPlayer.isPlaying()) {
            s.mPlayer.pause();
        }
        return true;
    }

    /** Moves a stream to a byte position; fails past the end of a stream of known length. */
    public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Stream s = sStreams.get(handle);
        // Any mode but plain BASS_POS_BYTE fails here, even BASS_POS_BYTE with flags that BASS
        // accepts.
        if (s == null || mode != BASS_POS_BYTE || pos < 0) {
            return false;
        }
        // Bytes map to time through the WAV header's rate, or 176400 a second for other files,
        // whereas BASS counts bytes of the decoded sound; so 352800 bytes is 2000 ms here.
        long ms = pos * 1000 / s.mByteRate;
        if (s.mLengthMs >= 0 && ms > s.mLengthMs) {
            return false;
        }
        s.moveTo(ms);
        scheduleEnd(s);
        return true;
    }

    /** @return the byte position of a time in the stream, or -1 for an unknown handle */
    public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        Stream s = sStreams.get(handle);
        return s == null ? -1 : (long) (pos * s.mByteRate);
    }

    /**
     * Sets a sync on a stream; only {@link #BASS_SYNC_END} is available.
     *
     * @return the sync handle, or 0 on failure
     */
    public static synchronized int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc,
            Object user) {
        Stream s = sStreams.get(handle);
        // A type combined with flags such as BASS_SYNC_ONETIME fails here, though BASS takes them.
        if (s == null || type != BASS_SYNC_END || proc == null) {
            return 0;
        }
        Sync sync = new Sync(sNextHandle++, proc, user);
        s.mSyncs.add(sync);
        scheduleEnd(s);
        return sync.mHandle;
    }

    /** Reads the byte rate and the length of the data chunk when b starts with a WAV header. */
    private static void readWavHeader(Stream s, ByteBuffer b, long total) {
        b.order(ByteOrder.LITTLE_ENDIAN);
        if (b.limit() < 12 || b.getInt(0) != RIFF || b.getInt(8) != WAVE) {
            return;
        }
        long byteRate = 0;
        long pos = 12;
        while (pos + 8 <= b.limit()) {
            int id = b.getInt((int) pos);
            long size = b.getInt((int) pos + 4) & 0xffffffffL;
            if (id == FMT && pos + 20 <= b.limit()) {
                byteRate = b.getInt((int) pos + 16) & 0xffffffffL;
            } else if (id == DATA) {
                if (byteRate > 0) {
                    s.mByteRate = byteRate;
                    s.mLengthMs = Math.min(size, total - pos - 8) * 1000 / byteRate;
                }
                return;
            }
            pos += 8 + size + (size & 1);
        }
    }

    /** @return a prepared player for the file, or null where the platform can't play it */
    private static MediaPlayer openPlayer(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            return player;
        } catch (IOException | RuntimeException e) {
            player.release();
            return null;
        }
    }

    /** Times the end of a playing stream of known length. */
    private static void scheduleEnd(Stream s) {
        handler().removeCallbacks(s.mEnd);
        if (s.mPlaying && s.mLengthMs >= 0) {
            handler().postDelayed(s.mEnd, Math.max(0, s.mLengthMs - s.position()));
        }
    }

    /** Ends a stream that has played to its end and fires its end syncs. */
    private static void onEnd(Stream s) {
        List<Sync> syncs;
        synchronized (BASS.class) {
            if (!s.mPlaying || sStreams.get(s.mHandle) != s) {
                return;
            }
            s.mPlaying = false;
            s.mPositionMs = s.mLengthMs;
            syncs = new ArrayList<>(s.mSyncs);
        }
        for (Sync sync : syncs) {
            // Syncs run on the main looper here; BASS calls them on its own sync thread.
            sync.mProc.SYNCPROC(sync.mHandle, s.mHandle, 0, sync.mUser);
        }
    }

    private static synchronized Handler handler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    /** A sync set on a stream. */
    private static final class Sync {
        final int mHandle;
        final SYNCPROC mProc;
        final Object mUser;

        Sync(int handle, SYNCPROC proc, Object user) {
            mHandle = handle;
            mProc = proc;
            mUser = user;
        }
    }

    /** A stream: its format, its position in milliseconds and its playing state. */
    private static final class Stream {
        final int mHandle;
        final List<Sync> mSyncs = new ArrayList<>();
        final Runnable mEnd = () -> onEnd(this);
        long mByteRate = DEFAULT_BYTE_RATE;
        /** Length in milliseconds, or -1 when unknown (the stream then plays until stopped). */
        long mLengthMs = -1;
        /** Position when {@link #mStartedAt} was taken. */
        long mPositionMs;
        long mStartedAt;
        boolean mPlaying;
        MediaPlayer mPlayer;

        Stream(int handle) {
            mHandle = handle;
        }

        long position() {
            long pos = mPlaying ? mPositionMs + SystemClock.uptimeMillis() - mStartedAt : mPositionMs;
            return mLengthMs >= 0 ? Math.min(pos, mLengthMs) : pos;
        }

        void moveTo(long ms) {
            mPositionMs = ms;
            mStartedAt = SystemClock.uptimeMillis();
            if (mPlayer != null) {
                mPlayer.seekTo((int) ms);
            }
        }
    }
}

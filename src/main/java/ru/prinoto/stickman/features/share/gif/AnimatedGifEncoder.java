/*
 * Encodes frames into a GIF byte stream in a single pass. start writes the header, each addFrame
 * quantizes its pixels to a palette, maps them to indices and LZW-compresses them, and finish
 * writes the trailer. The histogram, palette and hash arrays are fields shared by every frame, so
 * calls must come one at a time from one thread. setSize must come before start, which writes the
 * screen size.
 */
package ru.prinoto.stickman.features.share.gif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes an animated, endlessly looping GIF89a: call setSize, setFrameRate and setQuality, then
 * start, addFrame for each frame and finish. Every frame gets its own 256-colour table from a
 * median cut over a 15-bit colour histogram, and its pixels are LZW-compressed. Alpha is ignored:
 * frames are taken as opaque.
 */
public class AnimatedGifEncoder {

    /**
     * The local colour table always has 256 entries; unused ones are written as black.
     */
    private static final int PALETTE_SIZE = 256;

    /**
     * Bits of one palette index, and so the LZW minimum code size.
     */
    private static final int INDEX_BITS = 8;

    /**
     * GIF caps LZW codes at 12 bits, so a table can hold at most 4096 codes.
     */
    private static final int MAX_CODE_BITS = 12;

    private static final int MAX_CODES = 1 << MAX_CODE_BITS;

    /**
     * A power of two, so probing wraps with a mask, and twice MAX_CODES, so the table is never
     * more than half full.
     */
    private static final int HASH_SIZE = 8192;

    /**
     * Colours are binned by their top 5 bits of red, green and blue.
     */
    private static final int BINS = 1 << 15;

    /**
     * Set by start; every write goes through it, so addFrame and finish need start first.
     */
    private OutputStream mOut;

    private int mWidth;

    private int mHeight;

    /**
     * Frame delay in hundredths of a second.
     */
    private int mDelay;

    /**
     * Every mSampleStep-th pixel is counted when the palette is built.
     */
    private int mSampleStep = 1;

    // Histogram and palette work arrays, reused from frame to frame.
    private final int[] mCounts = new int[BINS];
    /**
     * Sums are longs so that large frames cannot overflow them: 255 times several million pixels
     * exceeds the int range.
     */
    private final long[] mSumR = new long[BINS];
    private final long[] mSumG = new long[BINS];
    private final long[] mSumB = new long[BINS];
    /**
     * Palette index of each bin, or -1 for a bin the sample did not see until mapPixels fills it
     * in.
     */
    private final int[] mBinToIndex = new int[BINS];
    private final int[] mPalette = new int[PALETTE_SIZE];
    /**
     * Number of palette entries actually built, from 1 up to 256.
     */
    private int mPaletteUsed;

    // LZW state.
    private final int[] mHashKeys = new int[HASH_SIZE];
    private final int[] mHashCodes = new int[HASH_SIZE];
    /**
     * Current code width in bits: 9 after a reset, rising to at most 12.
     */
    private int mCodeBits;
    /**
     * Next free code; 258 after a reset, because 256 is the clear code and 257 the end code.
     */
    private int mNextCode;
    /**
     * Pending bits not yet written, lowest first; mBitCount says how many of them are valid.
     */
    private int mBitBuffer;
    private int mBitCount;
    /**
     * A GIF data sub-block holds at most 255 bytes after its length byte.
     */
    private final byte[] mBlock = new byte[255];
    private int mBlockLen;

    /**
     * @param quality 1..100, the share of pixels (in percent, roughly) that the palette is built
     *                from; 100 counts every pixel
     */
    public void setQuality(int quality) {
        // Quality 30 gives step 100 / 30 = 3, so every third pixel is counted; 100 or more gives
        // step 1, and 0 or less is clamped to 1, giving step 100.
        mSampleStep = Math.max(1, 100 / Math.max(1, Math.min(100, quality)));
    }

    public void setFrameRate(float fps) {
        // Rounded to whole hundredths: 12 fps gives 8, a delay of 0.08 s, while 25 fps gives
        // exactly 4.
        mDelay = Math.round(100f / fps);
    }

    public void setSize(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    /**
     * Writes the header, the logical screen of the set size and the loop-forever extension.
     */
    public void start(OutputStream out) throws IOException {
        mOut = out;
        writeAscii("GIF89a");
        // Logical screen width and height, each written as a little-endian 16-bit value.
        writeShort(mWidth);
        writeShort(mHeight);
        // No global colour table (every frame has its own), 8 bits of colour resolution.
        mOut.write(0x70);
        mOut.write(0); // background colour index
        mOut.write(0); // pixel aspect ratio: none given

        // NETSCAPE2.0 application extension, loop count 0 = forever.
        mOut.write(0x21);
        mOut.write(0xff);
        // 11 is the length of the application identifier that follows.
        mOut.write(11);
        writeAscii("NETSCAPE2.0");
        // Sub-block of 3 bytes: sub-block id 1, then the 16-bit loop count.
        mOut.write(3);
        mOut.write(1);
        writeShort(0);
        // Terminates the extension.
        mOut.write(0);
    }

    /**
     * Adds one frame at the top left corner; a part outside the set size is cut off.
     */
    public void addFrame(Bitmap frame) throws IOException {
        // Clamped to the set size, so a larger bitmap is cropped and a smaller one gives a frame
        // smaller than the screen.
        final int w = Math.min(frame.getWidth(), mWidth);
        final int h = Math.min(frame.getHeight(), mHeight);
        // getPixels with stride w reads just the w by h corner into a tightly packed array.
        final int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);

        // Must precede mapPixels, which reads the mBinToIndex table that buildPalette fills.
        buildPalette(argb);
        final byte[] indices = mapPixels(argb);

        // Graphic control extension: no disposal, no transparency, the frame delay.
        mOut.write(0x21);
        mOut.write(0xf9);
        mOut.write(4);
        // Packed byte: disposal method 1, which leaves the frame in place; no user input and no
        // transparent colour.
        mOut.write(1 << 2);
        writeShort(mDelay);
        // Transparent colour index, unused because its flag is clear.
        mOut.write(0);
        // Terminates the extension.
        mOut.write(0);

        // Image descriptor with a local colour table of 2^(7+1) entries.
        mOut.write(0x2c);
        // The frame is placed at left 0, top 0.
        writeShort(0);
        writeShort(0);
        writeShort(w);
        writeShort(h);
        // 0x80 flags a local table without interlacing; the low bits hold INDEX_BITS - 1, which is
        // 7.
        mOut.write(0x80 | (INDEX_BITS - 1));
        for (int i = 0; i < PALETTE_SIZE; i++) {
            // All 256 entries are always written, as the size field promises; unused ones are
            // zero.
            final int c = i < mPaletteUsed ? mPalette[i] : 0;
            mOut.write((c >> 16) & 0xff);
            mOut.write((c >> 8) & 0xff);
            mOut.write(c & 0xff);
        }

        // LZW minimum code size: 8 bits, matching the palette indices.
        mOut.write(INDEX_BITS);
        compress(indices);
    }

    /**
     * Writes the trailer and flushes the stream, which stays open.
     */
    public void finish() throws IOException {
        // 0x3b is the GIF trailer, so finish must be the last call.
        mOut.write(0x3b);
        mOut.flush();
    }

    /**
     * Keeps the top 5 bits of each channel, packed as red, green, blue from high to low. For
     * 0xFF8040, red 31, green 16 and blue 8 give bin 0x7E08; alpha bits are masked away.
     */
    private static int binOf(int color) {
        return ((color >> 9) & 0x7c00) | ((color >> 6) & 0x3e0) | ((color >> 3) & 0x1f);
    }

    /**
     * Median cut: the box of bins whose widest channel spans most, weighted by its pixel count,
     * is split at the pixel median of that channel until there are 256 boxes or no box can be
     * split. Each box becomes one palette entry, the mean of its pixels.
     */
    private void buildPalette(int[] argb) {
        // The histogram is cleared on every call, so each palette depends only on its own frame.
        Arrays.fill(mCounts, 0);
        Arrays.fill(mSumR, 0);
        Arrays.fill(mSumG, 0);
        Arrays.fill(mSumB, 0);
        // With step s, only pixels 0, s, 2s and so on are counted; every pixel is still mapped
        // later.
        for (int i = 0; i < argb.length; i += mSampleStep) {
            final int c = argb[i];
            final int bin = binOf(c);
            mCounts[bin]++;
            mSumR[bin] += (c >> 16) & 0xff;
            mSumG[bin] += (c >> 8) & 0xff;
            mSumB[bin] += c & 0xff;
        }

        // The first pass counts the non-empty bins, and the second lists them in ascending bin
        // order.
        int used = 0;
        for (int bin = 0; bin < BINS; bin++) {
            if (mCounts[bin] > 0) {
                used++;
            }
        }
        final int[] bins = new int[used];
        used = 0;
        for (int bin = 0; bin < BINS; bin++) {
            if (mCounts[bin] > 0) {
                bins[used++] = bin;
            }
        }

        // Boxes are ranges [start[b], end[b]) of the bins array.
        final int[] start = new int[PALETTE_SIZE];
        final int[] end = new int[PALETTE_SIZE];
        // For each box: the split channel (0 red, 1 green, 2 blue) and its score; there are at
        // most 256 boxes.
        final int[] channel = new int[PALETTE_SIZE];
        final long[] score = new long[PALETTE_SIZE];
        // Starts with one box holding every used bin; a frame with no pixels gives an empty box
        // that scores 0, so the loop stops at once and one black entry results.
        int boxes = 1;
        end[0] = bins.length;
        scoreBox(bins, 0, start, end, channel, score);
        while (boxes < PALETTE_SIZE) {
            int best = -1;
            for (int b = 0; b < boxes; b++) {
                // Only boxes with a positive score, that is two or more bins, can be split; on a
                // tie the lowest box index wins.
                if (score[b] > 0 && (best < 0 || score[b] > score[best])) {
                    best = b;
                }
            }
            // Every box is a single bin, so fewer than 256 colours are enough.
            if (best < 0) {
                break;
            }
            // Sorting orders the box's bins by the chosen channel, so the split divides them into
            // a low side and a high side.
            sortByChannel(bins, start[best], end[best], channel[best]);
            final int split = medianSplit(bins, start[best], end[best]);
            // The new box takes the upper part and the old box keeps the lower part, so every box
            // stays a contiguous range of bins.
            start[boxes] = split;
            end[boxes] = end[best];
            end[best] = split;
            // Both halves are rescored because their spread and population have changed.
            scoreBox(bins, best, start, end, channel, score);
            scoreBox(bins, boxes, start, end, channel, score);
            boxes++;
        }

        // -1 marks bins absent from the sample; mapPixels fills them in as it meets them.
        Arrays.fill(mBinToIndex, -1);
        for (int b = 0; b < boxes; b++) {
            long r = 0, g = 0, bl = 0, n = 0;
            for (int i = start[b]; i < end[b]; i++) {
                final int bin = bins[i];
                r += mSumR[bin];
                g += mSumG[bin];
                bl += mSumB[bin];
                n += mCounts[bin];
                mBinToIndex[bin] = b;
            }
            // Count-weighted mean, rounded down: bins with 3 and 1 pixels and red sums 600 and 100
            // give red 700 / 4 = 175; n is 0 only for the empty starting box.
            mPalette[b] = n == 0 ? 0 : (int) ((r / n) << 16 | (g / n) << 8 | (bl / n));
        }
        mPaletteUsed = boxes;
    }

    /**
     * Finds the widest channel of box b and its score; a box of one bin scores 0.
     */
    private void scoreBox(int[] bins, int b, int[] start, int[] end, int[] channel, long[] score) {
        // A single bin cannot be split, because boxes divide only at bin boundaries.
        if (end[b] - start[b] < 2) {
            score[b] = 0;
            return;
        }
        channel[b] = widestChannel(bins, start[b], end[b]);
        // A box of 100 pixels spanning 10 steps scores 11 × 100 = 1100, ahead of one with 500
        // pixels spanning 1 step, which scores 2 × 500 = 1000.
        score[b] = (long) (spread(bins, start[b], end[b], channel[b]) + 1) * population(bins, start[b], end[b]);
    }

    private static int channelOf(int bin, int channel) {
        // Channel 0 is red at bits 10 to 14, 1 is green at bits 5 to 9, and 2 is blue at bits 0 to
        // 4; bin 0x7E08 gives 31, 16 and 8.
        return (bin >> (10 - 5 * channel)) & 0x1f;
    }

    private static int spread(int[] bins, int from, int to, int channel) {
        // Starts at the two ends of the 5-bit range, so the first value updates both.
        int min = 31, max = 0;
        for (int i = from; i < to; i++) {
            final int v = channelOf(bins[i], channel);
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return max - min;
    }

    private static int widestChannel(int[] bins, int from, int to) {
        int best = 0;
        // Starting at -1 lets red win when all spreads are 0; on a tie the earlier channel is
        // kept.
        int bestSpread = -1;
        for (int channel = 0; channel < 3; channel++) {
            final int s = spread(bins, from, to, channel);
            if (s > bestSpread) {
                bestSpread = s;
                best = channel;
            }
        }
        return best;
    }

    private long population(int[] bins, int from, int to) {
        long n = 0;
        for (int i = from; i < to; i++) {
            n += mCounts[bins[i]];
        }
        return n;
    }

    /**
     * Counting sort of a range of bins by one 5-bit channel.
     */
    private static void sortByChannel(int[] bins, int from, int to, int channel) {
        // offsets[v + 1] counts value v, and after the prefix sum offsets[v] is where value v
        // starts. The sort is stable, so bins with an equal channel value keep their ascending
        // order.
        final int[] offsets = new int[33];
        for (int i = from; i < to; i++) {
            offsets[channelOf(bins[i], channel) + 1]++;
        }
        for (int v = 1; v < 33; v++) {
            offsets[v] += offsets[v - 1];
        }
        final int[] sorted = new int[to - from];
        for (int i = from; i < to; i++) {
            sorted[offsets[channelOf(bins[i], channel)]++] = bins[i];
        }
        System.arraycopy(sorted, 0, bins, from, sorted.length);
    }

    /**
     * @return the index that splits the sorted range into two non-empty halves of about equal
     * pixel count
     */
    private int medianSplit(int[] bins, int from, int to) {
        // Half the box's pixels, rounded down.
        final long half = population(bins, from, to) / 2;
        long n = 0;
        int i = from;
        // Stopping at to - 1 leaves at least one bin on the right, and the first bin is always
        // taken on the left. With counts 1, 1 and 10, half is 6 and the split gives 2 bins against
        // 1; with 10, 1 and 1 it stops after the first bin.
        while (i < to - 1) {
            n += mCounts[bins[i]];
            i++;
            if (n >= half) {
                break;
            }
        }
        return i;
    }

    /**
     * Pixels of bins left out of the sample take the palette entry nearest to the bin's centre.
     */
    private byte[] mapPixels(int[] argb) {
        final byte[] indices = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            final int bin = binOf(argb[i]);
            int index = mBinToIndex[bin];
            // Cached, so later pixels of the same bin skip the search; buildPalette resets the
            // cache for the next frame.
            if (index < 0) {
                index = nearest(bin);
                mBinToIndex[bin] = index;
            }
            // The cast keeps the low 8 bits; the compressor reads them back with & 0xff, so
            // indices up to 255 survive.
            indices[i] = (byte) index;
        }
        return indices;
    }

    private int nearest(int bin) {
        // Bin centre in 8-bit terms: a 5-bit value v becomes v * 8 + 4, so 16 gives 132.
        final int r = (channelOf(bin, 0) << 3) | 4;
        final int g = (channelOf(bin, 1) << 3) | 4;
        final int b = (channelOf(bin, 2) << 3) | 4;
        int best = 0;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < mPaletteUsed; i++) {
            final int c = mPalette[i];
            final int dr = ((c >> 16) & 0xff) - r;
            final int dg = ((c >> 8) & 0xff) - g;
            final int db = (c & 0xff) - b;
            // Squared RGB distance: at most 3 × 255² = 195075, well within an int; on a tie the
            // lower index is kept.
            final int dist = dr * dr + dg * dg + db * db;
            if (dist < bestDist) {
                bestDist = dist;
                best = i;
            }
        }
        return best;
    }

    /**
     * GIF LZW: codes start one bit wider than a palette index and grow up to 12 bits; when the
     * table is full a clear code starts a new one. The codes go out least significant bit first,
     * in data sub-blocks of up to 255 bytes.
     */
    private void compress(byte[] indices) throws IOException {
        // Clear is 256 and end is 257, the two codes right after the 256 palette indices.
        final int clear = 1 << INDEX_BITS;
        final int end = clear + 1;
        mBitBuffer = 0;
        mBitCount = 0;
        mBlockLen = 0;

        // Each frame's image data starts with a clear code and a fresh table.
        resetTable();
        putCode(clear);

        // prefix holds the code of the longest string matched so far, starting with the first
        // index.
        int prefix = indices.length > 0 ? indices[0] & 0xff : 0;
        for (int i = 1; i < indices.length; i++) {
            final int k = indices[i] & 0xff;
            // The prefix code, below 4096, sits above the new 8-bit index, so the key fits in 20
            // bits and is never -1.
            final int key = (prefix << 8) | k;
            final int found = lookup(key);
            if (found >= 0) {
                // A known string, so the match is extended instead of emitted.
                prefix = found;
                continue;
            }
            // Emits the longest match; that match plus k then becomes a new entry.
            putCode(prefix);
            // The decoder learns entry mNextCode with the next code it reads, so that code needs
            // one more bit once mNextCode no longer fits.
            growIfNeeded();
            // Entries go up to code 4094; when mNextCode reaches 4095, a clear code is sent, still
            // at 12 bits, and the table restarts with 9-bit codes.
            if (mNextCode < MAX_CODES - 1) {
                insert(key, mNextCode++);
            } else {
                putCode(clear);
                resetTable();
            }
            // k starts the next match.
            prefix = k;
        }
        // The last match goes out, and the end code's width is then adjusted in the same way as
        // after any other emitted prefix.
        putCode(prefix);
        growIfNeeded();
        putCode(end);

        // Pads the last partial byte with zero bits.
        if (mBitCount > 0) {
            putByte(mBitBuffer & 0xff);
        }
        // Writes the remaining bytes; the 0 after them is the terminator that ends the image data.
        flushBlock();
        mOut.write(0);
    }

    private void growIfNeeded() {
        // After a reset, codes are 9 bits; once mNextCode reaches 512 they become 10 bits, and the
        // width never exceeds 12.
        if (mNextCode >= (1 << mCodeBits) && mCodeBits < MAX_CODE_BITS) {
            mCodeBits++;
        }
    }

    private void resetTable() {
        // -1 marks an empty slot; keys are never negative, so it cannot clash with a real key.
        Arrays.fill(mHashKeys, -1);
        mCodeBits = INDEX_BITS + 1;
        mNextCode = (1 << INDEX_BITS) + 2;
    }

    private int lookup(int key) {
        int slot = hash(key);
        // Linear probing: an empty slot ends the search, since entries are removed only by a full
        // reset.
        while (mHashKeys[slot] != -1) {
            if (mHashKeys[slot] == key) {
                return mHashCodes[slot];
            }
            slot = (slot + 1) & (HASH_SIZE - 1);
        }
        return -1;
    }

    private void insert(int key, int code) {
        int slot = hash(key);
        // Called only for a key that lookup has just missed, so no key is stored twice.
        while (mHashKeys[slot] != -1) {
            slot = (slot + 1) & (HASH_SIZE - 1);
        }
        mHashKeys[slot] = key;
        mHashCodes[slot] = code;
    }

    private static int hash(int key) {
        // Multiplicative hash: the top 13 bits of the 32-bit product give a slot from 0 to 8191.
        return (key * 0x9e3779b1) >>> 19;
    }

    private void putCode(int code) throws IOException {
        // New bits go above the pending ones; at most 7 pending bits plus 12 new ones fit in an
        // int.
        mBitBuffer |= code << mBitCount;
        mBitCount += mCodeBits;
        // Whole bytes leave from the low end, least significant bits first.
        while (mBitCount >= 8) {
            putByte(mBitBuffer & 0xff);
            mBitBuffer >>>= 8;
            mBitCount -= 8;
        }
    }

    private void putByte(int b) throws IOException {
        mBlock[mBlockLen++] = (byte) b;
        // A full 255-byte block is written out at once.
        if (mBlockLen == mBlock.length) {
            flushBlock();
        }
    }

    private void flushBlock() throws IOException {
        if (mBlockLen > 0) {
            // The length byte, then the data.
            mOut.write(mBlockLen);
            mOut.write(mBlock, 0, mBlockLen);
            mBlockLen = 0;
        }
    }

    private void writeShort(int v) throws IOException {
        // Little-endian 16-bit order, as GIF requires; only the low 16 bits of v are kept.
        mOut.write(v & 0xff);
        mOut.write((v >> 8) & 0xff);
    }

    private void writeAscii(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // Each char is written as one byte, so only ASCII text comes out right.
            mOut.write(s.charAt(i));
        }
    }
}

/*
 * Glide cache key built from a timestamp, so an image whose source timestamp changes is treated as
 * a new entry and loaded again. Two signatures are equal only when their timestamps match.
 */
package ru.prinoto.stickman.editor2.images;

import com.bumptech.glide.load.Key;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class TimestampSignature implements Key {

    private long currentVersion;

    public TimestampSignature(long currentVersion) {
        this.currentVersion = currentVersion;
    }

    public TimestampSignature(File file) {
        currentVersion = file.lastModified();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The long fills the first 8 bytes of a 64-byte buffer and the remaining bytes stay zero.
        messageDigest.update(ByteBuffer.allocate(64).putLong(currentVersion).array());
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = o instanceof TimestampSignature;
        if (eq) {
            eq &= currentVersion == ((TimestampSignature) o).currentVersion;
        }

        return eq;
    }

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits, so equal signatures always share a hash.
        return (int) currentVersion;
    }

}

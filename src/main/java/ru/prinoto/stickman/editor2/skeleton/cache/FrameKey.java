/*
 * Value key pairing a bonePicId with a state, so equal pairs compare equal and hash alike in
 * hash-based maps.
 */
package ru.prinoto.stickman.editor2.skeleton.cache;

public class FrameKey {
    public long bonePicId;
    public int state;

    public FrameKey(long bonePicId, int state) {
        this.bonePicId = bonePicId;
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FrameKey frameKey = (FrameKey) o;

        if (bonePicId != frameKey.bonePicId) return false;
        if (state != frameKey.state) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines both fields into one int, e.g. bonePicId 5 and state 3 give 5 * 1000 + 3 =
        // 5003; the cast truncates the long product to int.
        return (int) (bonePicId * 1000 + state);
    }
}

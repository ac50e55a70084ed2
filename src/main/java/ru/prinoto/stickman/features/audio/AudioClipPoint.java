/*
 * Immutable pair of an audio id and a frame index, both fixed by the constructor.
 */
package ru.prinoto.stickman.features.audio;

public class AudioClipPoint {
    public final int frameIndex;
    public final String audioId;

    public AudioClipPoint(String audioId, int frameIndex) {
        this.audioId = audioId;
        this.frameIndex = frameIndex;
    }
}

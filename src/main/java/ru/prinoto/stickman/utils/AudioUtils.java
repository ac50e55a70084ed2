/*
 * Constant-only holder; the private constructor prevents instances, so the array is reached
 * statically.
 */
package ru.prinoto.stickman.utils;

/**
 * Audio file kinds the app plays.
 */
public class AudioUtils {

    /**
     * Extensions with the dot, in lower case; ".uaudio" is the app's copy of a picked file.
     */
    public static final String[] SUPPORTED_FORMATS = {".mp3", ".ogg", ".wav", ".uaudio"};

    private AudioUtils() {}

}

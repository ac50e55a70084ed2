package ru.prinoto.stickman.units.scene;

public class SceneConfig {

    // 60 frames per second
    public static final int FPS = 60;

    /** Number of interpolated frames */
    public int mInterframesNumber = 24;

    /** Max frames during which object lives */
    public int mMaxFramesNumber;

    /** no interpolation mode */
    public boolean mNoInterpolation;

    /** Number frames during which items won't move */
    public int mNoInterpolationFramesNumber;

    /**
     * Copies every field, so the target becomes an equal copy of other.
     */
    public void copy(SceneConfig other) {
        mMaxFramesNumber = other.mMaxFramesNumber;
        mNoInterpolation = other.mNoInterpolation;
        mInterframesNumber = other.mInterframesNumber;
        mNoInterpolationFramesNumber = other.mNoInterpolationFramesNumber;
    }
}

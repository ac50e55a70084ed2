/*
 * Public mutable flags with no logic of their own: a presenter holds one instance and sets fields
 * on it directly, and the drawer reads them. Only mDrawBound, mRestrictDrawAreaByCamera and
 * mUseHandlers start on; every other flag starts off.
 */
package ru.prinoto.stickman.features.editor.widgets.presenters;

/**
 * What {@link StickmanViewDrawer} draws for one presenter. The defaults are those of the main
 * editor; previews and the background and camera screens switch flags on or off.
 */
public class DrawingConfig {

    /**
     * Draw for playback: no pane, pointer, skeletons or editor overlays.
     */
    public boolean mIsPreview = false;

    /**
     * Set for the preview of a single item.
     */
    public boolean mIsItemPreview = false;

    /**
     * Clip drawing to the scene's own area.
     */
    public boolean mClipMovieArea = false;

    /**
     * Leave the pane around the scene unpainted.
     */
    public boolean mTransparentPane = false;

    /**
     * Apply each frame's camera move.
     */
    public boolean mApplyCamera = false;

    /**
     * Off by default, like the other flags here that have no description.
     */
    public boolean mNoBackground = false;

    /**
     * Outline the scene area.
     */
    public boolean mDrawBound = true;

    /**
     * Draw the scene outline as a coloured frame whatever the background.
     */
    public boolean mDrawBoundFrame = false;

    /**
     * Draw a bold scene outline over everything.
     */
    public boolean mBoldBoundFrame = false;

    /**
     * Print the captured point's id and coordinates.
     */
    public boolean mPointsDebug = false;

    /**
     * Skip units that lie outside the frame's camera rectangle.
     */
    public boolean mRestrictDrawAreaByCamera = true;

    /**
     * Draw the transforming handlers of the selection.
     */
    public boolean mUseHandlers = true;

    public boolean mNoOnion = false;

}

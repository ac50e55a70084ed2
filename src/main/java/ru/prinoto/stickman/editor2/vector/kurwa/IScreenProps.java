/*
 * Reports the screen's density and its pixel width and height to whatever sizes the vector scene.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

/**
 * Screen density and size, as the vector editor sizes its scene from them.
 */
public interface IScreenProps {

    float getDensity();

    /**
     * @return width and height of the screen in pixels
     */
    int[] screenSize();
}

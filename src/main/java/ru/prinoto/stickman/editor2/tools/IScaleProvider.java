package ru.prinoto.stickman.editor2.tools;

/**
 * Supplies the current scale used when handling and drawing controls.
 */
public interface IScaleProvider {
    float getScale();
}

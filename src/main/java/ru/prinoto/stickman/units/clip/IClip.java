/*
 * Contract with one no-argument method, propagate, that returns nothing.
 */
package ru.prinoto.stickman.units.clip;

public interface IClip {

    public void propagate();
}

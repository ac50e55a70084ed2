/*
 * An operation applied to one unit, as used by FramesSelectionRange.apply.
 */
package ru.prinoto.stickman.units;

@FunctionalInterface
public interface IUnitOp {
    public abstract void apply(Unit unit); 
}

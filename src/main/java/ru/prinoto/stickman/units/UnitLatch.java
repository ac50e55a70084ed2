/*
 * Holds the name of at most one latched unit; null or empty means none. latchOn and clear return
 * the same instance so calls can be chained.
 */
package ru.prinoto.stickman.units;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class UnitLatch {

    private @Nullable String mLatchedOn;

    public UnitLatch() {
    }

    public boolean has() {
        return !Strings.isNullOrEmpty(mLatchedOn);
    }

    public boolean is(@Nonnull Unit unit) {
        return has() && unit.getName().equals(mLatchedOn);
    }

    /**
     * Skips has(), so it compares the name directly against the stored value.
     */
    public boolean is(@Nonnull String name) {
        return name.equals(mLatchedOn);
    }

    /**
     * True when a unit in frame.structureOf(u) carries the latched name.
     */
    public boolean isConnectedToLatched(@Nonnull Frame frame, @Nonnull final Unit u) {
        return has() && Iterables.tryFind(frame.structureOf(u), (unit) -> {
            return mLatchedOn.equals(unit.getName());
        }).isPresent();
    }

    public UnitLatch latchOn(String name) {
        mLatchedOn = name;
        return this;
    }

    public Optional<String> getName() {
        return Optional.fromNullable(mLatchedOn);
    }

    public UnitLatch clear() {
        mLatchedOn = null;
        return this;
    }

    @Override
    public String toString() {
        if (getName().isPresent()) {
            return getName().get();
        }
        return "<empty unit selection>";
    }
}

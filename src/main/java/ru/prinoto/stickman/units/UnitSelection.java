package ru.prinoto.stickman.units;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.common.base.Optional;

/**
 * For convenient managing unit selection
 * Like a state of control panel selection section
 */
public class UnitSelection {

    private @Nullable String mLockedOn;

    /**
     * If some unit is selected
     */
    public boolean has() {
        // An empty name counts as no selection, same as null.
        return !TextUtils.isEmpty(mLockedOn);
    }

    public boolean isLockedOn(String name) {
        // name must not be null; a null selection never matches.
        return name.equals(mLockedOn);
    }

    public UnitSelection lockOn(String unit) {
        mLockedOn = unit;
        return this;
    }

    /**
     * Absent only after clear or lockOn(null); an empty name is still present.
     */
    public Optional<String> getName() {
        return Optional.fromNullable(mLockedOn);
    }

    public UnitSelection clear() {
        this.mLockedOn = null;
        return this;
    }

    @Override
    public String toString() {
        return getName().isPresent() ? getName().get() : "<empty unit selection>";
    }
}

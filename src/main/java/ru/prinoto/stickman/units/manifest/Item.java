/*
 * Mutable description of one manifest entry: pack, names, display flags, scale and read-only
 * state. Identity in equals and hashCode is the name computed by makeFullName from type, pack and
 * system name, so changing those fields changes the item's hash. mFullName is a separate stored
 * copy whose presence marks the item available.
 */
package ru.prinoto.stickman.units.manifest;

import java.io.File;

import ru.prinoto.stickman.StickmanApp;

public class Item implements IItem {

    public TYPE mType = TYPE.OWN;

    public String mSystemName;

    public String mHumanName;

    public String mFullName;

    public String mPackName;

    public String mAuthor;

    public boolean mOrphan = false;

    public boolean mIsFaceable = false;

    public boolean mMultiframed = false;

    public boolean mDefaultKinematics = false;

    public String mDir = "";

    public float mScale = 1f;

    public int mFaceLength = 100;

    public boolean mHidden = false;

    public boolean mReadOnly = false;

    public enum TYPE {
        OWN,
        COMMON,
        CUSTOM,
        EXTERNAL,
    }

    @Override
    public int hashCode() {
        return makeFullName().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Item) {
            return makeFullName().equals(((Item) obj).makeFullName());
        }
        return false;
    }

    public String getFullName() {
        return mFullName;
    }

    public boolean isAvailable() {
        return getFullName() != null;
    }

    public void setFullName() {
        mFullName = makeFullName();
    }

    public void removeFullName() {
        mFullName = null;
    }

    /*
    Full unique name for an item. It's used to find item in the manifest.
    A name stored with a scene may carry a trailing number to distinguish different items
    of the same kind within the scene, e.g. 'hat004' and 'hat005'.
     */
    public String makeFullName() {
        // Example: a COMMON item 'hat' yields 'hat'; an OWN or EXTERNAL item 'hat' in pack 'p1'
        // yields 'p1:hat'; a CUSTOM item always uses the custom-items pack constant, giving
        // '@:hat' whatever mPackName holds.
        switch (mType) {
            case COMMON:
                return mSystemName;
            case OWN:
            case EXTERNAL:
                return mPackName + ":" + mSystemName;
            case CUSTOM:
                return Manifest.PACK_CUSTOM_ITEMS + ":" + mSystemName;
        }
        throw new IllegalStateException();
    }

    void updateReadOnlyStatus() {
        if (mType != TYPE.CUSTOM) {
            return;
        }
        // A custom item is read-only only when its file exists in the read-only directory and not
        // in the writable one; a writable copy takes precedence.
        File custom = new File(StickmanApp.getCustomItemsDir() + "/" + mSystemName + ".ati");
        File ro = new File(StickmanApp.getCustomROItemsDir() + "/" + mSystemName + ".ati");
        mReadOnly = !custom.exists() && ro.exists();
    }

    @Override
    public String toString() {
        return makeFullName();
    }
}

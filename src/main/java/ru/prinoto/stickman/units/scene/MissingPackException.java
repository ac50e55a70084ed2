/*
 * Checked exception holding missing pack names; its message lists each name on its own line below
 * a header.
 */
package ru.prinoto.stickman.units.scene;

import java.util.Set;

public class MissingPackException extends Exception {

    public Set<String> mMissedPacks;

    public MissingPackException(Set<String> packs) {
        super(msg(packs));
        mMissedPacks = packs;
    }

    private static String msg(Set<String> packs) {
        StringBuilder sb = new StringBuilder();
        sb.append("Missing items:\n");
        for (String s : packs) {
            sb.append(s).append("\n");
        }
        return sb.toString();
    }
}

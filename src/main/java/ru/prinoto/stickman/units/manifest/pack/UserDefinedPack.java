/*
 * Keeps the user's own pack as a preference-stored set of item full names and builds a Pack from
 * it on demand. The add, remove and check methods each read the set, and writers store it back
 * whole. make resolves each name through the manifest singleton, skips names it cannot find and
 * read-only items, and wraps the rest in a Pack named ~userpack that reads translations from
 * external files.
 */
package ru.prinoto.stickman.units.manifest.pack;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.lansatro.commons.utils.PrefUtils;

import java.util.Set;

import ru.prinoto.stickman.units.manifest.Item;
import ru.prinoto.stickman.units.manifest.Manifest;

public class UserDefinedPack {

    private static final String UDF_PREF = "user_defined_pack";

    public static void addItemToUDF(String fullName) {
        Set<String> pack = PrefUtils.getStringSet(UDF_PREF);
        pack.add(fullName);
        PrefUtils.writeStringSet(UDF_PREF, pack);
    }

    public static void removeItemFromUDF(String fullName) {
        Set<String> pack = PrefUtils.getStringSet(UDF_PREF);
        pack.remove(fullName);
        PrefUtils.writeStringSet(UDF_PREF, pack);
    }

    public static boolean isItemInUDF(String fullName) {
        Set<String> pack = PrefUtils.getStringSet(UDF_PREF);
        return pack.contains(fullName);
    }

    public static Pack make() {
        Set<String> pack = PrefUtils.getStringSet(UDF_PREF);

        // Dropping unresolved names first keeps the transform below from returning null, which the
        // mReadOnly filter would dereference.
        Iterables.removeIf(pack, new Predicate<String>() {
            @Override
            public boolean apply(String s) {
                return Manifest.getInstance().findItemByFullName(s) == null;
            }
        });

        Pack res = new Pack("~userpack", true);

        Item[] items = FluentIterable.from(pack)
                .transform(new Function<String, Item>() {
                    @Override
                    public Item apply(String s) {
                        return Manifest.getInstance().findItemByFullName(s);
                    }
                }).filter(new Predicate<Item>() {
                    @Override
                    public boolean apply(Item item) {
                        return !item.mReadOnly;
                    }
                }).toArray(Item.class);

        res.add(items);
        return res;
    }

}

package ru.prinoto.stickman.units;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Resolves arrange values conflicts if arrange values unexpectedly change and
 * one unit from the src frame changes its arrange value to clash with another
 * unit on the dest frame.
 */
public class ArrangeValuesResolver {

    /**
     * This is a BiMap, so names and arrange values must both be unique; a duplicate value throws
     * IllegalArgumentException.
     */
    private final BiMap<String, Integer> mSrc;

    public ArrangeValuesResolver(@Nonnull Map<String, Integer> avSrc) {
        mSrc = HashBiMap.create(avSrc);
    }

    public static ArrangeValuesResolver sourceFrom(@Nonnull Frame frame) {
        // If two units share an arrange value, put throws, so a frame with clashing values cannot
        // be used as a source.
        BiMap<String, Integer> map = HashBiMap.create(frame.getUnits().size());
        for (Unit unit : frame.getUnits()) {
            map.put(unit.getName(), unit.getArrange());
        }

        return new ArrangeValuesResolver(map);
    }

    public static BiMap<String, Integer> resolvePasted(@Nonnull Frame target,
                                                       @Nonnull Collection<Unit> incomingUnits) {
        BiMap<String, Integer> avsDst = valuesFrom(target);
        BiMap<String, Integer> avsIncoming = valuesFrom(incomingUnits);

        return resolvePasted(avsDst, avsIncoming);
    }

    /**
     * Incoming units are named with different names not collided with units from the target frame.
     * So we need to implant them into the target frame, above its existing units.
     * @param avsDstImmutable Immutable target frame av
     * @param avsIncoming Source of incoming av
     * @return A BiMap of recalculated AV values target frame
     */
    public static BiMap<String, Integer> resolvePasted(@Nonnull BiMap<String, Integer> avsDstImmutable,
                                                       @Nonnull BiMap<String, Integer> avsIncoming) {
        // An empty target frame starts pasted units at 0; otherwise they go just above its current
        // maximum.
        int startingAV = 0;
        if (!avsDstImmutable.isEmpty()) {
            startingAV = getMaxArrange(avsDstImmutable.values()) + 1;
        }

        int nextVal = startingAV;
        BiMap<String, Integer> dstMap = HashBiMap.create(avsDstImmutable); // A new mutable map with values mirrored
        // Incoming units keep their relative order but are renumbered to be consecutive; for
        // example, incoming 3, 7 and 9 over a target max of 4 become 5, 6 and 7.
        List<Integer> sortedIncoming = Ordering.natural().sortedCopy(avsIncoming.values());
        for (int incomAV : sortedIncoming) {
            // The inverse lookup is exact because BiMap values are unique.
            String incomName = avsIncoming.inverse().get(incomAV);
            // An incoming name that already exists in the target is overwritten with the new
            // value.
            dstMap.put(incomName, nextVal++);
        }

        return dstMap;
    }

    /**
     * @param avDest Arrange values of the dst frame
     * @return relative values translated to the dst frame
     *
     */
    public BiMap<String, Integer> resolvePermutated(@Nonnull BiMap<String, Integer> avDest) {
        // Units present on both frames keep their source arrange values.
        Map<String, Integer> onBoth = HashBiMap.create();
        for (String name : Sets.intersection(mSrc.keySet(), avDest.keySet())) {
            onBoth.put(name, mSrc.get(name));
        }
        BiMap<String, Integer> dstMap = HashBiMap.create(onBoth); // A new mutable map with all values

        // The displaced units are those that exist only on the destination frame, ordered below by
        // their destination values.
        List<String> displacedImportance = new LinkedList<>(Maps.difference(mSrc, avDest).entriesOnlyOnRight().keySet());
        Collections.sort(displacedImportance, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return Integer.compare(avDest.get(o1), avDest.get(o2));
            }
        });

        if (displacedImportance.isEmpty()) {
            System.out.println("No displaced:  ");

            return dstMap;
        } else {
            for (String dn : displacedImportance) {
                System.out.println("Sorted displaced:  " + dn);
            }
        }

        // some units form dst frame are not present on src frame
        // if the new value on dst is below the minimum possible value on src,
        // we don't have to shift the old units above for it. It is because the
        // new unit can be inserted below the old ones
        int minArrangeVal = getMinArrange(onBoth.values());
        // Free slots exist below the lowest shared value, for example 0 and 1 when that minimum is
        // 2.
        if (minArrangeVal != 0) {
            int capacityBelow = Math.min(minArrangeVal, displacedImportance.size());
            System.out.println("Capacity below: " + capacityBelow);
            // The consuming iterator removes each unit placed below, so the loop that follows only
            // places the rest above.
            Iterator<String> it = Iterators.consumingIterator(displacedImportance.iterator());
            // At most minArrangeVal units fit below, so none of them collide with shared values.
            for (int count = 0; it.hasNext() && count < minArrangeVal; count++) {
                String next = it.next();
                System.out.println("Placing below: " + next + " to " + count);
                dstMap.put(next, count);
            }
        } else {
            System.out.println("No capacity below");
        }

        // The remaining displaced units are stacked consecutively above the highest shared value.
        int startingAbove = getMaxArrange(onBoth.values()) + 1;
        int val = startingAbove;

        for (String name : displacedImportance) {
            System.out.println("Placing above: " + name + " to " + val);
            dstMap.put(name, val++);
        }

        return dstMap;
    }

    public static int getMaxArrange(@Nonnull Collection<Integer> l) {
        // An empty collection gives 0, which callers then treat as the baseline value.
        if (l.isEmpty()) {
            return 0;
        }

        return Ordering.natural().max(l);
    }

    public static int getMinArrange(@Nonnull Collection<Integer> l) {
        if (l.isEmpty()) {
            return 0;
        }

        return Ordering.natural().min(l);
    }

    public static void printResult(BiMap<String, Integer> map) {
        for (int pos : Ordering.natural().sortedCopy(map.values())) {
            System.out.println(String.format(Locale.getDefault(), "%d -> %s", pos, map.inverse().get(pos)));
        }
    }

    public static BiMap<String, Integer> valuesFrom(@Nonnull Collection<Unit> units) {
        // This throws IllegalStateException before the BiMap could reject duplicate arrange
        // values.
        Preconditions.checkState(areArrangeValuesUnique(units));

        BiMap<String, Integer> map = HashBiMap.create(units.size());
        for (Unit unit : units) {
            map.put(unit.getName(), unit.getArrange());
        }

        return map;
    }

    public static BiMap<String, Integer> valuesFrom(@Nonnull Frame frame) {
        return valuesFrom(frame.getUnits());
    }

    public static void setValuesOn(@Nonnull Frame dstFrame, @Nonnull Map<String, Integer> incomingVals) {
        setValuesOn(dstFrame.getUnits(), incomingVals);
    }

    public static void setValuesOn(@Nonnull Collection<Unit> dstUnits,
                                   @Nonnull Map<String, Integer> incomingVals) {
        for (Map.Entry<String, Integer> entry : incomingVals.entrySet()) {
            // The first unit with a matching name is updated; names with no matching unit are
            // skipped.
            Optional<Unit> uo = FluentIterable.from(dstUnits).firstMatch(unit -> unit.getName().equals(entry.getKey()));
            if (uo.isPresent()) {
                uo.get().setArrange(entry.getValue());
            }
        }
    }

    public static boolean areArrangeValuesUnique(@Nonnull Collection<Unit> units) {
        // The values are unique exactly when the set of arrange values is as large as the unit
        // list.
        return units.size() == FluentIterable.from(units).transform(Unit::getArrange).toSet().size();
    }
}

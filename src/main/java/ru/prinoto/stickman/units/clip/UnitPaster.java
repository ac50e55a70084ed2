package ru.prinoto.stickman.units.clip;

import android.util.Log;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

import ru.prinoto.stickman.units.ArrangeValuesResolver;
import ru.prinoto.stickman.units.Frame;
import ru.prinoto.stickman.units.SlavesRegistry;
import ru.prinoto.stickman.units.Unit;

public class UnitPaster {
  
  private static final String TAG = "StructureUtils";

  /**
   * When two units have the same arrange value, one cannot determine which is in front.
   * This method walks each frame's units in arrange order
   * and sets the units arrange values to indices.
   * 
   * Returns true if any frame was changed
   */
  public static boolean ensureArrangeValuesAreUnique(@Nonnull Collection<Frame> frames) {
    return FluentIterable.from(frames).transform(frame -> ensureArrangeValuesAreUnique(frame)).toList().contains(true);
  }
  
  private static boolean ensureArrangeValuesAreUnique(@Nonnull Frame frame) {
    if (!hasArrangeConflict(frame.getUnits())) {
      return false;
    }
    // Units are renumbered 0, 1, 2... in arrange order, so after this call every arrange value is
    // distinct and equals the unit's index in front-to-back order.
    final List<Unit> sorted = sOrdering.sortedCopy(frame.getUnits());
    int i = 0;
    for (Unit u : sorted) {
      u.setArrange(i++);
    }
    
    return true;
  }

  /**
   * Existing units are made unique first so the offset below sits above every current value and
   * pasted units land in front.
   */
  public static Collection<Unit> pasteOnFrame(@Nonnull Collection<Unit> content, @Nonnull Frame frame) {
    ensureArrangeValuesAreUnique(frame);
    
    // arrange of new units will be increased by this value, one above the highest
    int offset = frame.getUnits().stream().map(u -> u.getArrange()).max((a,b) -> a.compareTo(b)).orElse(-1) + 1;
    
    // Mutates the arrange values of the caller's units, before they are deep-copied.
    content.forEach(u -> u.setArrange(u.getArrange() + offset));
    
    return pasteUpdatingNumbers(content, frame); 
  }
  
  /**
   * This can provide ambiguous result if given units are a part of a bigger scene:
   * a set of units and image attached to one of them in that set can actually relate
   * to non-attached unit. And this method doesn't check that, so that's on your own. When
   * copying units you should copy them all, so no final result will be ambiguous.
   */
  private static Collection<Unit> pasteUpdatingNumbers(@Nonnull Collection<Unit> content, @Nonnull Frame frame) {
    // Work on copies so renumbering and reattaching never touches the caller's units.
    content = Inbetweener.deepCopy(content); // we will modify things
    new SlavesRegistry().populate(content);
    SlavesRegistry registry = SlavesRegistry.fromUnits(content);
    Collection<Unit> histories = new LinkedList<>();
    final Set<Unit> reattached = Sets.newIdentityHashSet();

    // Masters are handled before their slaves, so a slave's attachment name is rewritten before
    // the slave itself is renumbered and added.
    for (final Unit unit : registry.sortedBySlaveDegree(content)) {
      int laid = unit.getNumber();
      int next = frame.getNumberForInsertingItem(unit.getName());
      // A name clash with the frame gives the unit a new number; every slave in the pasted set
      // that pointed at the old name is moved to the new one.
      if (laid != next) {
        // update slaves numbers
        Predicate<Unit> slavePred = slave -> !reattached.contains(slave)
            && StringUtils.equals(unit.getName(), slave.getBasePoint().mAttachedUnitName);
        List<Unit> slaves = FluentIterable.from(content).filter(slavePred).toList();
        
        String newName = unit.setNumber(next);
        Log.d(TAG, laid + " -> " + next);
        for (Unit u : slaves) {
          u.getBasePoint().mAttachedUnitName = newName;
          reattached.add(u);
        }
      }
      histories.add(unit);
      frame.addUnit(unit);
    }
    // Rebuilt from all units of the frame so the registry also covers the pasted ones.
    frame.slaves().populate(frame.getUnits());

    return histories;
  }
  
  private static Collection<Unit> resolveArrange(@Nonnull Collection<Unit> content, @Nonnull Frame frame) {
    ArrangeValuesResolver.setValuesOn(content,
        ArrangeValuesResolver.resolvePasted(ArrangeValuesResolver.valuesFrom(frame), 
                                            ArrangeValuesResolver.valuesFrom(content)));
    return content;
  }
  
  public static boolean hasArrangeConflict(@Nonnull Collection<Unit> units) {
    // Strictly ordered means no two neighbours compare equal, so any repeated arrange value counts
    // as a conflict.
    return !sOrdering.isStrictlyOrdered(units);
  }
  
  private static final Ordering<Unit> sOrdering = Ordering.from(new Unit.ArrangeComparator());
  
}

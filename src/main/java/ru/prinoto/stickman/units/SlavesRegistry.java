/*
 * Keeps a forest of TreeNode<Unit> trees in which each unit hangs under the unit its base point is
 * attached to, so masters are ancestors of their slaves. populate rebuilds the forest from a
 * collection: units without an attachment become roots, then attached units are repeatedly placed
 * under the node whose unit name matches their attachment's master name. Queries for slaves,
 * roots, connected units and the slave at a point walk these trees and match units by name, not by
 * identity. attach and detach edit a base point's attachment fields and then rebuild from the
 * unit's frame, while addFreeUnit and onDeleteUnit edit the forest in place.
 */
package ru.prinoto.stickman.units;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.utils.tree.TreeNode;

public class SlavesRegistry {
    private static final String TAG = "slaves";

    /**
     * Role of a point in attachment: a point that cannot attach, a master point that can host a
     * slave, or a slave base point that can be attached to a master; getValue gives 0, 1 or 2.
     */
    public enum ATTACH {
        NON_ATTACHABLE(0),
        ATTACHABLE_MASTER(1),
        ATTACHABLE_SLAVE(2)
        ;

        private final int id;
        ATTACH(int id) { this.id = id; }
        public int getValue() { return id; }
    }

    /**
     * Names the master point a slave's base is attached to by host unit name and point id; equals
     * and hashCode use both fields.
     */
    public static class Attachment {
        public final String mMasterName;
        public final int mMasterPointId;

        Attachment(@Nonnull String master, int id) {
            mMasterName = master;
            mMasterPointId = id;
        }

        /**
         * Requires the point to have a host unit; true only when both the host's name and the
         * point id match.
         */
        public boolean isTo(UPoint point) {
            return point.getHostUnit().getName().equals(mMasterName) && point.getId() == mMasterPointId;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Attachment)) {
                return false;
            }
            Attachment o1 = (Attachment) o;
            return mMasterPointId == o1.mMasterPointId && mMasterName.equals(o1.mMasterName);
        }

        @Override
        public int hashCode() {
            // Consistent with equals: a name hash h with point id 2 gives h + 74.
            return mMasterName.hashCode() + mMasterPointId * 37;
        }

        /**
         * Null-tolerant comparison: two nulls are equal, exactly one null is unequal, otherwise
         * equals decides.
         */
        public static boolean equal(Attachment att1, Attachment att2) {
            if (att1 == null && att2 == null) {
                return true;
            }
            if (att1 == null && att2 != null) {
                return false;
            }
            if (att2 == null && att1 != null) {
                return false;
            }
            return att1.equals(att2);
        }
    }

    /**
     * Roots of the forest, one per free unit plus any added through addFreeUnit.
     */
    private final List<TreeNode<Unit>> mTrees = new LinkedList<>();

    /**
     * Units are matched by name.
     */
    private TreeNode<Unit> find(@Nonnull Unit unit) {
        return find(unit.getName());
    }

    private TreeNode<Unit> find(@Nonnull String unitName) {
        // Yields 0 only for a unit with the wanted name; trees are searched in list order, so if
        // names repeat, a node from the earliest matching tree is returned.
        Comparable<Unit> comparable = obj -> (unitName.equals(obj.getName()) ? 0 : 1);

        for (TreeNode<Unit> tree : mTrees) {
            TreeNode t = TreeNode.findTreeNode(comparable, tree);
            if (t != null) {
                return t;
            }
        }
        // No tree holds a unit with this name.
        return null;
    }

    /*
     * Returns slaves of given units, i.e. those that have given unit as a master
     */
    private List<Unit> getImmediateSlaves(Unit unit) {
        // Unknown units and leaves both give an empty list; otherwise the children's units in
        // child order.
        TreeNode<Unit> node = find(unit);
        if (node == null || node.isLeaf()) {
            return Collections.emptyList();
        }

        return FluentIterable.from(node.children).transform(child -> child.data).toList();
    }

    /**
     * Depth-first, each slave followed by its own slaves: with A over B and C, and B over D,
     * getAllSlaves(A) gives [B, D, C].
     */
    public List<Unit> getAllSlaves(Unit unit) {
        List<Unit> all = new LinkedList<>();
        accumulateSlaves(unit, all);
        return all;
    }

    /**
     * The unit must be registered, since getRootNode uses find's result without a null check;
     * follows parent links up to the tree root.
     */
    public Unit getRootUnit(Unit unit) {
        TreeNode<Unit> root = getRootNode(unit);
        return root.data;
    }

    private TreeNode<Unit> getRootNode(Unit unit) {
        TreeNode<Unit> node = find(unit);
        if (!node.isRoot()) {
            while (!node.isRoot()) {
                node = node.parent;
            }
        }
        return node;
    }

    /**
     * The root's slaves as returned by Unit.getAllSlaves, with the root appended last.
     */
    public List<Unit> getAllConnected(Unit unit) {
        Unit root = getRootUnit(unit);

        List<Unit> all = root.getAllSlaves();
        return FluentIterable.from(all).append(root).toList();
    }

    /**
     * Each recursion level searches the forest again by name through getImmediateSlaves.
     */
    private void accumulateSlaves(Unit unit, List<Unit> bag) {
        List<Unit> immediates = getImmediateSlaves(unit);
        for (Unit immediate : immediates) {
            bag.add(immediate);
            accumulateSlaves(immediate, bag);
        }
    }

    /**
     * Appends a new root without checking for an existing node with the same name.
     */
    public void addFreeUnit(Unit unit) {
        mTrees.add(new TreeNode<>(unit));
    }

    public void clear() {
        mTrees.clear();
    }

    /**
     * True for a slave base point that is not attached to anything (-1 equals UNATTACHED_STATE).
     */
    public static boolean isStraying(Unit unit) {
        return unit.getBasePoint().mAttachable == ATTACH.ATTACHABLE_SLAVE && unit.getBasePoint().mAttachedId == -1;
    }

    /**
     * True when the base point is a slave point and attached, the same test getAttachment uses.
     */
    public static boolean isMaster(Unit unit) {
        return unit.getBasePoint().mAttachable == ATTACH.ATTACHABLE_SLAVE && unit.getBasePoint().mAttachedId != -1;
    }

    /**
     * Only master points can host a slave; otherwise the host unit's immediate slaves are searched
     * for one attached to this point.
     */
    public boolean hasSlave(@Nonnull UPoint up) {
        if (up.mAttachable != ATTACH.ATTACHABLE_MASTER) {
            return false;
        }
        return findSlaveOf(up) != null;
    }

    /**
     * Non-master points give false, so they are neither vacant nor occupied.
     */
    public boolean isVacant(@Nonnull UPoint up) {
        if (up.mAttachable != ATTACH.ATTACHABLE_MASTER) {
            return false;
        }
        return !hasSlave(up);
    }

    /*
     * Returns slave of given point, or null if there is none.
     */
    public Unit getSlave(@Nonnull UPoint up) {
        // When a slave exists the search runs twice, once in hasSlave and once here.
        if (!hasSlave(up)) {
            return null;
        } else {
            return findSlaveOf(up);
        }
    }

    /*
     * Find the first slave that is attached to given point.
     */
    private Unit findSlaveOf(UPoint up) {
        // Children exist only through populateSlaves, which places attached units, so
        // getAttachment yields non-null for them at population time; Iterables.find returns the
        // first match or the null default.
        List<Unit> immediates = getImmediateSlaves(up.getHostUnit());
        return Iterables.find(immediates, input -> getAttachment(input).isTo(up), null);
    }

    /**
     * Unregistered units are ignored; the node goes with its whole subtree, so slaves leave the
     * registry while their base points keep their attachment fields.
     */
    public void onDeleteUnit(Unit unit) {
        TreeNode<Unit> node = find(unit);
        if (node != null) {
            deleteNode(node);
        }
    }

    /**
     * Deletes this node together with its subtree.
     */
    private void deleteNode(TreeNode<Unit> node) {
        if (node.isRoot()) {
            mTrees.remove(node);
            Log.d(TAG, "top node deleted " + node.data.getName());
        } else {
            node.parent.children.remove(node);
            Log.d(TAG, "node deleted " + node.data.getName());
        }
    }

    /**
     * Splits units by whether getAttachment returns null; filterSlaveUnitsOf is its complement.
     */
    private List<Unit> filterFreeUnitsOf(Collection<Unit> units) {
        return filter(units, input -> getAttachment(input) == null);
    }

    private List<Unit> filterSlaveUnitsOf(Collection<Unit> units) {
        return filter(units, input -> getAttachment(input) != null);
    }

    /**
     * Find units that have a given unit as a master.
     *
     * <b>Assume that all units get into one frame.</b>
     */
    List<Unit> findChildrenOf(Unit unit, List<Unit> units) {
        List<Unit> children = new LinkedList<>();
        for (Unit unit1 : filterSlaveUnitsOf(units)) {
            Attachment att = getAttachment(unit1);
            Preconditions.checkNotNull(att);
            if (att.mMasterName.equals(unit.getName()))
                children.add(unit1);
        }
        return children;
    }

    /*
     * Consider all registered units.
     */
    private TreeNode<Unit> findMasterNodeOf(Attachment att) {
        // Matches by master name only across all trees, in list order; the point id plays no part
        // in choosing the node.
        for (TreeNode<Unit> treeNode : mTrees) {
            TreeNode<Unit> masterTree = TreeNode.findTreeNode(obj -> !obj.getName().equals(att.mMasterName) ? 1 : 0, treeNode);
            if (masterTree != null) {
                return masterTree;
            }
        }
        return null;
    }

    /**
     * Null when no registered unit carries the attachment's master name.
     */
    public Unit findMasterOf(Attachment att) {
        TreeNode<Unit> treeNode = findMasterNodeOf(att);
        return treeNode == null ? null : treeNode.data;
    }

    /**
     * Builds a new Attachment on every call, so compare results with equals, not ==; null unless
     * the base is a slave point that is attached.
     */
    public static Attachment getAttachment(Unit unit) {
        UPoint basePoint = unit.getBasePoint();
        if (basePoint.mAttachable == ATTACH.ATTACHABLE_SLAVE && basePoint.mAttachedId != UPoint.UNATTACHED_STATE) {
            return new Attachment(basePoint.mAttachedUnitName, basePoint.mAttachedId);
        } else {
            return null;
        }
    }


    /**
     * Same test as the Unit overload, applied to a state's base point.
     */
    public static Attachment getAttachment(UnitState us) {
        UPoint basePoint = us.getBase();
        if (basePoint.mAttachable == ATTACH.ATTACHABLE_SLAVE && basePoint.mAttachedId != UPoint.UNATTACHED_STATE) {
            return new Attachment(basePoint.mAttachedUnitName, basePoint.mAttachedId);
        } else {
            return null;
        }
    }

    /**
     * Only checks the base flag, so an unattached base still yields an Attachment with id -1;
     * non-base points give null.
     */
    public static Attachment getAttachment(UPoint point) {
        return point.isBase() ? new Attachment(point.mAttachedUnitName, point.mAttachedId) : null;
    }

    /*
     * Units without ATTACH will used as top-level nodes;
     * all other need attachment info.
     */
    public void populate(Collection<Unit> units) {
        clear();

        List<Unit> freeUnits = filterFreeUnitsOf(units);

        // Free units must be roots before slaves are placed, since slaves only hang under units
        // already in the forest.
        populateFree(freeUnits);

        // Any exception from placing slaves, including the stuck IllegalStateException, is printed
        // and swallowed, leaving the free units and whichever slaves were placed before the
        // failure.
        try {
            // filter units with ATTACH records
            List<Unit> slaveUnits = filterSlaveUnitsOf(units);
            populateSlaves(slaveUnits);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs every tree node indented by one space per tree level.
     */
    private void printState() {
        Log.d(TAG, "=======================");
        for (TreeNode<Unit> tree : mTrees) {
            for (TreeNode<Unit> node : tree) {
                Log.d(TAG, createIndent(node.getLevel()) + node.data);
            }
        }
    }

    /**
     * Returns a string of number spaces; zero or negative gives an empty string.
     */
    private static String createIndent(int number) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<number; i++)
            sb.append(' ');
        return sb.toString();
    }

    // ============================================================================================

    private void populateFree(List<Unit> freeUnits) {
        for (Unit unit : freeUnits) {
            mTrees.add(new TreeNode<>(unit));
        }
    }

    /**
     * Assume the hierarchy does not have loops.
     */
    private void populateSlaves(List<Unit> slaveUnits) {
        List<Unit> work = new LinkedList<>(slaveUnits);

        while (!work.isEmpty()) {
            boolean stuck = true;
            Iterator<Unit> it = work.iterator();
            while (it.hasNext()) {
                Unit unit = it.next();
                Attachment att = getAttachment(unit);
                TreeNode<Unit> master = findMasterNodeOf(att);
                if (master != null) {
                    master.addChild(unit);
                    it.remove();
                    stuck = false;
                }
            }
            if (stuck) {
                throw new IllegalStateException("Stuck in loop");
            }
        }

    }

    // ============================================================================================

    public UPoint masterPointOf(Unit unit) {
        Attachment att = getAttachment(unit);
        Preconditions.checkNotNull(att);
        Unit master = findMasterOf(att);
        return master.findPointById(att.mMasterPointId);
    }

    public static boolean isEnslaved(Unit unit) {
        return getAttachment(unit) != null;
    }

    /**
     * Adds a unit. Completely rebuilds the structure
     */
    public Unit attach(UPoint up, Unit stranger) {
        Preconditions.checkState(isStraying(stranger));
        stranger.getBasePoint().mAttachedId = up.getId();
        stranger.getBasePoint().mAttachedUnitName = up.getHostUnit().getName();
        populate(stranger.getOwnFrame().getUnits());
        return getRootUnit(stranger);
    }

    /**
     * No-op for unattached units; otherwise clears the attachment and rebuilds from the unit's
     * frame.
     */
    public void detach(Unit unit) {
        if (!isEnslaved(unit)) {
            return;
        }
        stripAttachment(unit.mState);
        populate(unit.getOwnFrame().getUnits());
    }

    /**
     * Resets the id to the unattached value, clears the master name and unfixes the base;
     * mAttachable is kept, so the unit becomes straying. Returns the same state for chaining.
     */
    public static UnitState stripAttachment(@Nonnull UnitState us) {
        UPoint basePoint = us.getBase();
        basePoint.mAttachedId = -1;
        basePoint.mAttachedUnitName = null;
        basePoint.setFixed(false);
        return us;
    }

    // ============================================================================================

    private static <T> List<T> filter(Collection<T> what, Predicate<T> predicate) {
        List<T> result = new LinkedList<>();
        for (T unit : what) {
            if (predicate.apply(unit)) {
                result.add(unit);
            }
        }
        return result;
    }

    public static SlavesRegistry fromUnits(@Nonnull Collection<Unit> units) {
        SlavesRegistry slr = new SlavesRegistry();
        slr.populate(units);
        return slr;
    }

    /**
     * Sorts by depth in the master chain: free units 0, their direct slaves 1, and so on.
     */
    public Iterable<Unit> sortedBySlaveDegree(@Nonnull Iterable<Unit> iterable) {
        // masters come before their slaves
        return FluentIterable.from(iterable).toSortedList(new SlaveryComparator2(this));
    }

    /**
     * Recomputes depth recursively through unit.getMaster(mRegistry) on every comparison.
     */
    private static class SlaveryComparator2 implements Comparator<Unit> {

        SlavesRegistry mRegistry;

        public SlaveryComparator2(SlavesRegistry sr) {
            mRegistry = sr;
        }

        @Override
        public int compare(Unit u1, Unit u2) {
            return Integer.compare(calcSlaveProximity(u1), calcSlaveProximity(u2));
        }

        /**
         * A unit attached to a slave whose own master is free scores 2.
         */
        private int calcSlaveProximity(Unit unit) {
            if (!unit.isEnslaved()) {
                return 0;       // root is a true root
            } else {
                return 1 + calcSlaveProximity(unit.getMaster(mRegistry));
            }
        }

    }

    /**
     * Same ordering as SlaveryComparator2, but walks masters through unit.getMaster() without a
     * registry.
     */
    public static class SlaveryComparator implements Comparator<Unit> {

        @Override
        public int compare(Unit u1, Unit u2) {
            return Integer.compare(calcSlaveProximity(u1), calcSlaveProximity(u2));
        }

        private int calcSlaveProximity(Unit unit) {
            if (!unit.isEnslaved()) {
                return 0;       // root is a true root
            } else {
                return 1 + calcSlaveProximity(unit.getMaster());
            }
        }

    }

    /**
     * After a rename, rewrites the stored master name in every slave reachable from the roots
     * whose base names oldName, so attachments keep resolving by name.
     */
    public void onUnitNameUpdated(String oldName, String newName) {
        FluentIterable.from(mTrees)
                .transform(tree -> tree.data)
                .transformAndConcat(this::getAllSlaves)
                .forEach(slave -> {
                    if (oldName.equals(slave.getBasePoint().mAttachedUnitName)) {
                        slave.getBasePoint().mAttachedUnitName = newName;
                    }
                });
    }
}

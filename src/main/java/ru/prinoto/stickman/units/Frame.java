/*
 * Holds the units of one animation frame, together with its background name, its background and
 * camera moves, and a slave registry that records which units are attached to which. Units come in
 * through addUnit or addCopy, which rename a unit whose name is taken and refresh its bounding box
 * through the owning Scene's assets operator, so those paths need a non-null scene. Structural
 * changes such as copyFrom, delete and the two-argument addUnit end by repopulating the registry
 * from the unit list. Lookup helpers search units by exact name, by name without number, by point
 * proximity or by arrange value, and previous and next reach neighbouring frames through the
 * Scene's index of this frame.
 */
package ru.prinoto.stickman.units;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import ru.prinoto.stickman.core.PictureMove;

/**
 * One moment of scene, contains units
 */
public class Frame implements Cloneable {

    /**
     * List order is the search order for every lookup here, so first-match searches favour earlier
     * units; getUnits hands out this same list, not a copy.
     */
    private final ArrayList<Unit> mUnits = new ArrayList<>();

    private int mId;

    /**
     * Null for frames built by makeDummy; addUnit, addCopy, previous, next and isUnselected all
     * reach through it.
     */
    public Scene mScene;

    /**
     * Helper structure to track attachments
     */
    public SlavesRegistry mSlavesStr;

    /**
     * Background move
     */
    public PictureMove mBgMove = new PictureMove();

    /**
     * Camera move
     */
    public PictureMove mCameraMove = new PictureMove();

    /**
     * Background name
     */
    public String mBgName = BackgroundData.WHITE_SOLID;

    public transient float mSpeedMod = 1;

    /**
     * Index of the frame this one originates from, used to get proper pose when copying/pasting
     * frames from one range to another
     */
    public transient int mOriginFrameIndex;

    /**
     * The origin index starts equal to the id and is not changed by anything shown here.
     */
    public Frame(Scene scene, int id) {
        super();
        mSlavesStr = new SlavesRegistry();
        mId = id;
        mScene = scene;
        mOriginFrameIndex = id;
    }

    /**
     * Builds an immutable list of Unit.copy results in source order.
     */
    public static List<Unit> copyStructure(Iterable<Unit> s) {
        return FluentIterable.from(s).transform(Unit::copy).toList();
    }

    /**
     * Has no scene, so it only suits calls that never reach getScene().
     */
    public static Frame makeDummy() {
        return new Frame(null, 0);
    }

    @Override
    @Deprecated
    public Frame clone() {
        return clone(getScene());
    }

    public Frame clone(Scene newScene) {
        // The new frame takes this frame's id but copies units and moves through copyFrom;
        // mOriginFrameIndex is set from the id, not from this frame.
        return new Frame(newScene, getId()).copyFrom(this);
    }

    /**
     * Clears first so no old units remain, then adds copies through single-argument addUnit, which
     * renames any duplicate names found in the source. The id and the registry contents are not
     * copied; the registry is rebuilt at the end from the new units.
     */
    public Frame copyFrom(Frame src) {
        clear();
        for (Unit u : src.getUnits()) {
            addUnit(u.copy());
        }
        mBgMove = src.mBgMove.clone();
        mBgName = src.mBgName;
        mCameraMove = src.mCameraMove.clone();
        this.onStructureChanged();
        return this;
    }

    /**
     * Leaves mSlavesStr untouched; copyFrom rebuilds it afterwards with onStructureChanged.
     */
    private void clear() {
        mUnits.clear();
        mBgMove.reset();
        mBgName = BackgroundData.WHITE_SOLID;
        mCameraMove.reset();
    }

    /**
     * bind slaves to parents
     */
    public void refreshAttachments() {
        mSlavesStr.populate(getUnits());
    }

    public Scene getScene() {
        return mScene;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * Adds a unit, renaming it if a unit with the same name already exists
     */
    public String addUnit(@Nonnull Unit u) {
        Unit withResolvedNumber = resolveNumberConflict(u);
        mUnits.add(withResolvedNumber);
        mSlavesStr.addFreeUnit(withResolvedNumber);
        withResolvedNumber.setOwnFrame(this);

        if (!u.getPoints().isEmpty()) {
            getScene().mAssetsOp.updateBoundingBoxFor(u);
        }

        return withResolvedNumber.getName();
    }

    /**
     * Adds a unit, either renaming it or throwing on a name conflict, and refreshes attachments
     */
    public String addUnit(@Nonnull Unit u, boolean resolveConflict) {
        Unit conflictResolved = resolveConflict ? resolveNumberConflict(u) : throwOnConflict(u);
        conflictResolved.setOwnFrame(this);
        mUnits.add(conflictResolved);

        onStructureChanged();
        getScene().mAssetsOp.updateBoundingBoxFor(conflictResolved);
        return conflictResolved.getName();
    }

    private Unit throwOnConflict(@Nonnull Unit u) {
        if (findUnitByExactName(u.getName()).isPresent()) {
            throw new IllegalStateException("conflict: " + u.getName());
        }
        return u;
    }

    /**
     * Mutates and returns the same unit. Example: if "leg" is taken and removeNumber gives "leg"
     * for units numbered 0 and 2, the unit is renamed "leg#3".
     */
    private Unit resolveNumberConflict(@Nonnull Unit u) {
        if (findUnitByExactName(u.getName()).isPresent()) {
            u.setName(generateUnitNameWithNumber(u));
        }
        return u;
    }

    public List<Unit> getUnits() {
        return mUnits;
    }

    /**
     * Find a point from _different_ unit close enough
     */
    public UPoint findCloseMasterPoint(UPoint point) {
        Optional<UPoint> o =
                FluentIterable.from(getUnits()).filter(unit -> point.getHostUnit() != unit)
                        .transformAndConcat(Unit::getMasterPoints)
                        .firstMatch(p -> p.isVacant() && p.distance(point) < 25);
        return o.orNull();
    }

    /**
     * Find closest freely draggable point
     */
    public Optional<UPoint> findNearestDraggablePoint(float x, float y) {
        return findNearestDraggablePoint(x, y, null);
    }

    /**
     * Find closest freely draggable point having the address
     */
    public Optional<UPoint> findNearestDraggablePoint(float x, float y, @Nullable Collection<String> allowed) {
        UPoint point = null;
        Iterable<UPoint> candidates =
                FluentIterable.from(getUnits())
                        .transformAndConcat(Unit::getPoints)
                        .filter(Frame::canBeDragged)
                        .filter(p -> allowed == null || allowed.isEmpty() || allowed.contains(p.stringAddress()));
        for (UPoint p : candidates) {
            if (point == null || (Math.hypot(p.x - x, p.y - y) < Math.hypot(point.x - x, point.y - y))) {
                point = p;
            }
        }
        return Optional.fromNullable(point);
    }

    /**
     * Fixed points never move, and the base point of an enslaved unit is also excluded.
     */
    public static boolean canBeDragged(UPoint point) {
        boolean masterBaseEnslaved = point.isBase() && SlavesRegistry.isEnslaved(point.getHostUnit());
        return !point.isFixed() && !masterBaseEnslaved;
    }

    /**
     * If unitBelowCurrent contains p it wins at once; otherwise the last containing unit in list
     * order is returned, or null.
     */
    public Unit findUnitContainingPoint(UPoint p, Unit unitBelowCurrent, boolean ignoreSlaves) {
        Unit candidate = null;
        for (Unit unit : getUnits()) {

            if (ignoreSlaves && unit.isEnslaved()) {
                continue;
            }
            if (unit.isPointInside(p)) {
                if (unitBelowCurrent == unit) {
                    return unit;
                } else {
                    candidate = unit;
                }
            }
        }
        return candidate;
    }

    /**
     * Find unit of a given name
     */
    public Optional<Unit> findUnitByExactName(@Nonnull String name) {
        return findUnitByExactName(getUnits(), name);
    }

    /**
     * Only an exact, case-sensitive match counts; the first one in list order is returned.
     */
    public static Optional<Unit> findUnitByExactName(List<Unit> units, @Nonnull String name) {
        return FluentIterable.from(units).firstMatch(e -> name.equals(e.getName()));
    }

    /**
     * Find units of the same type based on "name" value
     */
    public List<Unit> findInstancesOfUnitByName(String name) {
        return findInstancesOfUnitByName(name, getUnits());
    }

    /**
     * Compares name against each unit's name with its number removed, so callers pass a base name;
     * the result is a fresh LinkedList.
     */
    public List<Unit> findInstancesOfUnitByName(String name, Collection<Unit> units) {
        List<Unit> us = new LinkedList<>();
        return FluentIterable.from(units)
                .filter(u -> name.equals(SceneHelper.removeNumber(u.getName())))
                .copyInto(us);
    }

    /**
     * Find unit point on this frame by name and point's id.
     * <p/>
     * It is up to user to check the UPoint exists and is used (as frames can have clips with different
     * units/points)
     */
    public Optional<UPoint> findPoint(String unitName, int pointId) {
        return findPoint(getUnits(), unitName, pointId);
    }

    /**
     * Absent when the unit is missing or findPointById yields null.
     */
    public Optional<UPoint> findPoint(List<Unit> units, String unitName, int pointId) {
        Optional<Unit> u = findUnitByExactName(units, unitName);
        if (u.isPresent()) {
            return Optional.fromNullable(u.get().findPointById(pointId));
        }
        return Optional.absent();
    }

    @Deprecated
    public void addUnit(Unit u, PointF where) {
        addUnit(u);

        for (UPoint p : u.getPoints()) {
            p.translate(where.x, where.y);
        }
    }    

    /**
     * Add a copy of unit u to the frame. The names are resolved automatically
     */
    public Unit addCopy(@Nonnull Unit u, @Nonnull PointF where) {
        Unit copy = u.copy(this);
        copy = resolveNumberConflict(copy);
        copy.setArrange(mUnits.isEmpty() ? 0 : getMaxArrange() + 1);
        mUnits.add(copy);

        mSlavesStr.addFreeUnit(copy);

        for (UPoint p : copy.getPoints()) {
            p.translate(where.x, where.y);
        }
        getScene().mAssetsOp.updateBoundingBoxFor(copy);
        return copy;
    }

    public int getMaxArrange() {
        return ArrangeValuesResolver.getMaxArrange(Collections2.transform(getUnits(), Unit::getArrange));
    }

    public int getMinArrange() {
        return ArrangeValuesResolver.getMinArrange(Collections2.transform(getUnits(), Unit::getArrange));
    }

    private Optional<Unit> findUnitByArrange(int arr) {
        return FluentIterable.from(getUnits()).firstMatch(unit -> unit.getArrange() == arr);
    }

    /**
     * bringCloser means a higher arrange value, so the topmost unit cannot move closer and the
     * bottom one cannot move further.
     */
    public boolean canRearrange(Unit unit, boolean bringCloser) {
        return bringCloser ? unit.getArrange() < getMaxArrange() : unit.getArrange() > getMinArrange();
    }

    /**
     * Swaps with the neighbouring value: a unit at 2 moved closer takes 3, and whichever unit held
     * 3 gets 2. If no unit holds the neighbouring value, only this unit changes.
     */
    public void rearrange(Unit unit, boolean bringCloser) {
        if (!canRearrange(unit, bringCloser)) {
            return;
        }
        int current = unit.getArrange();
        int replaceWithIndex = current + (bringCloser ? 1 : -1);
        Optional<Unit> maybeUnit = findUnitByArrange(replaceWithIndex);
        if (maybeUnit.isPresent()) {
            maybeUnit.get().setArrange(current);
        }
        unit.setArrange(replaceWithIndex);
    }

    /**
     * This will update all units' internal representation.
     */
    public void updateUnits() {
        for (Unit u : getUnits()) {
            u.updateInternalState();
        }
    }

    public void updateBoundingBoxes() {
        for (Unit unit : mUnits) {
            unit.updateBoundingBox();
        }
    }

    /**
     * This method finds the number, that this unit should receive.
     */
    public int getNumberForInsertingItem(String fullname) {
        return getNumberForInsertingItem(fullname, getUnits());
    }

    /**
     * An unused full name keeps the number getNumber reads from it. A taken name gets one more
     * than the largest number among units sharing its base name, and 0 if none share it.
     */
    public int getNumberForInsertingItem(String fullname, Collection<Unit> units) {
        if (!FluentIterable.from(units).transform(Unit::getName).contains(fullname)) {
            return SceneHelper.getNumber(fullname);
        }

        List<Unit> maybeConflicts = findInstancesOfUnitByName(SceneHelper.removeNumber(fullname), units);

        if (maybeConflicts.isEmpty()) {
            return 0;
        }

        Function<Unit, Integer> getNum = Unit::getNumber;
        Iterable<Integer> numList = FluentIterable.from(maybeConflicts).transform(getNum);

        Integer max = Ordering.natural().max(numList);
        return max + 1;
    }

    /**
     * Return full name with name and number, if number is > 0.
     */
    public String generateUnitNameWithNumber(Unit unitToInsert) {
        // Number 0 yields the bare base name; otherwise "#" and the number are appended, as in
        // "arm#2".
        final int n = getNumberForInsertingItem(unitToInsert.getName());
        final String name = SceneHelper.removeNumber(unitToInsert.getName());
        final String numberDelimiter = "#";
        return name + (n == 0 ? "" : numberDelimiter + n);
    }    

    /**
     * True as soon as one unit has alpha below 1.
     */
    public boolean hasTransparency() {
        return FluentIterable.from(mUnits).filter(u -> u.getAlpha() < 1f).size() > 0;
    }

    /**
     * Starts from an empty RectF, which RectF.union replaces with the first non-empty box;
     * bounding box entry 0 is used as the left-top corner and entry 1 as the right-bottom corner.
     * With no units the result stays empty.
     */
    public RectF joinedBB() {
        RectF bb = new RectF();
        for (Unit u : getUnits()) {
            UPoint[] unitBb = u.getBoundingBox();
            bb.union(unitBb[0].x, unitBb[0].y, unitBb[1].x, unitBb[1].y);
        }
        return bb;
    }

    public String getBg() {
        return mBgName;
    }

    /**
     * Null or empty input falls back to white solid and logs an error; a solid background also
     * resets the background move.
     */
    public void setBg(String bg) {
        if (TextUtils.isEmpty(bg)) {
            bg = BackgroundData.WHITE_SOLID;
            Log.e("Stickman error", "null background passed");
        }
        if (BackgroundData.isSolid(bg)) {
            mBgMove.reset();
        }
        mBgName = bg;
    }

    /**
     * Returns null when the scene reports isStart; otherwise it returns the frame one index before
     * this frame's index in the scene.
     */
    public Frame previous() {
        if (getScene().isStart()) {
            return null;
        }
        return mScene.getFrameByIndex(mScene.getIndexOf(this) - 1);
    }

    public Frame next() {
        if (getScene().isEnd()) {
            return null;
        }
        return mScene.getFrameByIndex(mScene.getIndexOf(this) + 1);
    }

    /**
     * The set holds the root master of the unit's structure and every slave under it, so any
     * member of a structure yields the same set.
     */
    public Set<Unit> structureOf(Unit someUnit) {
        HashSet<Unit> structureUnits = new HashSet<>();
        structureUnits.add(someUnit.getRootMaster());
        structureUnits.addAll(someUnit.getRootMaster().getAllSlaves());
        return structureUnits;
    }

    /**
     * Will reset all arranges
     */
    void autoArrange() {
        int arr = 0;
        for (Unit u : getUnits()) {
            u.setArrange(arr++);
        }
    }

    public void onUnitsChanged() {
        updateBoundingBoxes();
    }

    public void onStructureChanged() {
        refreshAttachments();
    }

    public SlavesRegistry slaves() {
        return mSlavesStr;
    }

    /**
     * An enslaved root is detached before its connected units are gathered; every unit from
     * getAllConnected is then removed and the registry rebuilt.
     */
    public void delete(@Nonnull Unit root) {
        if (root.isEnslaved()) {
            root.doDetach();
        }

        for (Unit u : root.getAllConnected()) {
            mUnits.remove(u);
        }
        onStructureChanged();
    }

    public boolean tryDeleteUnit(String name) {
        Optional<Unit> should = findUnitByExactName(name);
        if (should.isPresent()) {
            delete(should.get());
            return true;
        }
        return false;
    }

    /**
     * True only when the scene's selected range is not empty and does not contain this frame.
     */
    public boolean isUnselected() {
        return !getScene().selectedRange().isEmpty() && !getScene().selectedRange().contains(this);
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "Frame %d (%d units)", getId(), mUnits.size());
    }

}

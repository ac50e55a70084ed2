/*
 * Keeps an ordered list of checks on a left and right index and reports whether a range passes all
 * of them. An empty list passes every range. An exception thrown by any check counts as a failure.
 */
package ru.prinoto.stickman.widgets.rangeops;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Conditions {

    private List<Condition> mConditions = new LinkedList<>();

    public Conditions(Condition ...conditions) {
        add(conditions);
    }

    public void add(Condition ...conds) {
        mConditions.addAll(Arrays.asList(conds));
    }

    public boolean satisfy(int leftIndex, int rightIndex) {
        try {
            for (Condition c : mConditions) {
                if (!c.ok(leftIndex, rightIndex)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public interface Condition {
        boolean ok(int leftIndex, int rightIndex);
    }
}

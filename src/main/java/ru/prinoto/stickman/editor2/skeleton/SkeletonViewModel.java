/*
 * Turns a point id from the editor into an Info read from the shared scene's unit and publishes it
 * in showBonesInfo, or publishes absent when the point is gone or was deselected.
 */
package ru.prinoto.stickman.editor2.skeleton;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.common.base.Optional;

import ru.prinoto.stickman.editor2.skeleton.model.EditEdge;
import ru.prinoto.stickman.editor2.skeleton.model.EditPoint;
import ru.prinoto.stickman.editor2.skeleton.model.EditUnit;
import ru.prinoto.stickman.editor2.skeleton.model.UnitDrawingScene;

/**
 * State of the skeleton editor screen: the length and angle of the bone that ends at the selected
 * point, absent while nothing is selected.
 */
public class SkeletonViewModel extends ViewModel {

    /**
     * Holds no value until the first update; setValue must be called on the main thread, so both
     * methods must be too.
     */
    public final MutableLiveData<Optional<Info>> showBonesInfo = new MutableLiveData<>();

    /**
     * The point with this id was selected or moved.
     */
    public void onPointUpdated(int pointId) {
        EditUnit unit = UnitDrawingScene.getInstance().unit();
        EditPoint point = unit.findPointById(pointId);
        // An id that no longer matches any point is handled as a deselection.
        if (point == null) {
            onPointUnselected();
            return;
        }
        Info info = new Info();
        info.base = point.isBase();
        EditEdge edge = unit.getUpperEdgeOf(point);
        // Without an upper edge, length and angle stay 0 and only base tells the point apart.
        if (edge != null) {
            info.length = edge.getLength();
            info.angle = edge.getAngle();
        }
        showBonesInfo.setValue(Optional.of(info));
    }

    public void onPointUnselected() {
        showBonesInfo.setValue(Optional.absent());
    }

    /**
     * The bone of the selected point; the base point has none.
     */
    public static class Info {
        public float length;
        public float angle;
        public boolean base;
    }
}

/*
 * Static helpers that derive facts from an item's loaded model or from a scene name.
 * findFaceableEdge loads the item's model through the manifest's repository and finds the first
 * edge whose end joint has the semantic name head, returning that joint's id and the edge length.
 * Any exception while loading or scanning is printed and yields an absent result.
 */
package ru.prinoto.stickman.units.manifest;

import android.util.Pair;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.skeleton.model.EditEdge;
import ru.prinoto.stickman.units.Scene;

/*
Additional information about an item, extracted from the model
 */
public class ItemInformation {

    public static Optional<Pair<Integer, Float>> findFaceableEdge(@Nonnull Item item){
        try {
            final FluentIterable<EditEdge> edges = FluentIterable.from(Manifest.getInstance().itemsRepository().getModel(item).mEdges);
            Optional<EditEdge> edge = edges.firstMatch(new Predicate<EditEdge>() {
                @Override
                public boolean apply(EditEdge input) {
                    return "head".equals(input.mEnd.mSemanticName);
                }
            });
            return edge.transform(new Function<EditEdge, Pair<Integer, Float>>() {
                @Override
                public Pair<Integer, Float> apply(EditEdge input) {
                    return new Pair<>(input.mEnd.mId, input.getLength());
                }
            });

        }
        catch (Exception e) {
            e.printStackTrace();
            return Optional.absent();
        }
    }

    public static boolean isEditableAsCustom(String currentSceneName) {
        if (currentSceneName == null) {
            return false;
        }
        String sceneName = Scene.extractSceneName(currentSceneName);
        // True only when the scene name extracted from the current scene equals the custom-items
        // pack name '@'.
        return "@".equals(sceneName);
    }
}

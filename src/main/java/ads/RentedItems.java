/*
 * Records a rented item in the manifest, then tells listeners. The rent runs as a task on the
 * manifest's scheduler, and a ManifestUpdateEvent is posted on the default EventBus only after
 * that task finishes, so the item lists reload.
 */
package ads;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.units.manifest.Manifest;
import ru.prinoto.stickman.units.manifest.ManifestUpdateEvent;
import ru.prinoto.stickman.units.manifest.UpdateRentedItemsTask;

/**
 * Items unlocked for watching a rewarded ad.
 */
public class RentedItems {

    /**
     * These are the two actions that UpdateRentedItemsTask can be given; rent() passes only RENT.
     */
    public enum ACTION {
        RENT,
        RETURN
    }

    /**
     * Records the rent on the manifest thread and unlocks the item, then tells the item lists.
     */
    public static void rent(String fullName) {
        Manifest manifest = Manifest.getInstance();
        // The event is posted only on success. A failure is only printed, so the lists are not
        // refreshed then.
        manifest.schedule(new UpdateRentedItemsTask(manifest, fullName, ACTION.RENT))
                .subscribe(n -> EventBus.getDefault().post(new ManifestUpdateEvent()),
                        Throwable::printStackTrace);
    }
}

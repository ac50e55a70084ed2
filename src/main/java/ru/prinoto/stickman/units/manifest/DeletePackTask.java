/*
 * Deletes an external pack by name via ExternalPack when run on the manifest queue, returning 0
 * once the deletion call completes; any failure propagates from call.
 */
package ru.prinoto.stickman.units.manifest;

import java.util.concurrent.Callable;

import ru.prinoto.stickman.ExternalPack;

public class DeletePackTask implements Callable<Integer> {

    private String mPackName;

    public DeletePackTask(String packName) {
        mPackName = packName;
    }

    @Override
    public Integer call() throws Exception {
        ExternalPack.doDeletePack(mPackName);
        return 0;
    }
}

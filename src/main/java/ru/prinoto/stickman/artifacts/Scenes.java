/*
 * Lists saved scene archives as Items, newest first, and hands the list over asynchronously.
 * makeScenesObservable builds a pipeline that filters the saved directory's file names, maps each
 * to an Item holding its archive file and a display name, sorts by modification time and gathers
 * the results into a list; collect runs that pipeline off the main thread.
 */
package ru.prinoto.stickman.artifacts;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import ru.prinoto.stickman.StickmanApp;

public class Scenes {

    /**
     * Accepts only names ending in ".ats" that start with neither "~" nor "best_"; for example,
     * "best_run.ats" is rejected.
     */
    private static class SavedFilenameFilter implements FilenameFilter {

        @Override
        public boolean accept(File parent, String name) {
            //noinspection SimplifiableIfStatement
            if (name.startsWith("~") || name.startsWith("best_")) {
                return false;
            }

            return name.endsWith(".ats");
        }
    }

    private static class LastModifiedComparator implements Comparator<Item> {

        @Override
        public int compare(Item lhs, Item rhs) {
            long lhsI = lhs.mFile.lastModified();
            long rhsI = rhs.mFile.lastModified();
            // The arguments are swapped so that later-modified files sort first.
            return Long.compare(rhsI, lhsI);
        }
    }

    private static Single<List<Item>> makeScenesObservable() {
        File savedDir = new File(StickmanApp.SAVED_DIR);
        // With defer, the directory is read at each subscription rather than when the pipeline is
        // built. The display name drops every ".ats", so "park.ats" becomes "park".
        Single<List<Item>> single = Observable.defer(() -> Observable.fromArray(savedDir.list(new ru.prinoto.stickman.artifacts.Scenes.SavedFilenameFilter())))
                .map(s -> new Item(new File(StickmanApp.getSaveArchiveName(s)), s.replace(".ats", "")))
                .sorted(new LastModifiedComparator())
                .filter(o -> Objects.nonNull(o))
                .collectInto(new LinkedList<Item>(), List::add);
        return single;
    }

    /**
     * Each call lists into its own list; listing and sorting run on the io scheduler and the
     * consumer runs on the main thread.
     */
    public static Disposable collect(Consumer<List<Item>> consumer, Consumer<Throwable> errorConsumer) {
        return makeScenesObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, errorConsumer);
    }

    public static class Item {
        public File mFile;
        public String mName;

        public Item(File f, String name) {
            mFile = f;
            mName = name;
        }
    }
}

/*
 * Reads a pack's metadata (display name, system name, author and version) as JSON into a PackMeta
 * with the shared Gson instance. extractFromPack takes the meta.txt entry of a zip archive and
 * throws IllegalStateException when that entry is absent. getFromFile parses a plain file instead.
 */
package ru.prinoto.stickman.units.manifest.pack;

import com.lansatro.commons.utils.IOUtils;
import com.lansatro.commons.utils.ZipUtils;

import java.io.IOException;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.StickmanApp;

public class PackMeta {

    private static final String META_FILE_NAME = "meta.txt";
    public String mHumanName, mSysName, mAuthor;
    public int version;

    @Nonnull
    public static PackMeta extractFromPack(String packPath) throws IOException {
        boolean hasFile = ZipUtils.hasFile(packPath, META_FILE_NAME);
        if (hasFile) {
            String content = ZipUtils.entryAsString(packPath, META_FILE_NAME);
            return StickmanApp.sGson.fromJson(content, PackMeta.class);
        } else {
            throw new IllegalStateException("No meta in pack " + packPath);
        }
    }

    public static PackMeta getFromFile(String path) throws IOException {
        String content = IOUtils.getFileAsString(path);
        return StickmanApp.sGson.fromJson(content, PackMeta.class);
    }

}

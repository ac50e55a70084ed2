/*
 * Builds ChunksStructure instances for a scene. The result is either empty, one chunk spanning the
 * frames returned by ffToStart and ffToEnd, or chunks read from a JSON array. The JSON Gson skips
 * every field without @Expose, so only id, start and end are read.
 */
package ru.prinoto.stickman.units.chunks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.units.Scene;

public class ChunkStructureFabric {

    public static ChunksStructure singleChunkStructureFrom(@Nonnull Scene s) {
        ChunksStructure res = new ChunksStructure(s);
        int fs = s.ffToStart().getId();
        int fe = s.ffToEnd().getId();
        int newId = res.generateChunkId();
        Chunk c = new Chunk(s, newId, fs, fe);
        res.addChunks(c);

        return res;
    }

    public static ChunksStructure empty(@Nonnull Scene s) {
        return new ChunksStructure(s);
    }

    public static ChunksStructure fromJson(@Nonnull String s, @Nonnull Scene hostScene) {
        ChunksStructure cs = new ChunksStructure(hostScene);
        // Chunk ids are taken from the JSON unchanged; none are generated here.
        Chunk[] chunks = gson().fromJson(s, Chunk[].class);

        cs.addChunks(chunks);
        return cs;
    }

    public static Gson gson() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }
}

/*
 * Room database over the bone, frame, onion and svg_embedded tables at schema version 11. It
 * offers one DAO per table group and factories for a file-backed or an in-memory instance.
 */
package ru.prinoto.stickman.editor2.data.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import javax.annotation.Nonnull;

@Database(entities = {BoneDTO.class, FrameDTO.class, OnionDTO.class, SvgBitmapDTO.class}, version = 11)
public abstract class BonesDatabase extends RoomDatabase {

    private static final String NAME = "bonePictures";

    public abstract BoneDAO boneDao();
    public abstract OnionDAO onionDao();
    public abstract SvgDAO svgDao();

    // Each call builds a new instance over the file named by NAME, using a TRUNCATE rollback
    // journal. On a version change with no migration, Room drops and recreates every table, so
    // stored data is lost.
    public static BonesDatabase build(@Nonnull Context context) {
        return Room.databaseBuilder(context,
                BonesDatabase.class, NAME).setJournalMode(JournalMode.TRUNCATE).fallbackToDestructiveMigration()
                .build();
    }

    // Keeps everything in memory; the contents are gone when the instance closes.
    public static BonesDatabase buildInMemory(@Nonnull Context context) {
        return Room.inMemoryDatabaseBuilder(context,
                BonesDatabase.class).fallbackToDestructiveMigration().build();
    }

}

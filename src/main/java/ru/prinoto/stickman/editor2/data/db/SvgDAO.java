/*
 * Room queries for the embedded bitmap table, keyed by the text id rather than the row id.
 */
package ru.prinoto.stickman.editor2.data.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

/**
 * Bitmaps embedded into SVG, looked up by their text id.
 */
@Dao
public interface SvgDAO {

    /**
     * Returns the new row id.
     */
    @Insert
    long insert(SvgBitmapDTO dto);

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM svg_embedded WHERE storedBmId = :storedBmId LIMIT 1")
    SvgBitmapDTO load(String storedBmId);

    /**
     * Changes every row with that text id; if none matches, nothing changes and no error is
     * raised.
     */
    @Query("UPDATE svg_embedded SET bitmap = :bitmap WHERE storedBmId = :storedBmId")
    void update(String storedBmId, byte[] bitmap);

    /**
     * One entry for each row, including any null ids.
     */
    @Query("SELECT storedBmId FROM svg_embedded")
    String[] allIds();

    /**
     * Deletes all rows.
     */
    @Query("DELETE FROM svg_embedded")
    void clear();

    /**
     * Returns zero for an empty table.
     */
    @Query("SELECT count(*) FROM svg_embedded")
    long count();
}

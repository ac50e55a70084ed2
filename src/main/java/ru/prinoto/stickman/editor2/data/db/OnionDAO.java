/*
 * Inserts, loads by id and erases rows of the onion table.
 */
package ru.prinoto.stickman.editor2.data.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface OnionDAO {

    /**
     * Returns the id SQLite assigns to the new row.
     */
    @Insert
    public long insert(OnionDTO bone);

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * from onion WHERE id = :id LIMIT 1")
    public OnionDTO loadOnion(long id);

    @Query("DELETE FROM onion")
    public void eraseOnion();


}

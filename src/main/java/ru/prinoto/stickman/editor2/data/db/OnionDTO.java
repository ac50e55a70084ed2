/*
 * Room entity for the onion table: a generated id, an encoded bitmap and two pads.
 */
package ru.prinoto.stickman.editor2.data.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One onion image: the bitmap drawn around a bone and the pads of the bone start inside it.
 */
@Entity(tableName = "onion")
public class OnionDTO {

    /**
     * Leave it null on insert so SQLite generates the id.
     */
    @PrimaryKey(autoGenerate = true)
    public Integer id;

    /**
     * Stored as a BLOB; any of the three data columns may be null.
     */
    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    public byte[] bm;

    /**
     * Stored as REAL, so the value comes back as Float when the row is loaded.
     */
    @ColumnInfo(typeAffinity = ColumnInfo.REAL)
    public Float xpad;

    @ColumnInfo(typeAffinity = ColumnInfo.REAL)
    public Float ypad;
}

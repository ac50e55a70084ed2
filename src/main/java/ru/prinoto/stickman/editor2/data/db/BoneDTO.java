/*
 * Row of the bone table: an auto-assigned id and an optional thumbnail blob.
 */
package ru.prinoto.stickman.editor2.data.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "bone")
public class BoneDTO {

    /**
     * Null before insert, so SQLite assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public Integer bone_id;

    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    public byte[] thumb;

}

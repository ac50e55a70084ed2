/*
 * One row of the frame table: the bitmap and the required thumbnail for one state of a bone, with
 * x and y offsets, optional svg bytes and a state weight. lastModified holds seconds as stamped by
 * BoneDAO's default insert and update methods. The foreign key ties bone_id to the bone table, so
 * deleting a bone also deletes its frames while foreign keys are on.
 */
package ru.prinoto.stickman.editor2.data.db;

import static androidx.room.ForeignKey.CASCADE;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.PrimaryKey;

@Entity(tableName = "frame", foreignKeys = {
        @ForeignKey(entity = BoneDTO.class,
                parentColumns = "bone_id",
                childColumns = "bone_id",
                onDelete = CASCADE)})
public class FrameDTO {

    // Room creates instances through this no-argument constructor and then assigns the public
    // fields.
    public FrameDTO() {

    }

    // Null before insert, so SQLite assigns the id.
    @PrimaryKey(autoGenerate = true)
    public Integer frameid;

    // A non-null value must name an existing bone row, or the insert fails the foreign key check.
    public Integer bone_id;

    @ColumnInfo(name = "xpad", typeAffinity = ColumnInfo.REAL)
    public Float xpad;

    @ColumnInfo(name = "ypad", typeAffinity = ColumnInfo.REAL)
    public Float ypad;

    @ColumnInfo(name = "state")
    public Integer state;

    @ColumnInfo(name = "state_weight")
    public Integer state_weight;

    // Stored as NOT NULL, so an insert with a null bitmap or thumb fails.
    @NonNull
    @ColumnInfo(typeAffinity = ColumnInfo.BLOB, name = "bitmap")
    public byte[] bitmap;

    @ColumnInfo(typeAffinity = ColumnInfo.BLOB, name = "svg")
    public byte[] svg;

    @NonNull
    @ColumnInfo(typeAffinity = ColumnInfo.BLOB, name = "thumb")
    public byte[] thumb;

    // Seconds since the epoch when written through BoneDAO's ts-taking methods.
    @ColumnInfo(typeAffinity = ColumnInfo.INTEGER, name = "lastModified")
    public Long lastModified;

}

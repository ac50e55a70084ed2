/*
 * Room entity linking a text id used inside SVG to the stored encoded bitmap.
 */
package ru.prinoto.stickman.editor2.data.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A PNG-encoded bitmap that an SVG refers to by its text id.
 */
@Entity(tableName = "svg_embedded")
public class SvgBitmapDTO {

    /**
     * Generated row key, separate from the text id.
     */
    @PrimaryKey(autoGenerate = true)
    public Integer id;

    /**
     * The text id that SVG uses; the entity itself puts no uniqueness rule on it.
     */
    public String storedBmId;

    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    public byte[] bitmap;
}

/*
 * Plain holder that lightweightFrame fills, matching selected columns to these public fields by
 * name.
 */
package ru.prinoto.stickman.editor2.data.db;

public class DisplayFrameDTO {
    public byte[] bitmap;
    public Float xpad;
    public Float ypad;
    public Integer state;
}

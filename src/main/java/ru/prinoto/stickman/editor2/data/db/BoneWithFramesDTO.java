/*
 * Pairs a bone row with every frame row that has the same bone_id. Room fills this through
 * @Relation, and BoneDAO also fills it by hand.
 */
package ru.prinoto.stickman.editor2.data.db;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class BoneWithFramesDTO {
    @Embedded
    public BoneDTO bone;

    @Relation(
            parentColumn = "bone_id",
            entityColumn = "bone_id"
    )
    public List<FrameDTO> frames;
}

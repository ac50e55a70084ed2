/*
 * Holds metadata saved alongside a skeleton and converts it to and from JSON through a shared Gson
 * instance.
 */
package ru.prinoto.stickman.editor2.skeleton.model;

import com.lansatro.commons.utils.GSON;

/**
 * Props that do not concern the skeleton but should be saved nonetheless
 */
public class UnitMeta {

    public static final float DEFAULT_SCALE = 1f;

    public float scale = DEFAULT_SCALE;
    public String name = "";
    public String author = "";
    public String pack = "@";
    public int appVersion = -1;
    public int face_len = 0;
    public boolean multiframed;
    public boolean kinematicDefault;

    public UnitMeta() {

    }

    public String toJson() {
        return GSON.instance.toJson(this);
    }

    /**
     * Gson builds the object through the no-argument constructor, so keys missing from the JSON
     * keep their field defaults.
     */
    public static UnitMeta fromJson(String mount) {
        return GSON.instance.fromJson(mount, UnitMeta.class);
    }

    /**
     * Copies only scale, name, author, multiframed and kinematicDefault, while pack, appVersion
     * and face_len keep their current values.
     */
    public void set(UnitMeta meta) {
        this.scale = meta.scale;
        this.name = meta.name;
        this.author = meta.author;
        this.multiframed = meta.multiframed;
        this.kinematicDefault = meta.kinematicDefault;
    }

    @Override
    public String toString() {
        return toJson();
    }
}

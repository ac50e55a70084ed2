/*
 * Holds a text, gender and language, with defaults "Text", "m" and "en", and converts them to and
 * from JSON. toString serializes with the app's shared Gson. readFromString parses with a separate
 * Gson instance and copies the three fields onto this object through set.
 */
package ru.prinoto.stickman.units;

import com.lansatro.commons.utils.GSON;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.StickmanApp;

public class VisemeMeta extends AbstractMeta {
    public String text = "Text";
    public String gender = "m";
    public String lang = "en";

    private VisemeMeta() {}

    public VisemeMeta(@Nonnull String src) {
        readFromString(src);
    }

    public VisemeMeta(VisemeMeta src) {
        set(src);
    }

    public VisemeMeta(String text, String gender, String lang) {
        this.text = text;
        this.gender = gender;
        this.lang = lang;
    }

    public static VisemeMeta defaultMeta() {
        return new VisemeMeta();
    }

    @Override
    AbstractMeta copy() {
        return new VisemeMeta(this);
    }

    @Override
    public String toString() {
        return StickmanApp.sGson.toJson(this);
    }

    @Override
    void readFromString(@Nonnull String string) {
        try {
            VisemeMeta o = GSON.instance.fromJson(string, VisemeMeta.class);

            set(o);

        } catch (Exception e) {
            // If parsing throws, gender and lang keep their earlier values and only text is
            // replaced with "error". This also covers input that makes Gson return null, because
            // set then dereferences that null.
            e.printStackTrace();
            text = "error";
        }
    }

    private void set(VisemeMeta meta) {
        this.text = meta.text;
        this.gender = meta.gender;
        this.lang = meta.lang;
    }
}

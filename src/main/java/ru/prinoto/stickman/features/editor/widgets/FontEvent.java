/*
 * Immutable event holding the chosen font's name in a final field for subscribers to read.
 */
package ru.prinoto.stickman.features.editor.widgets;

/**
 * Posted when a font is picked in the font list; carries the font's name.
 */
public class FontEvent {

    public final String font;

    public FontEvent(String font) {
        this.font = font;
    }

}

/*
 * Creates a SpeechBubble when the type string is "bubble", and a plain Unit for any other, empty
 * or null type.
 */
package ru.prinoto.stickman.units;

import android.text.TextUtils;

public class UnitsFactory {

    public static Unit createInstance(String type, Frame parent) {
        if (!TextUtils.isEmpty(type) && type.equals(TYPE.SPEECH_BUBBLE.toString())) {
            return new SpeechBubble(parent);
        } else {
            return new Unit(parent);
        }
    }

    /**
     * toString returns the serialized value that createInstance compares against.
     */
    public enum TYPE {
        UNIT("unit"),
        SPEECH_BUBBLE("bubble"),
        HANDLER("handler");

        TYPE(String value) {
            mValue = value;
        }

        String mValue;

        @Override
        public String toString() {
            return mValue;
        }

    }
}

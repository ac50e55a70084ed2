package com.azure.storage.internal.avro.implementation.schema.primitive;

import com.azure.storage.internal.avro.implementation.AvroParserState;
import com.azure.storage.internal.avro.implementation.schema.AvroSimpleSchema;

import java.util.function.Consumer;

public class AvroLongSchema extends AvroSimpleSchema {
    private boolean first = true;
    private int lastByte;
    private long value;
    /**
     * The first byte fills bits 0-6, so continuation bytes start at bit 7.
     */
    private long shift = 7;

    public AvroLongSchema(AvroParserState parserState, Consumer<Object> onComplete) {
        super(parserState, onComplete);
    }

    @Override
    public void pushToStack() {
        state.pushToStack(this);
    }

    /**
     * The final byte is decoded on the call after it is read, unless it was also the first byte.
     */
    @Override
    public void progress() {
        /*
         * A previous progress read the final byte, so the value can be decoded.
         */
        if (!first && (lastByte & 0x80) == 0) {
            // Zigzag decode maps the unsigned raw value back to a signed long: raw 3 becomes -2
            // and raw 4 becomes 2.
            value = (value >> 1) ^ (-(value & 1));

            done = true;
            result = value;
            return;
        }

        int nextByte = state.read() & 0xFF;

        if (first) {
            value = nextByte & 0x7F;
            first = false;
            lastByte = nextByte;

            /*
             * Continue reading if there are more bytes to read.
             */
            if ((nextByte & 0x80) != 0) {
                return;
            }

            value = (value >> 1) ^ (-(value & 1));

            done = true;
            result = value;
        } else {
            // Each continuation byte adds its low 7 bits above those already read.
            value |= (long) (nextByte & 0x7F) << shift;
            shift += 7;
            lastByte = nextByte;
        }
    }

    @Override
    public boolean canProgress() {
        /*
         * Longs can have a variable length, so progress is made one byte at a time.
         */
        return state.sizeGreaterThan(1);
    }
}

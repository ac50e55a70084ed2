/*
 * Stand-in for com.caverock.svg.SVGHelper (not served): reading SVG text into drawing commands is
 * handed on to the in-tree com.caverock.androidsvg.SVGHelper.
 */
package com.caverock.svg;

import ru.prinoto.stickman.editor2.fingerpaint.commands.CommandsQueue;

/**
 * Reads SVG documents into the editor's commands.
 */
public final class SVGHelper {

    private SVGHelper() {
    }

    /** @return the commands that the SVG text draws */
    public static CommandsQueue readCommandsFromString(String svg) throws Exception {
        return com.caverock.androidsvg.SVGHelper.readCommandsFromString(svg);
    }
}

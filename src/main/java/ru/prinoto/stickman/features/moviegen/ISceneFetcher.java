/*
 * Supplies a Scene on demand through a single get method.
 */
package ru.prinoto.stickman.features.moviegen;

import ru.prinoto.stickman.units.Scene;

public interface ISceneFetcher {
    public Scene get();
}

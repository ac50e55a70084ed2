package ru.prinoto.stickman.editor2.data;

import javax.annotation.Nonnull;

interface ISimpleMapper<I, O> {
    O map(@Nonnull I src);
    I reverseMap(@Nonnull O src);
}

/*
 * Declares an empty repository interface that has no methods of its own.
 */
package ru.prinoto.stickman.editor2.data;

public interface IItemRepository {
}

/*
 * Marker type for undo snapshots; it declares no members.
 */
package ru.prinoto.stickman.editor2.vector.kurwa;

interface KurwaUndoState {

}

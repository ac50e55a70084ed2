/*
 * An EditEdge subtype that adds no fields or behaviour of its own.
 */
package ru.prinoto.stickman.editor2.skeleton.model;

public class FreeEdge extends EditEdge {

}

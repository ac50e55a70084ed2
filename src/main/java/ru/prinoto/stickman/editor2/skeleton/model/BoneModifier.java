/*
 * Holds one bone's offset and scale; reset restores zero offset and scale one.
 */
package ru.prinoto.stickman.editor2.skeleton.model;

public class BoneModifier {

	public float dx;
	public float dy;

	public float scale = 1.0f;

	public void reset() {
		scale = 1f;
		dx = 0;
		dy = 0;
	}
}

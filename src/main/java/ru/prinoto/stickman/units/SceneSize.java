/*
 * Holds a scene size's id, width, height and name; equals compares width and height only.
 */
package ru.prinoto.stickman.units;

public class SceneSize {
	
	public String mName;
	public int id;
	public int h;
	public int w;
	
	public SceneSize(int id_, int w_, int h_, String name) {
		w = w_;
		h = h_;
		mName = name;
		id = id_;
	}
	
	@Override
	public boolean equals(Object o) {
		SceneSize ss = (SceneSize) o;
		return ss.h == h && ss.w == w;
	}

}

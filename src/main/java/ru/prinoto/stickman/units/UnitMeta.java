/*
 * Scale and name for a unit, stored as JSON through the app's shared Gson. fromJson falls back to
 * scale 1 and an empty name when parsing throws, and set copies both fields.
 */
package ru.prinoto.stickman.units;

import ru.prinoto.stickman.StickmanApp;

/**
 * Meta info for a unit: scale and name
 */
public class UnitMeta {
	
	public float scale = 1f;
	public String name = "";
	
	public String toJson() {
		return StickmanApp.sGson.toJson(this);
	}
	
	public static UnitMeta fromJson(String src) {
		UnitMeta meta;
		try {
			meta = (UnitMeta) StickmanApp.sGson.fromJson(src, UnitMeta.class);
		} catch (Exception ex) {
			ex.printStackTrace();
			meta = new UnitMeta();
		}
		return meta;
	}

	public void set(UnitMeta src) {
		this.scale = src.scale;
		this.name = src.name;
	}
}

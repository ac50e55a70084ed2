/*
 * Shared editor colors for selected edges, the selector, default and dimmed strokes, master and
 * slave points and borders; some carry partial alpha in #AARRGGBB form.
 */
package ru.prinoto.stickman.editor;

import android.graphics.Color;

public class Colors {
	
	public final static int SELECTED_EDGE_COLOR = Color.RED;
	public final static int SELECTOR_COLOR = Color.parseColor("#660000ff");
	public final static int DEFAULT_COLOR = Color.BLACK;
	public static final int DEFAULT_COLOR_DIM = Color.parseColor("#55000000");
	public final static int MASTER_POINT_COLOR = Color.GREEN;
	public final static int SLAVE_POINT_COLOR = Color.YELLOW;
	public final static int BORDER = Color.parseColor("#88666666");

}

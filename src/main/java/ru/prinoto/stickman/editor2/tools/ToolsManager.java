/*
 * Keeps one shared instance of each tool in a static map built when the class loads, and tracks
 * which one is current. setTool switches the current tool and notifies the single listener;
 * getters look tools up by TOOL, and selectedBC exposes the command being edited by the tools that
 * work on Bezier commands.
 */
package ru.prinoto.stickman.editor2.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

import ru.prinoto.stickman.editor2.commands.BezierCommand;

public class ToolsManager {
	
	public enum TOOL {SELECTOR, FREEHAND, RECTANGLE, OVAL, BEZIER, SLICE, SMUDGE};
	
	private static Map<TOOL, BaseTool> sTools;
	public static BaseTool sCurrentTool;
	public static OnToolChangedListener mOnToolChangedListener;
	
	static {
		sTools = new HashMap<>(5);
		sTools.put(TOOL.SELECTOR, new SelectorTool());
		sTools.put(TOOL.RECTANGLE, new RectangleTool());
		sTools.put(TOOL.OVAL, new OvalTool());
		sTools.put(TOOL.BEZIER, new BezierTool());
		sTools.put(TOOL.FREEHAND, new FreeHandTool());
		sTools.put(TOOL.SLICE, new SliceTool());
		sTools.put(TOOL.SMUDGE, new SmudgeTool());
	}
	
	public static BaseTool setTool(TOOL t) {
		sCurrentTool = getTool(t);
		if (mOnToolChangedListener != null) {
			mOnToolChangedListener.onToolSelected(t);
			
		}
		return sCurrentTool;
	}

	public static BezierTool setBezierTool() {
		return (BezierTool) setTool(TOOL.BEZIER);
	}
	
	public static BaseTool getCurrentTool() {
		// With no tool chosen yet, the selector is returned but not made current.
		return sCurrentTool != null ? sCurrentTool : getTool(TOOL.SELECTOR);
	}
	
	@Nonnull
	public static BaseTool getTool(TOOL t) {
		// Each of the seven TOOL values is registered above, so this lookup always finds a tool.
		return Objects.requireNonNull(sTools.get(t));
		
	}
	
	public static FreeHandTool freeHandTool() {
		return (FreeHandTool) getTool(TOOL.FREEHAND);
	}

	public static BezierTool bezierTool() {
		return (BezierTool) getTool(TOOL.BEZIER);
	}
	
	public static boolean is(TOOL t) {
		// Compares instances, so it is false for every tool until setTool has been called.
		return sTools.get(t) == sCurrentTool;
	}

	public interface OnToolChangedListener {
		public void onToolSelected(TOOL t);
	}

	public static BezierCommand selectedBC() {
		if (is(TOOL.BEZIER) || is(TOOL.SELECTOR) || is(ToolsManager.TOOL.SMUDGE)) {
			return (BezierCommand) getCurrentTool().mCommand;
		} else {
			return null;
		}
	}
}

/*
 * Side panel of four point buttons, inflated from point_tools, all sharing this view as their
 * click listener. Break and delete each post ModelUpdated(true) on the default EventBus, the next
 * and previous buttons are ignored, and updateWidgets has an empty body.
 */
package ru.prinoto.stickman.editor2.widget2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lansatro.fingerpaint.R;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.events.ModelUpdated;
import ru.prinoto.stickman.editor2.tools.ToolsManager;

public class SidePointTools extends FrameLayout implements View.OnClickListener {
	
	private BezierCommand selected() {
		return ToolsManager.selectedBC();
	}
	
	private Button mBreak;
	private Button mDelete;
	private Button mNextPoint;
	private Button mPrevPoint; 

	public SidePointTools(Context context) {
		super(context);
		initView();
	}
	
	public SidePointTools(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.point_tools, this);
		
		mNextPoint = findViewById(R.id.point_next);
		mPrevPoint = findViewById(R.id.point_prev);
		mBreak = findViewById(R.id.point_break);
		mDelete = findViewById(R.id.point_del);
		
		// All four buttons go to one shared listener, so onClick tells them apart by view id.
		View[] buttons = new View[]{mNextPoint, mPrevPoint, mBreak, mDelete};
		for (View b : buttons) {
			b.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// next/prev point buttons do nothing
		if (id != R.id.point_next && id != R.id.point_prev) {
			if (id == R.id.point_break) {
				// Posts the same event as delete, so listeners cannot tell from the event alone
				// which button was pressed.
				EventBus.getDefault().post(new ModelUpdated(true));
			} else if (id == R.id.point_del) {
				EventBus.getDefault().post(new ModelUpdated(true));
			}
		}
	}
	
	public void updateWidgets() {
		
	}

}

/*
 * Side toolbar that switches drawing tools, undoes, saves and opens the background colour picker.
 * Clicks go to onClick, which clears the tool highlights and changes state held by ToolsManager,
 * CommandsManager or the editor, then posts a ModelUpdated event. updateWidgets reads that shared
 * state back to enable undo, highlight the current tool and show the background button. mEditor
 * must be assigned before the ready button is tapped.
 */
package ru.prinoto.stickman.editor2.widget2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import com.lansatro.fingerpaint.R;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.VectorEditor;
import ru.prinoto.stickman.editor2.commands.BezierCommand;
import ru.prinoto.stickman.editor2.commands.UndoRedoManager;
import ru.prinoto.stickman.editor2.events.ModelUpdated;
import ru.prinoto.stickman.editor2.holocolorpicker.PickerFragment;
import ru.prinoto.stickman.editor2.tools.ToolsManager;
import ru.prinoto.stickman.editor2.vector.CommandsManager;
import ru.prinoto.stickman.editor2.vector.State;

public class MainTools extends FrameLayout implements View.OnClickListener {

    public VectorEditor mEditor;
    public State handler;

    private ImageButton mSelector, mOval, mFreeHand, mUndo, mReady, mBg, mRectangle;

    /**
     * Every button here gets this view as its click listener; four of them (selector, oval,
     * rectangle, freehand) are tool buttons whose highlight is managed.
     */
    private List<View> mToolBtns = new LinkedList<>();

    public MainTools(Context context) {
        super(context);
        initView();
    }

    public MainTools(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private BezierCommand selected() {
        return ToolsManager.selectedBC();
    }

    private void initView() {
        inflate(getContext(), R.layout.side_main, this);

        mReady = (ImageButton) findViewById(R.id.ready);
        mSelector = (ImageButton) findViewById(R.id.tool_sel);
        mFreeHand = (ImageButton) findViewById(R.id.tool_freehand);
        mOval = (ImageButton) findViewById(R.id.tool_oval);
        mRectangle = (ImageButton) findViewById(R.id.tool_rectangle);
        mUndo = (ImageButton) findViewById(R.id.tool_undo);
        mBg = (ImageButton) findViewById(R.id.tool_bg);

        mToolBtns.add(mSelector);
        mToolBtns.add(mOval);
        mToolBtns.add(mRectangle);
        mToolBtns.add(mFreeHand);
        mToolBtns.add(mUndo);
        mToolBtns.add(mBg);
        mToolBtns.add(mReady);

        for (View btn : mToolBtns) {
            btn.setOnClickListener(this);
        }
    }

    public void updateWidgets(){

        mUndo.setEnabled(UndoRedoManager.sInstance.hasSnapshots());

        // All tool highlights are cleared first, so at most one ends up on, and none when the
        // current tool has no button.
        for (ImageButton btn : new ImageButton[]{mFreeHand, mOval, mSelector, mRectangle}) {
            switchButton(btn, false);
        }

        if (ToolsManager.is(ToolsManager.TOOL.SELECTOR)) {
            switchButton(mSelector, true);
        } else if (ToolsManager.is(ToolsManager.TOOL.OVAL)) {
            switchButton(mOval, true);
        } else if (ToolsManager.is(ToolsManager.TOOL.RECTANGLE)) {
            switchButton(mRectangle, true);
        } else if (ToolsManager.is(ToolsManager.TOOL.FREEHAND)) {
            switchButton(mFreeHand, true);
        }

        // The background button shows only while State is in background mode.
        mBg.setVisibility(State.sInstance.mBgMode ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {

        // Only clears highlights; the highlight for the newly chosen tool is set by updateWidgets.
        switchButton(mFreeHand, false);
        switchButton(mOval, false);
        switchButton(mSelector, false);
        switchButton(mRectangle, false);

        if (v.getId() == R.id.tool_sel) {
            ToolsManager.setTool(ToolsManager.TOOL.SELECTOR);
        } else if (v.getId() == R.id.tool_rectangle) {
            ToolsManager.setTool(ToolsManager.TOOL.RECTANGLE);
        } else if (v.getId() == R.id.tool_oval) {
            ToolsManager.setTool(ToolsManager.TOOL.OVAL);
        } else if (v.getId() == R.id.tool_freehand) {
            ToolsManager.setTool(ToolsManager.TOOL.FREEHAND);
        } else if (v.getId() == R.id.tool_undo) {
            undo();
        } else if (v.getId() == R.id.ready) {
            mEditor.doSave();
        } else if (v.getId() == R.id.tool_bg) {
            // Requires the hosting context to be a FragmentActivity, or this cast fails.
            PickerFragment.showPicker(((FragmentActivity) getContext()).getSupportFragmentManager(),
                    "bg_color", 0, true);
        }

        // Posted after every click, including undo, which has already posted its own event with
        // true.
        EventBus.getDefault().post(new ModelUpdated(false));
    }

    private void undo() {
        // When a command is selected, its id is remembered across the undo so editing can resume
        // on the same command if it still exists afterwards.
        if (selected() != null) {
            int bcId = selected().id;
            CommandsManager.sInstance.undo();
            // The undo can remove or replace the command, so it is looked up by id rather than by
            // the old reference; -1 means it is gone and the tool is cleared.
            int id = CommandsManager.sInstance.findCommandIndexById(bcId);
            if (id != -1) {
                ToolsManager.getCurrentTool().startEditCommand(CommandsManager.sInstance.getCommand(id));
            } else {
                ToolsManager.getCurrentTool().clear();
            }
        } else {
            CommandsManager.sInstance.undo();
            ToolsManager.getCurrentTool().clear();
        }

        EventBus.getDefault().post(new ModelUpdated(true));
    }

    private void switchButton(ImageButton btn, boolean on) {
        // Drawable level 0 marks the button as on and level 1 as off.
        btn.getDrawable().setLevel(on ? 0 : 1);
    }

    private void showBgButton() {
        mBg.setVisibility(VISIBLE);
    }

}

/*
 * Holds the editor's shared model as a single instance: intent extra keys, the paths read from the
 * launching intent, and the source of the active command stack. getStack chooses the stack by
 * priority: background first, then the bone's active frame, then the plain stack. setBgMode and
 * setBackground post EventBus events so listeners react to the change.
 */
package ru.prinoto.stickman.editor2.vector;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.editor2.AppStatic;
import ru.prinoto.stickman.editor2.events.EditorStateUpdated;
import ru.prinoto.stickman.editor2.events.ModelUpdated;

public class State {

    /**
     * EXTRA_BM_PATH and EXTRA_PATH both map to the key "path", so one intent holds only one value
     * for both.
     */
    public static final String EXTRA_BM_PATH = "path";
    public static final String EXTRA_XPAD = "xpad";
    public static final String EXTRA_YPAD = "ypad";
    public static final String EXTRA_META = "meta";
    public static final String EXTRA_BONEPIC_ID = "edge_id";
    public static final String EXTRA_EDGE_BUNDLE = "edge_bundle";
    public static final String EXTRA_BONEPIC_LENGTH = "edge_length";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_TEMP_DIR = "temp_dir";
    public static final String EXTRA_PICTURE_ARCHIVE_MANIFEST = "pic_archive_manifest";
    public static final String EXTRA_PICTURE_ARCHIVE = "pic_archive";
    public static final String EXTRA_SVG_PATH = "svg_path";
    public static final String EXTRA_ONION_PATH = "onion_path";
    public static final String EXTRA_BG = "draw_bg";
    public static final String EXTRA_EDIT_BG_PATH = "edit_bg_path";
    public static final String EXTRA_EDIT_BG_NAME = "edit_bg_name";
    public static final String ACTION_BG_COLOR = "bg_color";
    public static final String EXTRA_BG_COLOR = ACTION_BG_COLOR + "_extra";

    public static final State sInstance = new State();

    /**
     * Whether the editor is drawing a background
     */
    public boolean mBgMode = false;

    public Bg2 mBackground;

    public VectorBone mBone;

    public CommandStack mPureStack;

    public String mMeta;

    public String mBgPath;

    public String mBgName;

    public File mDir;

    public void init(Intent intent) {
        setBgMode(intent.getBooleanExtra(EXTRA_BG, false));
        mBgPath = intent.getStringExtra(EXTRA_EDIT_BG_PATH);
        mBgName = intent.getStringExtra(EXTRA_EDIT_BG_NAME);

        String tempDirName = intent.getStringExtra(State.EXTRA_TEMP_DIR);
        // An empty or missing temp dir extra falls back to AppStatic.DIR_TO_SHARE.
        mDir = new File(TextUtils.isEmpty(tempDirName) ? AppStatic.DIR_TO_SHARE : tempDirName);
    }

    public void setBgMode(boolean inBgMode) {
        mBgMode = inBgMode;
        // The event is posted on every call, even if the mode did not change.
        EventBus.getDefault().post(new EditorStateUpdated());
    }

    public void initPureStack() {
        mPureStack = new CommandStack();
    }

    public CommandStack getStack() {
        // A background wins even when a bone is also set; with neither of them and no plain stack,
        // IllegalStateException is thrown.
        if (mBackground != null) {
            return mBackground.mCommands;
        }

        if (mBone != null) {
            return mBone.activeFrame().mCommands;
        }

        if (mPureStack != null) {
            return mPureStack;
        }

        throw new IllegalStateException();
    }

    public void setBackground(Bg2 bg) {
        mBackground = bg;
        // Clearing the bone means a later setBackground(null) falls back to the plain stack, not
        // to a frame.
        mBone = null;
        EventBus.getDefault().post(new ModelUpdated(true));
    }

    public int getFillColor() {
        if (mBackground == null) {
            // Without a background the fill is transparent, so drawing a bone frame or plain stack
            // paints no backdrop colour.
            return Color.TRANSPARENT;
        }
        return mBackground.mFillColor;
    }
}

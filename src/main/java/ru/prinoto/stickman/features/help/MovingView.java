/*
 * Base image view for animated tutorial pages. A caller passes a progress value to
 * onPositionChanged, which stores it and forces a redraw, and each subclass places its bitmaps in
 * onDraw by interpolating between a start and an end position with that value. Subclasses decode
 * their bitmaps in their constructors with the shared sample options set here. getInstance maps a
 * page name to the matching subclass.
 */
package ru.prinoto.stickman.features.help;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.lansatro.commons.utils.EnvUtils;

public class MovingView extends ImageView {

    /**
     * Progress read by subclasses: the start layout at 0 and the end layout at 1. Nothing here
     * clamps it, so values outside that range extrapolate.
     */
    protected float mPos = 0;
    BitmapFactory.Options mBmOptions;

    public MovingView(Context context) {
        super(context);
        mBmOptions = new BitmapFactory.Options();
        // inSampleSize 2 decodes bitmaps at half width and half height on non-tablets, so every
        // subclass layout calculation uses those smaller decoded sizes.
        mBmOptions.inSampleSize = EnvUtils.isTablet() ? 1 : 2;
    }

    public MovingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBmOptions = new BitmapFactory.Options();
        mBmOptions.inSampleSize = EnvUtils.isTablet() ? 1 : 2;
    }

    void onPositionChanged(float pos) {
        mPos = pos;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Default drawing fills the view with opaque green; every page subclass shown overrides
        // it.
        canvas.drawColor(0xFF00FF00);
    }

    /**
     * Comparing from the literal side means a null name does not throw; null and unknown names
     * both yield PageFaces, the same as "faces".
     */
    public static MovingView getInstance(FragmentActivity activity, String name) {
        if ("audio".equals(name)) {
            return new PageSound(activity);
        } else if ("faces".equals(name)) {
            return new PageFaces(activity);
        } else if ("create_char".equals(name)) {
            return new PageChars(activity);
        } else if ("welcome".equals(name)) {
            return new PageWelcome(activity);
        } else if ("share".equals(name)) {
            return new PageShare(activity);
        } else if ("fluid".equals(name)) {
            return new PageFluid(activity);
        } else if ("start".equals(name)) {
            return new PageStart(activity);
        }
        return new PageFaces(activity);
    }

}

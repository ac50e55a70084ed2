/*
 * An ImageView base that meets IView's redraw by invalidating itself, so each redraw request
 * schedules a new onDraw pass that subclasses draw.
 */
package ru.prinoto.stickman.features.editor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.prinoto.stickman.editor2.widget2.core.IView;

public abstract class NavigableView extends ImageView implements IView {

    public NavigableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigableView(Context context) {
        super(context);
    }

    @Override
    public void redraw() {
        invalidate();
    }
}

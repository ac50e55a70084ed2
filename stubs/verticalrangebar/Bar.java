/*
 * Stand-in for verticalrangebar.Bar (the vertical range bar library is not served): the bar of
 * ticks that VerticalRangeBar draws, and the colour scheme the callers give it.
 */
package verticalrangebar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The ticks of a {@link VerticalRangeBar}, drawn as stacked slices coloured by an {@link IBgStyle}.
 */
public final class Bar {

    /** Colours of the bar's ticks and which ticks are selected. */
    public interface IBgStyle {
        /** @return the colour for a name */
        int color(String name);

        /** @return the colour of the tick with this index */
        int color(int index);

        /** @return whether the tick with this index is selected */
        boolean isSelected(int index);
    }

    private Bar() {
    }

    /**
     * Draws count slices from the bottom (index 0) up between top and bottom. Selected slices take
     * their style colour; without a style, the slices between the pins are selected.
     */
    static void draw(Canvas canvas, Paint paint, IBgStyle style, int count, int left, int right,
            float x0, float x1, float top, float bottom) {
        float h = (bottom - top) / count;
        for (int i = 0; i < count; i++) {
            boolean selected = style != null ? style.isSelected(i) : i >= left && i <= right;
            paint.setColor(selected ? (style != null ? style.color(i) : Color.BLUE) : Color.LTGRAY);
            float y = bottom - (i + 1) * h;
            canvas.drawRect(x0, y + 1, x1, y + h - 1, paint);
        }
    }
}

/*
 * Checks that a speed modifier interpolates linearly between its points and yields one speed per
 * gap between frames, and that adjusting it to a frame count moves or trims its points so they end
 * on the last frame.
 */
package ru.prinoto.stickman.units.speed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Speed effects: one speed per gap between frames, kept in step with the frame count. */
public class SpeedModifierTest {

    @Test
    public void speedsRiseLinearlyBetweenPoints() {
        SpeedModifier modifier = SpeedModifier.empty();
        modifier.set(new SpeedPoint(0, 1), new SpeedPoint(4, 3));
        // Five frames make four gaps, and the speeds climb 0.5 per gap, from 1 toward 3 at index
        // 4.
        assertArrayEquals(new float[] {1f, 1.5f, 2f, 2.5f}, modifier.getFineSpeedValues(5), 1e-6f);
        assertArrayEquals(new float[] {1f, 1f}, SpeedModifier.empty().getFineSpeedValues(3), 0f);
    }

    @Test
    public void adjustingFollowsTheFrameCount() {
        SpeedModifier extended = SpeedModifier.empty();
        extended.set(new SpeedPoint(0, 1), new SpeedPoint(2, 3));
        // After adjusting to five frames, the last point sits at index 4, the last frame.
        assertEquals(4, extended.adjustTo(5).last().index);
        assertEquals(4, extended.getFineSpeedValues(5).length);

        SpeedModifier trimmed = SpeedModifier.empty();
        trimmed.set(new SpeedPoint(0, 1), new SpeedPoint(2, 2), new SpeedPoint(6, 4));
        trimmed.adjustTo(4);
        assertEquals(3, trimmed.mPoints.length);
        assertArrayEquals(new float[] {1f, 1.5f, 2f}, trimmed.getFineSpeedValues(4), 1e-6f);

        assertEquals(3, SpeedModifier.empty().adjustTo(4).getFineSpeedValues(4).length);
        // Adjusted to a single frame, the modifier reports itself empty.
        assertTrue(trimmed.adjustTo(1).isEmpty());
    }
}

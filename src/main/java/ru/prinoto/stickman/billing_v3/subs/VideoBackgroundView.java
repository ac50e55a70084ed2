/*
 * Paywall background view that only gets a solid dark colour once loadVideo() is called.
 */
package ru.prinoto.stickman.billing_v3.subs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background of the paywall, where a looping video plays. No video ships with the app here, so it
 * shows a plain placeholder colour instead.
 */
public class VideoBackgroundView extends View {

    /**
     * A dark blue, with red 30, green 42 and blue 68.
     */
    private static final int PLACEHOLDER_COLOR = Color.rgb(0x1e, 0x2a, 0x44);

    public VideoBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadVideo() {
        // Until this is called, the view has no background of its own.
        setBackgroundColor(PLACEHOLDER_COLOR);
    }
}

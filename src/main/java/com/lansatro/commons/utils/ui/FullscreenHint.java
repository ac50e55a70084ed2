/*
 * Shows a full-screen tip that dims everything except a ring around one spot. The panel holding an
 * optional picture, the text and a "do not show" button sits in whichever half of the view the
 * spot leaves free. setContent fills the panel and show() places the spot and panel, then makes
 * the view visible. onDraw paints the dim layer with a round hole and the ring, using the spot
 * position that show() stored.
 */
package com.lansatro.commons.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansatro.commons.utils.ScrProps;

/**
 * A tip over the whole screen: the screen is dimmed except for a ring around the control the tip
 * is about, with the text (and an optional picture) beside it and a "do not show" button below.
 * It starts hidden; show() opens it at a control or at a point on the screen, and a tap anywhere
 * closes it.
 */
public class FullscreenHint extends FrameLayout {

    /**
     * Black at alpha 0xB0 (176 of 255), so about 69% of the screen beneath is covered.
     */
    private static final int DIM_COLOR = 0xB0000000;

    /**
     * The button under the text; its caption and action are the caller's.
     */
    public TextView mDoNotShow;

    private LinearLayout mPanel;
    private ImageView mImage;
    private TextView mText;

    /**
     * The paints and path are built once and reused on every draw, so onDraw allocates nothing.
     */
    private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mDimPath = new Path();
    /**
     * The spot centre is in this view's own coordinates, not screen coordinates; show() does the
     * conversion.
     */
    private float mSpotX;
    private float mSpotY;
    private float mSpotRadius;

    public FullscreenHint(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FullscreenHint(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FullscreenHint(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // FrameLayout skips onDraw by default, and without this line the dim layer and ring would
        // never be painted.
        setWillNotDraw(false);
        mDimPaint.setColor(DIM_COLOR);
        mRingPaint.setColor(Color.WHITE);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(ScrProps.scale(3f));
        // The same radius cuts the hole, draws the ring and spaces the panel away from the spot in
        // show().
        mSpotRadius = ScrProps.scale(40f);

        mPanel = new LinearLayout(context);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = ScrProps.scale(16);
        mPanel.setPadding(pad, pad, pad, pad);

        mImage = new ImageView(context);
        mImage.setVisibility(GONE);
        mPanel.addView(mImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mText.setGravity(Gravity.CENTER);
        mPanel.addView(mText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mDoNotShow = new TextView(context);
        mDoNotShow.setTextColor(Color.LTGRAY);
        mDoNotShow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDoNotShow.setPadding(pad, pad, pad, pad);
        mPanel.addView(mDoNotShow, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The panel spans the full width; its vertical place and height are set by each show()
        // call.
        addView(mPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // A tap on any part of the view outside the button closes the tip; the button keeps
        // whatever listener the caller gives it.
        setOnClickListener(v -> hide());
        setVisibility(GONE);
    }

    /**
     * @param imageRes a drawable shown above the text, or 0 for none
     */
    public void setContent(String text, int imageRes) {
        mText.setText(text);
        if (imageRes != 0) {
            mImage.setImageResource(imageRes);
            mImage.setVisibility(VISIBLE);
        } else {
            mImage.setVisibility(GONE);
        }
    }

    /**
     * Opens the tip at the centre of the view.
     */
    public void show(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        // Moves the location from the view's top-left corner to its centre: a 200×100 view at (40,
        // 300) gives the point (140, 350).
        loc[0] += anchor.getWidth() / 2;
        loc[1] += anchor.getHeight() / 2;
        show(loc);
    }

    /**
     * Opens the tip at a point given in screen coordinates.
     */
    public void show(int[] screenLocation) {
        int[] own = new int[2];
        getLocationOnScreen(own);
        // Converts the point from screen coordinates to this view's coordinates: a point at (140,
        // 350) with the view at (0, 50) puts the spot at (140, 300).
        mSpotX = screenLocation[0] - own[0];
        mSpotY = screenLocation[1] - own[1];

        // The text goes to the half of the screen that the spot leaves free: above the spot when
        // it is low, below it when it is high.
        int height = getHeight() > 0 ? getHeight() : ScrProps.screenHeight;
        LayoutParams lp = (LayoutParams) mPanel.getLayoutParams();
        lp.gravity = Gravity.TOP;
        // Example: height 2000 and spot y 1500 put the panel at the top, 1460 tall with its
        // content at the bottom, so the text ends just above the ring. Spot y 400 starts the panel
        // at 440 instead.
        if (mSpotY > height / 2f) {
            lp.topMargin = 0;
            lp.height = (int) (mSpotY - mSpotRadius);
            mPanel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        } else {
            lp.topMargin = (int) (mSpotY + mSpotRadius);
            lp.height = LayoutParams.WRAP_CONTENT;
            mPanel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        }
        mPanel.setLayoutParams(lp);

        setVisibility(VISIBLE);
        // Raises the view above its siblings so the dim layer covers them.
        bringToFront();
        // Forces a redraw, because the view may already be visible with the hole at an older spot.
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mDimPath.reset();
        // With even-odd filling, the circle inside the rectangle is left unpainted, which cuts the
        // clear hole.
        mDimPath.setFillType(Path.FillType.EVEN_ODD);
        mDimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mDimPath.addCircle(mSpotX, mSpotY, mSpotRadius, Path.Direction.CW);
        canvas.drawPath(mDimPath, mDimPaint);
        // The ring is stroked on the same circle, outlining the hole.
        canvas.drawCircle(mSpotX, mSpotY, mSpotRadius, mRingPaint);
    }
}

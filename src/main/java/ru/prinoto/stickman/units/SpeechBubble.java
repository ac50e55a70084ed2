/*
 * A unit that draws text in a bubble, keeping text, colour, scale, font and a one-line flag in a
 * BubbleMeta stored as the state's metadata. Each setter writes one meta field and calls update,
 * which chooses a font size from the text length, measures the text, limits the wrap width and
 * builds a StaticLayout whose size gives mWidth and mHeight. setMetadata replaces the meta from a
 * string and replays every field through the setters, so update runs once per field.
 * updateBoundingBox recomputes the layout before calling the base implementation.
 */
package ru.prinoto.stickman.units;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.lansatro.commons.utils.Fonts;
import com.lansatro.commons.utils.ScrProps;

import javax.annotation.Nonnull;

public class SpeechBubble extends Unit {

    /**
     * Added to the laid-out text height to give mHeight.
     */
    private static final int BUBBLE_ADD_HEIGHT = 60;
    public static final int TEXT_OFFSET = 15;
    public static final int DEFAULT_WIDTH = ScrProps.scale(120);

    /**
     * Wrap width limits in scaled pixels; MIN_WIDTH also widens short texts.
     */
    private static final int MIN_WIDTH = ScrProps.scale(90);
    private static final int MAX_WIDTH = ScrProps.scale(150);

    /**
     * Recomputed by update; mWidth starts at DEFAULT_WIDTH and mHeight at 0 until then.
     */
    public int mWidth = DEFAULT_WIDTH;
    public int mHeight = 0;
    public float mTextSize = 12;
    public StaticLayout mTextLayout;

    public SpeechBubble(Frame frame) {
        super(frame);
        setAssetsState(0);
        mType = UnitsFactory.TYPE.SPEECH_BUBBLE;
        mState.mMeta = new BubbleMeta();
    }

    @Override
    public BubbleMeta getMeta() {
        return (BubbleMeta) mState.mMeta;
    }

    public int getColor() {
        // The meta stores colour as a hex string; setColor writes eight hex digits, so 0xFF000000
        // becomes "#ff000000".
        return Color.parseColor(getMeta().color);
    }

    public float getTextScale() {
        return getMeta().scale;
    }

    public String getTypeface() {
        return getMeta().font;
    }

    public boolean isOneLiner() {
        return getMeta().oneLiner;
    }

    /**
     * Text must be non-null, since update takes its length.
     */
    public void setText(String text) {
        getMeta().text = text;
        update();
    }

    public void setColor(int color) {
        getMeta().color = String.format("#%08x", color);
        update();
    }

    public void setTextScale(float scale) {
        getMeta().scale = scale;
        update();
    }

    public void setTypeface(String fontName) {
        getMeta().font = fontName;
        update();
    }

    public void setOneLiner(boolean oneLiner) {
        getMeta().oneLiner = oneLiner;
        update();
    }

    public void update() {
        String text = getMeta().text;
        // Thirty minus one per four characters, floored at 22: 20 characters give 25, 40 give 20,
        // clamped to 22; the meta scale then multiplies it.
        mTextSize = 30 - text.length() / 4f;
        if (mTextSize < 22) {
            mTextSize = 22;
        }
        TextPaint textPaint = new TextPaint();
        Typeface typeface = Fonts.getByName(getTypeface());
        textPaint.setTypeface(typeface);
        textPaint.setColor(getMeta().getColor());
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(mTextSize * getTextScale());

        // Single-line width of the whole text, used as the wrap width before clamping.
        int preferredTextWidth = (int) textPaint.measureText(text, 0, text.length());
        if (preferredTextWidth < MIN_WIDTH) {
            preferredTextWidth = MIN_WIDTH;
        } else {
            // one-liners are never wrapped
            if (!isOneLiner()) {
                if (preferredTextWidth > MAX_WIDTH) {
                    preferredTextWidth = MAX_WIDTH;
                }
            }
        }

        // A line spacing multiplier of 0.8 packs lines tighter than normal; extra spacing is zero
        // and font padding is left out.
        mTextLayout = new StaticLayout(text, textPaint, preferredTextWidth, Layout.Alignment.ALIGN_NORMAL, 0.8f, 0.0f, false);
        mHeight = mTextLayout.getHeight() + BUBBLE_ADD_HEIGHT;
        // Adds 30 pixels of horizontal padding to the layout width.
        mWidth = mTextLayout.getWidth() + 30;
    }

    @Override
    public SpeechBubble instance(Frame reference) {
        return new SpeechBubble(reference);
    }

    @Override
    public void setMetadata(String metadata) {
        // Replaces the meta from the serialised string, then pushes every field through the
        // setters.
        mState.mMeta = new BubbleMeta(metadata);
        readMetadataFromState();
    }

    public void setMetadata(@Nonnull BubbleMeta meta) {
        setMetadata(meta.toString());
    }

    @Override
    public void readMetadataFromState() {
        // With no meta the current layout is kept.
        if (mState.mMeta == null) {
            return;
        }
        BubbleMeta meta = (BubbleMeta) mState.mMeta;
        // Each setter calls update, so this replay rebuilds the layout five times.
        setText(meta.text);
        setColor(Color.parseColor(meta.color));
        setTextScale(meta.scale);
        setTypeface(meta.font);
        setOneLiner(meta.oneLiner);
    }

    @Override
    public void updateBoundingBox() {
        update();
        super.updateBoundingBox();
    }
}

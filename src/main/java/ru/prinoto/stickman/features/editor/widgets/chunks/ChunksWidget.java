/*
 * Shows a strip of round, numbered buttons, one per chunk of a scene, plus a "plus" button that
 * splits the scene at the current frame. readFrom observes the chunk structure's LiveData,
 * rebuilds every button on each change and returns a LiveData that says whether the whole widget
 * should be shown. A tap posts a MainEditor.OnChunkSelectedEvent with the chunk's frame bounds on
 * the default EventBus, and a long press sets enforceRange on that event. The hosting context is
 * cast both to MainEditor and to LifecycleOwner, so it must be both.
 */
package ru.prinoto.stickman.features.editor.widgets.chunks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lansatro.animation2.R;
import com.lansatro.commons.utils.ScrProps;
import com.lansatro.commons.utils.UIUtils;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;

import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.units.SceneUndoManager;
import ru.prinoto.stickman.units.chunks.Chunk;
import ru.prinoto.stickman.units.chunks.ChunksStructure;
import ru.prinoto.stickman.utils.analytics2.Analytics2;

public class ChunksWidget extends FrameLayout {

    /**
     * Seeded synchronously on the first readFrom call, then updated with postValue from the chunk
     * observer.
     */
    private final MutableLiveData<Boolean> mVisibilityLiveData = new MutableLiveData<>();
    /**
     * Field initializers run after super(), so getResources() inside ChunkDrawer already works
     * here.
     */
    private final ChunkDrawer mDrawer = new ChunkDrawer();
    public LinearLayout mChunksContainer;
    private View mToggle;
    private boolean mEnforceChunks = false;

    public ChunksWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are inflated into this view in the constructor, so the container and toggle
        // exist when onFinishInflate looks them up.
        inflate(getContext(), R.layout.chunks, this);
        if (isInEditMode()) {
            setBackgroundColor(Color.GREEN);
        }
    }

    public void onFrameSelected(@Nonnull Scene scene) {
        // The tagged view exists only after the observer in readFrom has built the button row;
        // before that the lookup returns null and nothing changes.
        View splitterView = findViewWithTag("split");
        if (splitterView != null) {
            splitterView.setVisibility(shouldShowSplitter(scene) ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChunksContainer = findViewById(R.id.chunks_container);
        mToggle = findViewById(R.id.chunks_toggle);

        mToggle.setOnClickListener(view -> {
            showEpisodes(!areEpisodesShown());
            ((MainEditor)getContext()).triggerHint(1012);
        });

    }

    public LiveData<Boolean> readFrom(@Nonnull Scene scene) {
        ChunksStructure chunks = scene.mChunks;

        // Only the first call sets a value, so the caller has a value at once; later calls keep
        // the current one.
        if (mVisibilityLiveData.getValue() == null) {
            mVisibilityLiveData.setValue(shouldBeVisible(scene, chunks));
        }

        chunks.liveData().observe((LifecycleOwner) getContext(), chunksList -> {
            mVisibilityLiveData.postValue(shouldBeVisible(scene, chunks));
            // Rebuilds the row from scratch, so the buttons follow the list order and the plus
            // button always ends up last.
            clear();
            for (final Chunk chunk : chunksList) {
                ImageButton imgBtn = new ImageButton(getContext());
                imgBtn.setBackgroundColor(Color.TRANSPARENT);
                imgBtn.setImageBitmap(mDrawer.makeThumb(chunk.getChunkId()));

                mChunksContainer.addView(
                        imgBtn,
                        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                );

                imgBtn.setOnClickListener(view -> {
                    // A short tap selects the chunk with enforceRange false.
                    onChunkSelected(chunks, chunk.getChunkId(), false);
                });
                imgBtn.setOnLongClickListener(view -> {
                    onChunkSelected(chunks, chunk.getChunkId(), true);
                    ((MainEditor)getContext()).triggerHint(1013);
                    return true;
                });
            }

            if (shouldShowSplitter(scene)) {
                ImageButton imgBtn = new ImageButton(getContext());
                imgBtn.setTag("split");
                imgBtn.setBackgroundColor(Color.TRANSPARENT);
                imgBtn.setImageResource(R.drawable.chunks_plus);

                mChunksContainer.addView(
                        imgBtn,
                        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                );
                imgBtn.setOnClickListener(view -> {
                    onPlusClicked(scene, chunks);
                });
            }
        });

        return mVisibilityLiveData;
    }

    private void onPlusClicked(@Nonnull Scene scene, @Nonnull ChunksStructure chunks) {
        // Records an undo step over all frames before the split changes them, so the split can be
        // undone.
        scene.getUndoManager().commit(SceneUndoManager.WHAT.ALL_FRAMES);
        // A null result means no split happened: nothing is selected and no toast or analytics
        // event is sent. Otherwise the second element is used as the chunk id to select.
        int[] bounds = chunks.splitAtCurrentIndex();
        if (bounds != null) {
            onChunkSelected(chunks, bounds[1], false);
        }

        if (bounds != null) {
            Analytics2.event("new_episode_split");
            UIUtils.niceToast(getContext().getString(R.string.epidodes_split_msg), UIUtils.TOAST_KIND.INFO);
        }

    }

    private boolean shouldShowSplitter(@Nonnull Scene scene) {
        return true;
    }

    private boolean shouldBeVisible(@Nonnull Scene scene, @Nonnull ChunksStructure chunks) {
        // With one chunk, the widget shows only when the scene has more than DEFAULT_CHUNK_SIZE
        // frames; with two or more chunks it always shows.
        return chunks.size() >= 2 || scene.getFramesNumber() > ChunksStructure.DEFAULT_CHUNK_SIZE;
    }

    private void onChunkSelected(ChunksStructure chunks, int chunkId, boolean eventual) {
        // indexBounds gives [start, end], copied into the event's startIndex and endIndex.
        int[] bounds = chunks.getChunkById(chunkId).indexBounds();
        MainEditor.OnChunkSelectedEvent e = new MainEditor.OnChunkSelectedEvent();
        e.enforceRange = eventual;
        e.startIndex = bounds[0];
        e.endIndex = bounds[1];
        EventBus.getDefault().post(e);
    }

    public void clear() {
        mChunksContainer.removeAllViews();
    }

    public void showEpisodes(boolean show) {
        // INVISIBLE keeps the container's space in the layout, unlike the GONE used by
        // flipVisibility.
        mChunksContainer.setVisibility(show ? VISIBLE : INVISIBLE);
        mToggle.setActivated(show);
    }

    public boolean areEpisodesShown() {
        return mChunksContainer.getVisibility() == VISIBLE;
    }

    public void flipVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private class ChunkDrawer {
        private final Paint mPaint = new Paint();
        private final ImmutableList<Integer> mColors;

        public ChunkDrawer() {
            // Colors come from a string array; an entry that Color.parseColor cannot read throws
            // while the widget is being constructed.
            mColors = FluentIterable.from(getResources().getStringArray(R.array.chunks))
                    .transform(Color::parseColor)
                    .toList();

            mPaint.setAntiAlias(true);
            mPaint.setTextSize(ScrProps.scale(12));
            mPaint.setFakeBoldText(true);
        }

        Bitmap makeThumb(int chunkId) {
            // Colors repeat by id: with 5 colors, chunk 7 gets color index 2.
            int thumbnailColor = mColors.get(chunkId % mColors.size());
            int size = ScrProps.scale(25);
            Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);

            // The single Paint is shared, so its color is set again before each shape.
            mPaint.setColor(thumbnailColor);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, mPaint);
            mPaint.setColor(Color.WHITE);
            // The label is 1-based: chunk id 0 shows "1".
            String text = (chunkId + 1) + "";
            // The text is centred horizontally by half its measured width and shifted down by half
            // the width of "0", which stands in for the glyph height.
            canvas.drawText(text, size / 2f - mPaint.measureText(text) / 2, size / 2f + mPaint.measureText("0") / 2f, mPaint);

            return b;
        }
    }
}

/*
 * Deprecated screen that either shares a GIF file at once or plays it with a share button, chosen
 * by two intent extras. With share_only true it sends the file and finishes without showing a
 * layout; otherwise it loads the file into a GifDrawable on a GifImageButton, attaches a
 * MediaController to that drawable, and lets the share button send the same file. A missing or
 * empty path, or a file that fails to load, closes the activity at once.
 */
package ru.prinoto.stickman.features.share.gif;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;

import androidx.core.content.FileProvider;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.EnvUtils;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageButton;

import ru.prinoto.stickman.editor2.BaseActivity;

@Deprecated
public class GifPlayerActivity2 extends BaseActivity {

    /**
     * Intent extra keys: callers put the share-only flag under share_only and the file path under
     * gif_path.
     */
    public static final String EXTRA_SHARE_ONLY = "share_only";
    public static final String EXTRA_PATH = "gif_path";
    private boolean mShareOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag defaults to false, so an intent without it opens the player.
        mShareOnly = getIntent().getBooleanExtra(EXTRA_SHARE_ONLY, false);
        String path = getIntent().getStringExtra(EXTRA_PATH);

        // isEmpty covers both a missing extra, which is null, and an empty string; either way
        // nothing is shown.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }

        if (mShareOnly) {
            File file = new File(path);
            share(file);
            // finish runs right after the share intent is started, so in share-only mode no layout
            // is ever set.
            finish();
        } else {
            setContentView(R.layout.gif_player2);
            GifImageButton gifImageButton = (GifImageButton) findViewById(R.id.gif_viewer2);
            try {
                // Any exception while decoding, such as an unreadable or non-GIF file, lands in
                // the catch and closes the screen, so the code below always has a drawable.
                GifDrawable gifDrawable = new GifDrawable(path);
                gifImageButton.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();;
                finish();
                return;
            }

            final MediaController mediaController = new MediaController(this);
            // The cast holds because the drawable set just above is a GifDrawable, which
            // implements MediaPlayerControl, so the controller's play, pause and seek act on the
            // animation.
            mediaController.setMediaPlayer((GifDrawable) gifImageButton.getDrawable());
            mediaController.setAnchorView(gifImageButton);

            gifImageButton.setOnClickListener((v) -> {
                mediaController.show();
            });

            findViewById(R.id.gif_share).setOnClickListener((v) -> {
                share(new File(path));
            });
        }
    }

    private void share(File gif) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // getUriForFile turns the file into a content URI under this authority and throws
        // IllegalArgumentException if the file lies outside the paths configured for that
        // provider.
        Uri uri = FileProvider.getUriForFile(this, "com.lansatro.animation.fileprovider",
                gif);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/gif");
        EnvUtils.startActivitySafely(this, shareIntent);

    }
}

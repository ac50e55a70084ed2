/*
 * Test activity that shows the asset image 1.png and, on a button press, runs BgRemove.execute on
 * it on an io thread, then shows the returned bitmap on the main thread and logs how long it took.
 */
package ru.prinoto.stickman.editor2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lansatro.commons.utils.StaticContextHolder;
import com.lansatro.fingerpaint.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import ru.prinoto.stickman.editor2.vector.kurwa.samcut.BgRemove;

public class TestCut extends Activity {

    private Button button;
    private ImageView imageView;
    Bitmap sourceBg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testcut);

        imageView = findViewById(R.id.fullScreenImageView);
        button = findViewById(R.id.topRightButton);

        try {
            // A missing or unreadable asset is rethrown unchecked, which stops the activity at
            // startup.
            sourceBg = BitmapFactory.decodeStream(StaticContextHolder.mCtx.getAssets().open("1.png"));
            imageView.setImageBitmap(sourceBg);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        button.setOnClickListener((view -> {

            long time11 = System.currentTimeMillis();

            // The background removal runs off the main thread, and only the result is delivered
            // back to the UI thread to update the view; errors just print their stack trace.
            Single.fromCallable(() -> BgRemove.execute(sourceBg))
                .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(im -> {
                        imageView.setImageBitmap(im);
                        // Integer division reports whole seconds, truncated, so 2500 ms logs as 2.
                        Log.d("!!!!", "got images in "+(System.currentTimeMillis()-time11)/1000);
                    }, e -> {
                        e.printStackTrace();
                    });

        }));

    }
}

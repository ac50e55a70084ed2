/*
 * Activity that runs BgRemove.execute on a bitmap loaded through BitmapUtils.debugFrom each time
 * its button is pressed, and shows the returned bitmap in its ImageView. The call runs on the IO
 * scheduler and the result is delivered on the main thread. A BgRemove.CutServerException is
 * logged with its msg field, and any other error prints its stack trace.
 */
package ru.prinoto.stickman.editor2.crop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatro.commons.utils.BitmapUtils;
import com.lansatro.fingerpaint.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.prinoto.stickman.editor2.vector.kurwa.samcut.BgRemove;

public class TestCrop extends AppCompatActivity {

    private static final String TAG = "testcrop";
    private Button button;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testcrop);
        imageView = (ImageView) findViewById(R.id.testcrop_img);
        button = (Button) findViewById(R.id.testcrop_btn);
        // Loaded once in onCreate, and the same bitmap is reused on every click.
        Bitmap bm = BitmapUtils.debugFrom("1741691496746638.jpg");
        button.setOnClickListener(v -> {
            Single
                .fromCallable(() -> {
                    return BgRemove.execute(bm);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((resultBm) -> {
                    imageView.setImageBitmap(resultBm);
                }, e -> {
                    if (e instanceof BgRemove.CutServerException) {
                        Log.e(TAG, "onCreate: " + ((BgRemove.CutServerException) e).msg);
                    } else {
                        e.printStackTrace();
                    }
                });
        });
    }
}

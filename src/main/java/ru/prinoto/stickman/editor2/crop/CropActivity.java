/*
 * Hosts a two-step crop flow driven by one apply button. In the first step, the crop fragment's
 * results are collected into a list and a setup fragment is swapped in, where border width and
 * colour are chosen. Pressing apply again asks the setup fragment for a result intent, returns it
 * with RESULT_OK and finishes. Both fragments receive the argument bundle that launchIntent packs
 * into the starting intent. A palette fragment stays shown throughout, and its colour-picker
 * requests arrive over the event bus while the activity is started.
 */
package ru.prinoto.stickman.editor2.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lansatro.commons.utils.UIUtils;
import com.lansatro.fingerpaint.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.prinoto.stickman.editor2.BaseActivity;
import ru.prinoto.stickman.editor2.holocolorpicker.PaletteFragment;
import ru.prinoto.stickman.editor2.holocolorpicker.PickerFragment;

public class CropActivity  extends BaseActivity {

    private CropSetupFragment mSetupFragment;

    private RectangleCropFragment mCropFragment;

    private PaletteFragment mPaletteFragment;

    private PickerFragment mPickerFragment;

    /**
     * Starts in CROP. setupCrop moves it to SETUP, and no code moves it back.
     */
    private State mState = State.CROP;

    private enum State {
        CROP, SETUP
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vector_crop2);

        // The same button drives both steps; mState picks which one runs.
        findViewById(R.id.vector_apply).setOnClickListener(view -> {
            if (mState == State.CROP) {
                List<Uri> urisToCrop = new LinkedList<>();
                // All crop results are gathered into one list before setupCrop runs. If cropping
                // fails, the error is only printed and the state stays CROP, so apply can be
                // pressed again.
                mCropFragment.onCropRequested()
                        .collectInto(new LinkedList<CropResult>(), List::add)
                        .subscribe(this::setupCrop, Throwable::printStackTrace);
            } else if (mState == State.SETUP) {
                returnResult();
            }
        });

        // This is the bundle built by launchIntent; both fragments read it as their arguments.
        Bundle bundle = getIntent().getBundleExtra("edge_bundle");
        mCropFragment = new RectangleCropFragment();
        mCropFragment.setArguments(bundle);

        mSetupFragment = new CropSetupFragment();
        mSetupFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.crop_fragment_container, mCropFragment)
                .commitAllowingStateLoss();

        mPaletteFragment = new PaletteFragment();
        mPaletteFragment.setCurrentColor(Color.RED);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.color_frag, mPaletteFragment)
                .commitAllowingStateLoss();
    }

    private void setupCrop(List<CropResult> result) {
        // The state changes first, so the next apply press returns the result instead of cropping
        // again.
        mState = State.SETUP;

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.crop_fragment_container, mSetupFragment)
                .commitAllowingStateLoss();

        View colorView = findViewById(R.id.crop_fragment_color_panel);
        colorView.setVisibility(View.VISIBLE);

        // Fragment transactions commit asynchronously, so the results stored here are normally in
        // place when the setup fragment's onViewCreated reads them.
        mSetupFragment.setup(result);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to start and stop, so colour-picker requests are handled only while
        // the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void returnResult() {
        // The result intent is built on an IO thread, while setting the result and finishing
        // happen on the main thread. An error goes to the generic error handler, and the activity
        // stays open.
        mSetupFragment.returnData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultIntent -> {
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }, UIUtils::unknownError);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PaletteFragment.ShowColorPickerEvent e) {
        // The picker fragment is created once and reused for every later request.
        if (mPickerFragment == null) {
            mPickerFragment = new PickerFragment();
        }
        mPickerFragment.show(getSupportFragmentManager(), "color_picker");
    }

    /**
     * Packs crop arguments into a bundle stored under "edge_bundle". Exactly one URI goes under
     * "pic_uri"; any other count, including zero, goes under "pic_uri_multi". For example, two
     * URIs give a two-element string array. The target directory is added only when it is
     * non-empty.
     */
    public static Intent launchIntent(Context ctx, List<Uri> urisToCrop, float edgeLength,
                                      String optTargetDir, int bonePicId, float returnScale) {
        Intent intent = new Intent();
        // Targets this activity by class name within the caller's own package.
        intent.setClassName(ctx.getPackageName(), CropActivity.class.getName());

        Bundle args = new Bundle();
        if (urisToCrop.size() == 1) {
            args.putString("pic_uri", urisToCrop.get(0).toString());
        } else {
            String[] strs = new String[urisToCrop.size()];
            for (int i = 0; i < urisToCrop.size(); i++) {
                strs[i] = urisToCrop.get(i).toString();
            }
            args.putStringArray("pic_uri_multi", strs);
        }

        args.putFloat("edge_length", edgeLength);
        args.putInt("edge_id", bonePicId);
        args.putFloat("return_scale", returnScale);
        if (!TextUtils.isEmpty(optTargetDir)) {
            args.putString("target_bg_dir", optTargetDir);
        }
        intent.putExtra("edge_bundle", args);

        return intent;
    }
}

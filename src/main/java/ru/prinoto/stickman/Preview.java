/*
 * Base for deprecated preview screens: it takes the shared SceneManager before onCreate runs,
 * initializes ScrProps, and finishes the activity when there is no current scene. Subclasses pass
 * the preview widget a Handler and a scene to render.
 */
package ru.prinoto.stickman;

import android.os.Bundle;
import android.os.Handler;

import com.lansatro.animation.R;
import com.lansatro.commons.utils.ScrProps;

import roboguice.inject.InjectView;

import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.widgets.PreviewWidget;

@Deprecated
public abstract class Preview extends BaseRoboActivity {

    @InjectView(R.id.scene_preview)
    protected PreviewWidget mPreviewWidget;

    protected SceneManager mSceneManager;


    {
        mSceneManager = SceneManager.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrProps.initialize(getApplicationContext());

        // nothing to preview without a current scene
        Scene currentScene = mSceneManager.getCurrentScene();
        if (currentScene == null) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // don't save
    }

    public void setHandler(Handler hnd) {
        mPreviewWidget.setHandler(hnd);
    }

    /**
     * The range covers every frame: a 5-frame scene is prepared from index 0 to 4.
     */
    public Scene preparePreview(Scene scene) {
        return mPreviewWidget.preparePreview(scene, 0, scene.getFramesNumber() - 1);
    }


}

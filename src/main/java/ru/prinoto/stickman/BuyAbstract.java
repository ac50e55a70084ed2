/*
 * Base purchase screen that shows either a scene offer or an editor offer, chosen by the
 * BUY_EDITOR_EXTRA boolean, alongside an "all" offer. Each offer's text is localized HTML read
 * from assets. Click handling is left to subclasses, since onClick is not defined here.
 */
package ru.prinoto.stickman;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lansatro.animation.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

import ru.prinoto.stickman.units.Scene;
import ru.prinoto.stickman.utils.FileUtils;

public abstract class BuyAbstract extends RoboActivity implements View.OnClickListener {

    public static final String BUY_EDITOR_EXTRA = "buy_editor";
    
    protected Scene mCurrentScene;

    protected boolean mBuyEditorFlag;
    
    protected String mSceneName;

    @InjectView(R.id.buy_text)
    protected TextView mPromoText;
    
    @InjectView(R.id.buy_all_text)
    protected TextView mPromoTextAll;
    
    @InjectView(R.id.buy_editor_text)
    protected TextView mPromoTextEditor;

    @InjectView(R.id.buy_unlock)
    protected Button mBuy;
    
    @InjectView(R.id.buy_unlock_all)
    protected Button mBuyAll;

    @InjectView(R.id.buy_editor)
    protected Button mBuyEditor;

    @InjectView(R.id.buy_scene_lay)
    protected LinearLayout mSceneLay;

    @InjectView(R.id.buy_editor_lay)
    protected LinearLayout mEditorLay;

    @InjectView(R.id.buy_all_lay)
    protected LinearLayout mAllLay;

    @Inject
    protected SceneManager mSceneManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.buy);

        // In scene mode the scene name comes from the "scene" extra and the editor block is
        // hidden. In editor mode the scene block is hidden, and mSceneName stays null.
        mBuyEditorFlag = getIntent().getBooleanExtra(BUY_EDITOR_EXTRA, false);
        
        if (!mBuyEditorFlag) {
            mSceneName = getIntent().getStringExtra("scene");
            mEditorLay.setVisibility(View.GONE);
        } else {
            mSceneLay.setVisibility(View.GONE);
        }

        mCurrentScene = mSceneManager.getCurrentScene();

        mBuy.setOnClickListener(this);
        mBuyAll.setOnClickListener(this);
        mBuyEditor.setOnClickListener(this);
        
        // Later calls that target the same label overwrite earlier text. So in scene mode
        // mPromoText ends up with the text from the named scene's folder.
        setupPromoText("scenes/newstickman", "adv_", mPromoText);
        setupPromoText("editor", "advall_", mPromoTextAll);
        setupPromoText("editor", "adv_", mPromoTextEditor);
        
        if (mBuyEditorFlag) {
            setupPromoText("editor", "adv_", mPromoTextEditor);
        } else {
            setupPromoText("scenes/" + mSceneName, "adv_", mPromoText);
        }
        
        Locale locale = getResources().getConfiguration().locale;
        setupPromoText("editor", "advall_", mPromoTextAll);
    }
    
    /**
     * Looks for prefix + language + ".txt" in the asset folder and falls back to the "en" file.
     * For example, dir "editor", prefix "adv_" and language "de" tries adv_de.txt, then
     * adv_en.txt. If neither exists, or listing the folder fails, the label is left untouched.
     */
    private void setupPromoText(String dir, String prefix, TextView label) {
        Locale loc = getResources().getConfiguration().locale;
        String lang = loc.getLanguage();
        String adv = null;
        try {
            List<String> files = Arrays.asList(getAssets().list(dir));
            if (files.contains(prefix + lang + ".txt")) {
                adv = prefix + lang + ".txt";
            } else if (files.contains(prefix + "en" + ".txt")) {
                adv = prefix + "en" + ".txt";
            }
            if (adv == null) {
                return;
            }
           
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }
        String promo = FileUtils.getStringFromAssets(getAssets(), dir + "/" + adv);

        // A null read clears the label instead of keeping older text.
        if (promo != null) {
            label.setText(Html.fromHtml(promo));
        } else {
            label.setText("");
        }
        
    }
}

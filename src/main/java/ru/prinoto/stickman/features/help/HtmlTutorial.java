/*
 * Shows one tutorial HTML page in a full-window WebView. An intent extra chooses the page and the
 * default locale picks "ru" or "en", and the page is served from the app's assets through
 * WebViewAssetLoader under a virtual https host.
 */
package ru.prinoto.stickman.features.help;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.webkit.WebViewAssetLoader;

import com.google.inject.internal.Preconditions;
import com.lansatro.commons.utils.UIUtils;

import java.util.Locale;

public class HtmlTutorial extends Activity {

    /**
     * Intent extra key. Its string value becomes the tutorial folder in the asset path, and
     * onCreate requires it.
     */
    public final static String TUT_EXTRA = "tut_extra";

    private String LANG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UIUtils.basicWindowSetup(this);

        String lang = Locale.getDefault().getLanguage();
        // Only a Russian default language gives "ru"; every other language falls back to "en", so
        // each tutorial folder needs both subfolders.
        if ("ru".equalsIgnoreCase(lang.toLowerCase())) {
            LANG = "ru";
        } else {
            LANG = "en";
        }

        String instr = getIntent().getStringExtra(TUT_EXTRA);
        // Throws when the extra is missing, before any WebView is created.
        Preconditions.checkNotNull(instr);

        WebView webView = new WebView(this);
        setContentView(webView);

        // tutorial pages are served from the app's assets through a virtual https host
        final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this))
                .addPathHandler("/res/", new WebViewAssetLoader.ResourcesPathHandler(this))
                .build();
        webView.setWebViewClient(new LocalContentWebViewClient(assetLoader));
        // For example, instr "fluid" with a Russian locale loads
        // .../assets/tutorials/fluid/ru/tutorial.html, which the "/assets/" handler resolves to
        // the asset tutorials/fluid/ru/tutorial.html.
        webView.loadUrl(String.format("https://appassets.androidplatform.net/assets/tutorials/%s/%s/tutorial.html", instr, LANG));
    }

}

/*
 * A WebViewClient that hands every request interception to a WebViewAssetLoader kept for its whole
 * lifetime.
 */
package ru.prinoto.stickman.features.help;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebViewAssetLoader;

/**
 * Answers the WebView's requests for the virtual asset host from the app's own assets and
 * resources through the given WebViewAssetLoader; any other URL goes to the network as usual.
 */
public class LocalContentWebViewClient extends WebViewClient {

    private final WebViewAssetLoader mAssetLoader;

    public LocalContentWebViewClient(WebViewAssetLoader assetLoader) {
        mAssetLoader = assetLoader;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The loader returns null for URLs it does not serve, and a null response tells the
        // WebView to load the request itself.
        return mAssetLoader.shouldInterceptRequest(request.getUrl());
    }
}

/*
 * Shows an empty WebView as the whole activity screen; onCreate loads nothing into it.
 */
package ru.prinoto.stickman;

import android.os.Bundle;
import android.webkit.WebView;

import ru.prinoto.stickman.editor2.BaseActivity;

public class Help extends BaseActivity {

    private WebView mView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mView = new WebView(this);
        setContentView(mView);

    }
}

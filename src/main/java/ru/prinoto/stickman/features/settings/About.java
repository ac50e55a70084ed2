/*
 * Shows the about screen: the text comes from the about.html asset, formatted with the version
 * name and code and rendered as HTML with clickable links. Buttons open a video, show the device
 * ID in a dialog that can copy it, and send logs. getStringFromAssets joins asset lines with no
 * separator. getStringFromFile and convertStreamToString read a file path as UTF-8, keep a newline
 * after each line, and return an empty string on any error.
 */
package ru.prinoto.stickman.features.settings;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lansatro.animation2.databinding.AboutBinding;
import com.lansatro.commons.R;
import com.lansatro.commons.utils.EnvUtils;
import com.lansatro.commons.utils.UIUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ru.prinoto.stickman.StickmanApp;
import ru.prinoto.stickman.editor2.BaseActivity;

public class About extends BaseActivity {

    public ImageButton mVideoThumb;
    public TextView mDescr;
    public Button mDeviceId;
    public Button mSendLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.basicWindowSetup(this);

        AboutBinding binding = AboutBinding.inflate(getLayoutInflater());
        // The fields are read from the binding after setContentView, so the listeners below attach
        // to the views that are on screen.
        setContentView(binding.getRoot());
        mVideoThumb = binding.videoThumb;
        mDescr = binding.aboutDescr;
        mDeviceId = binding.deviceId;
        mSendLogs = binding.sendLogs;

        mVideoThumb.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://www.youtube.com/watch?v=Fw3XR5GnooI"));
            startActivity(i);
        });

        String aboutText = getStringFromAssets(getAssets(), "about.html");
        // The asset is used as a format string: the first placeholder takes the version name and
        // the second the version code, so a literal percent sign in the HTML must be written as %%
        // or String.format throws.
        String versionSuffix = String.format(aboutText, EnvUtils.getVersionName(), EnvUtils.getVersionCode());
        mDescr.setText(Html.fromHtml(versionSuffix));
        mDescr.setMovementMethod(LinkMovementMethod.getInstance());

        mDeviceId.setOnClickListener(v -> {
            // When the shared ID equals the marker <unknown>, the tap does nothing and no dialog
            // appears.
            if ("<unknown>".equals(StickmanApp.sAndroidId)) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // The ID is shown in a large text view built in code, and the copy button reads its
            // text back from that same view.
            TextView textView = new TextView(this);
            textView.setTextSize(30);
            textView.setText(StickmanApp.sAndroidId);

            builder.setTitle("Device ID");
            builder.setView(textView);
            // Copy puts the displayed text on the clipboard as plain text labelled id; the
            // positive button also closes the dialog.
            builder.setPositiveButton(R.string.copy, (dialog, which) -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("id", textView.getText());
                clipboard.setPrimaryClip(clip);
            });
            builder.create().show();
        });

        mSendLogs.setOnClickListener(v -> {
        });
    }

    /**
     * Returns the whole file with a newline after every line, or an empty string if opening or
     * reading throws; try-with-resources closes the stream.
     */
    private static String getStringFromFile(String filePath) {
        String ret = "";
        try {
            try (InputStream inputStream = new FileInputStream(filePath)) {
                ret = convertStreamToString(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private static String convertStreamToString(InputStream is) throws Exception {
        // Decodes as UTF-8 and adds a newline after each line, so content without a final newline
        // gains one; the reader is closed here and try-with-resources then closes the stream
        // again.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    private static String getStringFromAssets(AssetManager am, String filePath) {
        StringBuilder buf = new StringBuilder();
        // Lines are joined with no separator, so a line break between two words makes them touch;
        // on IOException the text read so far is returned, which is empty if the asset could not
        // be opened.
        try (InputStream json = am.open(filePath)) {
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json));
            String str;

            while ((str=in.readLine()) != null) {
                buf.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }
}

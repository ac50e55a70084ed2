/*
 * Inflates a tutorial menu into this FrameLayout and wires its buttons. Two buttons start
 * HtmlTutorial with a "tut_extra" value naming the tutorial to show. A third would start
 * MainEditor with a first-launch flag but is hidden. showDialog wraps a new instance in an
 * AlertDialog.
 */
package ru.prinoto.stickman.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lansatro.animation2.R;

import java.util.Locale;

import ru.prinoto.stickman.features.editor.MainEditor;
import ru.prinoto.stickman.features.help.HtmlTutorial;

public class Tutorials extends FrameLayout {
    public Tutorials(Context context) {
        super(context);
        init(context);
    }

    public Tutorials(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.tutorials, this);

        final String language = Locale.getDefault().getLanguage().toLowerCase();

        findViewById(R.id.do_watch_tut_1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HtmlTutorial.class);
                intent.putExtra("tut_extra", "editor");
                context.startActivity(intent);
            }
        });

        findViewById(R.id.do_watch_tut_2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HtmlTutorial.class);
                intent.putExtra("tut_extra", "multiframed");
                context.startActivity(intent);
            }
        });

        ((Button)findViewById(R.id.do_watch_tut_0)).setOnClickListener(view -> {
            try {
                Intent intent = new Intent(getContext(), MainEditor.class);
                intent.putExtra("first_launch", true);
                getContext().startActivity(intent);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        });

        ((Button)findViewById(R.id.do_watch_tut_0)).setVisibility(View.GONE);
    }

    public static void showDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Each call builds a fresh view, so the layout and listeners are set up again for every
        // dialog; the dialog adds no buttons of its own.
        Tutorials tuts = new Tutorials(activity);
        builder.setTitle(R.string.tutorials);
        builder.setView(tuts);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

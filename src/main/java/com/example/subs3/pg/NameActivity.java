/*
 * Wires the pg layout to a NameViewModel: each button press calls next, and the observer copies
 * every new shownName value into the text view. Because the view model outlives configuration
 * changes, the counter keeps its value when the activity is recreated.
 */
package com.example.subs3.pg;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.example.subs3.R;

/**
 * Shows the value of shownName in a TextView and advances the counter on each button press.
 */
public class NameActivity extends AppCompatActivity {
    private NameViewModel model;
    Button btn;
    TextView tw;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pg);
        btn = (Button) findViewById(R.id.button2);
        tw = (TextView) findViewById(R.id.textView);
        // The provider hands back the activity's existing NameViewModel when one is already stored
        // and creates it only the first time.
        model =
                ViewModelProviders.of(this).get(NameViewModel.class);

        final Observer<String> nameObserver = new Observer<String>() {
            @Override
            public void onChanged(@Nullable final String newName) {
                // Update the UI, in this case, a TextView.
                tw.setText(newName);
            }
        };

        // With the activity as owner, values arrive only while it is started and the observer is
        // removed on destroy; until something observes shownName, its switchMap function is not
        // run.
        model.shownName.observe(this, nameObserver);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                model.next();
            }
        });
    }
}

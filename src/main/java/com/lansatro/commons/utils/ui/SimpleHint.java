/*
 * Compound view that inflates a layout holding an image and a text, fills them from the hintImage
 * and hintText XML attributes when these are given, and hides itself when tapped.
 */
package com.lansatro.commons.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lansatro.commons.R;

public class SimpleHint extends ConstraintLayout {


    private ImageView mHintImage;
    private TextView mHintText;

    public SimpleHint(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public SimpleHint(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SimpleHint(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Inflate the layout
        LayoutInflater.from(context).inflate(R.layout.simple_hint, this, true);
        // Inflating with attachToRoot true makes the layout's views children of this view, so they
        // can be found by id here.
        mHintImage = findViewById(R.id.hint_image);
        mHintText = findViewById(R.id.hint_text);

        // Instances created in code pass null attributes and skip this block, keeping the layout's
        // own image and text.
        if (attrs != null) {
            // Get the attributes from the XML file
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleHint);
            int imageResource = typedArray.getResourceId(R.styleable.SimpleHint_hintImage, 0);
            // Zero means the attribute was not set, so the layout's default image is left in
            // place.
            if (imageResource != 0) {
                mHintImage.setImageResource(imageResource);
            }
            int textResource = typedArray.getResourceId(R.styleable.SimpleHint_hintText, 0);
            if (textResource != 0) {
                mHintText.setText(textResource);
            }
            // The TypedArray is handed back to the system once both values are read.
            typedArray.recycle();
        }

        this.setOnClickListener(v -> {
            this.setVisibility(View.GONE);
        });
    }
}

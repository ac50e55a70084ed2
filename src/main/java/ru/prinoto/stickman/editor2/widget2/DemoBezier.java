/*
 * Help panel that inflates the demo_bezier layout into itself, styles its explanation text and
 * confirm button, and plays an animated demonstration loaded from an XML drawable. The confirm
 * button is exposed through mOkay.
 */
package ru.prinoto.stickman.editor2.widget2;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatro.commons.utils.Fonts;
import com.lansatro.fingerpaint.R;

import ru.prinoto.stickman.editor2.utils.Constants;

public class DemoBezier extends RelativeLayout {

    public Button mOkay;

    public DemoBezier(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Passing this with attach set to true makes the inflated views children of this layout,
        // so the findViewById calls below find them.
        inflater.inflate(R.layout.demo_bezier, this, true);

        mOkay = (Button) findViewById(R.id.got_it);
        ImageView demo2 = (ImageView) findViewById(R.id.demo_show);
        TextView explain = (TextView)findViewById(R.id.explain);

        explain.setTypeface(Fonts.getTypeface(1));

        mOkay.setBackgroundColor(Constants.CROP_BEZIER_COLOR);

        try {
            // If the drawable cannot be parsed or is not an AnimationDrawable, the exception is
            // caught, a stack trace is printed, and the image view keeps whatever the layout gave
            // it.
            AnimationDrawable bezier = (AnimationDrawable) Drawable.createFromXml(
                    getResources(), getResources().getXml(R.drawable.demo_bez));
            demo2.setImageDrawable(bezier);
            bezier.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * A Button that sets its own font, white upper-cased upgrade text and size in code, so a layout
 * can declare it without extra attributes.
 */
package ru.prinoto.stickman.editor2.skeleton;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lansatro.commons.utils.Fonts;

public class OfferPurchaseWidget extends Button {

	public OfferPurchaseWidget (Context context, AttributeSet attrs) {
		super (context, attrs);

		setTypeface(Fonts.getTypeface(1), Typeface.NORMAL);
		// Upper-casing runs before HTML parsing, so the tags become BIG and B, which still parse
		// because HTML tag names are case-insensitive.
		setText(Html.fromHtml ("Upgrade to <big><b>PRO</b></big> version to get unlimited number of slots".toUpperCase()));
		setTextColor(Color.parseColor("#ffffff"));
		setTextSize (13);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();

			}
		});
	}
}

package com.zallatia.android.util;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The salutation spinner's adapter: one row per salutation text, shown with the item layout and,
 * when the spinner opens, with the drop-down layout.
 */
public class GenderAdapter extends ArrayAdapter<String> {

	public GenderAdapter(Context context, int itemLayout, int dropDownLayout, String[] genders) {
		super(context, itemLayout, genders);
		setDropDownViewResource(dropDownLayout);
	}

}

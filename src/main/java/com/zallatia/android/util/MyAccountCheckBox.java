package com.zallatia.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The profile's social toggle. Besides the plain setChecked, its state can be changed without
 * calling the change listener, for the changes the screen makes itself.
 */
public class MyAccountCheckBox extends CheckBox {

	private OnCheckedChangeListener listener;

	public MyAccountCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/**
	 * With notify false the listener is detached for this one change.
	 */
	public void setChecked(boolean checked, boolean notify) {
		super.setOnCheckedChangeListener(notify ? listener : null);
		setChecked(checked);
		super.setOnCheckedChangeListener(listener);
	}

}

/*
 * Extends the support DialogFragment to track whether its dialog is visible and to notify an
 * optional listener when it goes away. Both onDismiss and onCancel clear dialogVisible, but only
 * onDismiss calls the listener. Callers set the flag to true themselves through setDialogVisible.
 */
package com.valravio.step.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zallatia.android.interfaces.IDialogDismissed;

public class SafeDialogFragment extends DialogFragment{

	@Override
	public void onActivityCreated(Bundle arg0) {
		try{
			super.onActivityCreated(arg0);
		}
		catch(NullPointerException e){
			
		}
	}
	
	boolean dialogVisible;
	private IDialogDismissed dismissedListener;

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		dialogVisible = false;
		// With no listener set, a dismissal only clears the flag.
		if (dismissedListener != null) {
			dismissedListener.dismissed();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel is followed by onDismiss, which tells the listener once.
		super.onCancel(dialog);
		dialogVisible = false;
	}

	public boolean isDialogVisible() {
		return dialogVisible;
	}


	public void setDialogVisible(boolean dialogVisible) {
		this.dialogVisible = dialogVisible;
	}

	public IDialogDismissed getDismissedListener() {
		return dismissedListener;
	}

	public void setDismissedListener(IDialogDismissed dismissedListener) {
		this.dismissedListener = dismissedListener;
	}
}

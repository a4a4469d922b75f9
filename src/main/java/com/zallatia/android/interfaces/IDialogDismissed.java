/*
 * Callback fired after a dialog has been dismissed.
 */
package com.zallatia.android.interfaces;

public interface IDialogDismissed {
  public void dismissed();
}

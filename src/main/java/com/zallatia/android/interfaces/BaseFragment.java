/*
 * Fragment base that gives subclasses the shared MainActivity instance through its static field.
 */
package com.zallatia.android.interfaces;

import android.support.v4.app.Fragment;

import com.valravio.step.MainActivity;

/**
 * base fragment
 */
public abstract class BaseFragment extends Fragment {

  protected MainActivity getMainActivity() {
    return MainActivity.instance;
  }

}

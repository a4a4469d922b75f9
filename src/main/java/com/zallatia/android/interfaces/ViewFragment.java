/*
 * Base fragment for screens that run a BaseAsyncTask. onCreateView inflates the layout from
 * getViewId, registers the screen with navigation and analytics, and themes the title, subtitle,
 * background and footer by the session tier. While a request runs, showDialog shows either a
 * ProgressDialog or a loading panel instead of the content. The task's onPostExecute calls back
 * here, which hides the indicator and routes the response to onPostExecuteSuccess or to
 * onPostExecuteError and showError. The enter animation and the request share the task field and
 * the animationFinished flag to decide when the screen is ready.
 */
package com.zallatia.android.interfaces;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.Util;
import com.zallatia.mobile.json.response.BaseResponse;
import com.zallatia.mobile.json.response.Error;
import com.valravio.step.MainActivity;
import com.valravio.step.R;
import com.valravio.step.helpers.Analytics;
import com.valravio.step.helpers.Navigation;

/**
 * @param <X> Entrada
 * @param <Y> Progresso
 * @param <Z> Retorno
 */
public abstract class ViewFragment<X, Y, Z extends BaseResponse> extends Fragment implements IViewFragment<X, Y, Z> {

  /**
   * Cleared in onPostExecute. A null value means no request is pending, which onAnimationEnd
   * checks.
   */
  protected BaseAsyncTask<X, Y, Z> task;
  /**
   * Chooses the indicator: true uses a modal ProgressDialog, and false swaps loadingPanel and
   * contentPanel.
   */
  protected boolean useDialog;
  protected ProgressDialog dialog;
  protected View view;
  protected View loadingPanel;
  protected View contentPanel;
  /**
   * Set when the enter animation ends: at once if no task is pending, and in any case 100 ms later
   * through onAnimationFinished.
   */
  private boolean animationFinished = false;
  private boolean reloaded = false;
  /**
   * Limits analytics to one screen view per instance, even when onCreateView runs again after the
   * fragment returns from the back stack.
   */
  private boolean sentScreenView = false;
  /**
   * Set by showKeyboard; hideKeyboard uses its window token once and then clears it.
   */
  private View focusedView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(getViewId(), container, false);

    loadingPanel = view.findViewById(R.id.loadingPanel);
    contentPanel = view.findViewById(R.id.contentPanel);
    if (contentPanel != null) {
      // Tapping the empty content area dismisses the keyboard.
      contentPanel.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          hideKeyboard();
        }
      });
    }
    if (nav().canGoBack()) {
      nav().allowBack();
    } else {
      nav().resetResources();
    }

    // Only tiers SM, SS and SG replace the layout background. Other tiers, no session, or a
    // subclass returning false from backgroundChangesPerTierLevel keep the background from the
    // XML.
    if (RunInfo.instance().isSessionActive() && backgroundChangesPerTierLevel()) {
      String tierLevel = RunInfo.instance().getMyAccount().getTierLevel();
      if ("SM".equals(tierLevel)) {
        view.setBackgroundResource(R.drawable.background_sm);
      } else if ("SS".equals(tierLevel)) {
        view.setBackgroundResource(R.drawable.background_ss);
      } else if ("SG".equals(tierLevel)) {
        view.setBackgroundResource(R.drawable.background_sg);
      }
    }
    if (!sentScreenView) {
      analytics().sendScreenView(getScreenName());
      sentScreenView = true;
    }
    nav().setFragmentClass(getFragmentClass(), getMenuItemId());

    setTheme(R.id.footer);
    return view;
  }

  /**
   * Colors the title and subtitle by tier. For SG, SS and SM it also sets the footer drawable and
   * height: 45dp for SM and 30dp for the other two. With no active session or another tier, the
   * text turns red_3 and footer stays -1, so the footer view keeps its layout. footerWelcome has
   * its background repeat fixed in every case.
   */
  protected void setTheme(int footerId) {
    TextView title = (TextView) view.findViewById(R.id.title);
    TextView subtitle = (TextView) view.findViewById(R.id.subtitle);

    int color = -1;
    int topColor = -1;
    int footer = -1;

    int header = R.dimen._30dp;
    
    if (RunInfo.instance().isSessionActive() && "SG".equals(RunInfo.instance().getMyAccount().getTierLevel())) {
      topColor = getResources().getColor(R.color.profile_up_text);
      color = getResources().getColor(R.color.profile_up_text);
      header = R.dimen._30dp;
      footer = R.drawable.footer_sg;
    } else if (RunInfo.instance().isSessionActive() && "SS".equals(RunInfo.instance().getMyAccount().getTierLevel())) {
      topColor = getResources().getColor(R.color.profile_more_text);
      color = getResources().getColor(R.color.profile_more_text);
      header = R.dimen._30dp;
      footer = R.drawable.footer_ss;
    } else if (RunInfo.instance().isSessionActive() && "SM".equals(RunInfo.instance().getMyAccount().getTierLevel())) {
      topColor = getResources().getColor(R.color.profile_one_text);
      color = getResources().getColor(R.color.profile_one_text);
      header = R.dimen._45dp;
      footer = R.drawable.footer_sm;
    } else {
      topColor = getResources().getColor(R.color.red_3);
      color = getResources().getColor(R.color.red_3);
    }

    if (title != null) {
      title.setTextColor(topColor);
    }
    if (subtitle != null) {
      subtitle.setTextColor(color);
    }
    if (footer > -1) {
      View footerView = view.findViewById(footerId);
      if (footerView != null) {
        footerView.setBackgroundResource(footer);
        footerView.getLayoutParams().height = getResources().getDimensionPixelSize(header);
        Util.fixBackgroundRepeat(view, footerId);
      }   
    }
    Util.fixBackgroundRepeat(view, R.id.footerWelcome);
  }

  protected boolean backgroundChangesPerTierLevel() {
    return true;
  }

  public void onResume() {
    super.onResume();
    // reloaded is never reset, so only the first resume scrolls to the top and later returns keep
    // the scroll position.
    if (!reloaded) {
      nav().scrollToTop();
      reloaded = true;
    }
  }

  @Override
  public void onPostExecute(Z response) {
    // Cleared first, so a later onAnimationEnd sees no pending task and marks the animation
    // finished at once.
    this.task = null;
    dimissDialog();

    // Requires a non-null StatusResponse; handleErrors and handleException in BaseAsyncTask always
    // set one.
    if (response.getStatusResponse().isSuccess()) {
      onPostExecuteSuccess(response);
    } else {
      // A subclass returns true from onPostExecuteError to suppress the default error dialog.
      boolean handledError = onPostExecuteError(response);
      if (!handledError) {
        showError(response);
      }
    }

    // On response, check if animation was already finished
    if (animationFinished) {
      // Repeats the true value through the public setter, so overrides can react when the response
      // arrives after the animation has ended.
      setAnimationFinished(true);
    }
  }

  /**
   * Returning false keeps the ProgressDialog open after the response, and the subclass must then
   * dismiss it; the loading panel is not affected.
   */
  protected boolean dismissDialogImmediatlyAfterResponse() {
    return true;
  }


  public void onPostExecuteSuccess(Z response) {
    // empty for optional overriding
  }

  public void setAnimationFinished(boolean animationFinished) {
    this.animationFinished = animationFinished;
  }

  public boolean onPostExecuteError(Z response) {
    return false;
  }

  protected void showError(Z response) {
    if (showErrorsInDialogs()) {
      showErrorInDialog(response);
    }
  }

  protected void showErrorInDialog(Z response) {
    // Reads only the first Error, so the array must not be empty. A response built by
    // handleException carries no title, so the dialog title is null in that case.
    Error error = response.getStatusResponse().getError()[0];
    String title = error.getErrorTitle();
    String message = error.getErrorMessage();
    Util.showOkDialog(getMainActivity(), title, message);
  }


  protected void showDialog() {
    if (getView() != null) {
      hideKeyboard();
    }
    if (useDialog) {
      String message = getString(R.string.loading_message);
      dialog = Util.showLoadingDialog(getMainActivity(), task, "", message);
    } else {
      // contentPanel must exist whenever loadingPanel does.
      if (loadingPanel != null) {
        loadingPanel.setVisibility(View.VISIBLE);
        contentPanel.setVisibility(View.GONE);
      }
    }
  }

  private void dimissDialog() {
    if (useDialog) {
      if (dialog != null && dialog.isShowing() && dismissDialogImmediatlyAfterResponse()) {
        dialog.dismiss();
      }
    } else {
      if (loadingPanel != null) {
        loadingPanel.setVisibility(View.GONE);
        // When immediatlyShowContent returns false the content stays hidden, and the subclass must
        // make it visible.
        if (immediatlyShowContent()) {
          contentPanel.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  protected boolean immediatlyShowContent() {
    return true;
  }

  public boolean showErrorsInDialogs() {
    return true;
  }

  protected MainActivity getMainActivity() {
    return MainActivity.instance;
  }

  protected Navigation nav() {
    return MainActivity.instance.nav();
  }

  protected Analytics analytics() {
    return nav().analytics();
  }


  @Override
  public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
    Animation anim = null;
    // The custom handling applies only to enter transitions with a non-zero animation resource;
    // exits and zero ids use the default behavior.
    if (enter && nextAnim > 0) {
      anim = AnimationUtils.loadAnimation(getMainActivity(), nextAnim);
      if (anim != null) {
        anim.setAnimationListener(new Animation.AnimationListener() {

          @Override
          public void onAnimationStart(Animation animation) {
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // The Handler binds to the looper of the thread delivering animation callbacks, so
            // onAnimationFinished runs there 100 ms after the animation ends.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

              @Override
              public void run() {
                onAnimationFinished();
              }
            }, 100);
            // Hides the previous screen once this screen's enter animation has ended.
            if (nav().getPreviousFragmentView() != null) {
              nav().getPreviousFragmentView().setVisibility(View.INVISIBLE);
            }

            // if no async task running, finish animation
            if (task == null) {
              setAnimationFinished(true);
            }
          }
        });
      }
    } else {
      anim = super.onCreateAnimation(transit, enter, nextAnim);
    }

    return anim;
  }

  protected void onAnimationFinished() {
    this.animationFinished = true;
  }

  /**
   * Returns the runtime subclass, which onCreateView passes to Navigation together with the menu
   * item id.
   */
  public Class getFragmentClass() {
    return this.getClass();
  }


  /**
   * Does nothing before onCreateView has run. It prefers the token saved by showKeyboard and
   * clears it afterwards; otherwise it uses the root view's token.
   */
  public void hideKeyboard() {
    if (view != null) {
      if (focusedView != null) {
        Util.hideKeyboard(getMainActivity(), focusedView.getWindowToken());
        focusedView = null;
      } else {
        Util.hideKeyboard(getMainActivity(), view.getWindowToken());
      }
    }
  }
  
  public void showKeyboard(TextView input){
    // Stores the root view rather than input, so the next hideKeyboard uses the root's window
    // token.
    focusedView = view;
    Util.showKeyboard(getMainActivity(), input);
  }
}

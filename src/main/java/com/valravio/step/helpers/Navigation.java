/*
 * Runs the main activity's drawer, toolbar and content frame. Menu item ids are mapped to fragment
 * classes, and the chosen fragment replaces whatever is in the content frame. A list of fragment
 * class names is kept beside the fragment manager's back stack, and its size decides whether the
 * toolbar button goes back or opens the drawer. The constructor wires the drawer listener, social
 * buttons and toolbar, and picks the first screen from the session and the launching intent. The
 * session and the tier code from RunInfo choose the visible menu items and the logo, header, menu
 * and system bar resources.
 */
package com.valravio.step.helpers;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.Util;
import com.valravio.step.MainActivity;
import com.valravio.step.R;
import com.valravio.step.fragments.ContactsFragment;
import com.valravio.step.fragments.DebugSettingsFragment;
import com.valravio.step.fragments.LoginFacebookFragment;
import com.valravio.step.fragments.LoginFragment;
import com.valravio.step.fragments.MyAccountFragment;
import com.valravio.step.fragments.PartnersFragment;
import com.valravio.step.fragments.RecoverPinFragment;
import com.valravio.step.fragments.RegistrationFragment;
import com.valravio.step.fragments.RegistrationReviewFragment;
import com.valravio.step.fragments.SettingsFragment;
import com.valravio.step.fragments.StatementFragment;
import com.valravio.step.fragments.TermsFragment;
import com.valravio.step.fragments.TransferMilesFragment;
import com.valravio.step.fragments.TransferMilesReviewFragment;
import com.valravio.step.fragments.WelcomeFragment;
import com.valravio.step.fragments.achievements.ChallengeAcceptFragment;
import com.valravio.step.fragments.achievements.DetailFragment;
import com.valravio.step.fragments.achievements.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one activity's navigation state. It must be built from the activity's root drawer view
 * before any public method is called, because the toolbar and menu are only set up by the
 * constructor.
 */
public class Navigation {
    private MainActivity activity;
    private View view;
    private ImageView logo;
    private View toolbarBackground;
    private ImageView menuBackground;
    private ScrollView scrollView;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    /**
     * Class of the fragment last put in the content frame, or set through setFragmentClass.
     * selectDrawerItem compares its name with the requested class so that it does not recreate a
     * screen already on display.
     */
    private Class fragmentClass = null;
    /**
     * Fragment class names kept in step with the fragment manager. It is cleared and reseeded with
     * one name on each navigation that is not added to the back stack, so a size above one means
     * at least one screen was pushed since the last root.
     */
    private List<String> backstack = new ArrayList<>();
    /**
     * First child of the content frame, captured just before each replace. It stays null until the
     * first replace, or if the frame was empty at that time.
     */
    private View previousFragmentView = null;
    private Analytics analytics;
    private Menu menu;

    /**
     * The view is cast to DrawerLayout, so it must be the drawer root that holds nav_view, the
     * toolbar, the content frame and the social buttons.
     */
    public Navigation(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
        this.drawerLayout = (DrawerLayout) view;
        navigationView = ((NavigationView) view.findViewById(R.id.nav_view));
        analytics = new Analytics(activity);

        // The menu is created before setupNavigationView runs, because that method already shows
        // and checks menu items.
        menu = new Menu(this.view, this);

        // Child 0 of the NavigationView is taken to be its item list, and its layout params are
        // cast to FrameLayout params so the _75dp bottom margin can be set.
        View navigationViewList = navigationView.getChildAt(0);
        ((FrameLayout.LayoutParams)navigationViewList.getLayoutParams()).bottomMargin = (int) activity.getResources()
                .getDimension(R.dimen._75dp);

        this.logo = ((ImageView) view.findViewById(R.id.logo));
        this.toolbarBackground = view.findViewById(R.id.toolbarBackground);

        this.menuBackground = (ImageView) view.findViewById(R.id.menuBackground);
        this.scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        // Order matters: the first screen is chosen here, before setupToolbar, so the toolbar
        // field is still null while that first transaction is built.
        setupNavigationView();

        this.setUpSocialLinks();

        setupToolbar();

        // On screens whose size from Util is at most 4, the terms item switches to the shorter
        // nav_terms_small label.
        double screenSize = Util.getScreenPhysicalSize(activity);
        if (screenSize <= 4) {
            menu.getMenuItem(R.id.nav_terms).setText(R.string.nav_terms_small);
        }
    }

    /**
     * An open drawer takes the back press, and the fragment stack is left alone. Otherwise the
     * keyboard is hidden, the newest name is dropped from the list, and the activity's own back
     * handling runs. An empty list is simply left as it is.
     */
    public void back() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            Util.hideKeyboard(activity, activity.getWindow().getDecorView().getRootView().getWindowToken());
            if (!backstack.isEmpty()) backstack.remove(backstack.get(backstack.size() - 1));
            activity.superOnBackPressed();
        }
    }

    /**
     * Gives true only with two or more names. For example, after the [Welcome] root and a pushed
     * Login the list is [Welcome, Login], so the toolbar button acts as back.
     */
    public boolean canGoBack() {
        return backstack.size() > 1;
    }


    /**
     * Each button logs a screen view under its network's name. It then asks Util for the native
     * app intent and falls back to the website intent when that returns null.
     */
    private void setUpSocialLinks() {
        view.findViewById(R.id.facebookButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.this.analytics.sendScreenView("Facebook");

                Intent faceBookIntent = Util.getFacebookClientIntent(Navigation.this.activity);
                if (faceBookIntent == null) {
                    faceBookIntent = Util.getFacebookWebsiteIntent(Navigation.this.activity);
                }

                Navigation.this.activity.startActivity(faceBookIntent);
            }
        });

        view.findViewById(R.id.twitterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, Twitter wraps the whole launch. Any exception,
                // including one from startActivity, falls back to opening the website intent.
                try {
                    Navigation.this.analytics.sendScreenView("Twitter");

                    Intent twitterIntent = Util.getTwitterClientIntent(Navigation.this.activity);
                    if (twitterIntent == null) {
                        twitterIntent = Util.getTwitterWebsiteIntent(Navigation.this.activity);
                    }

                    Navigation.this.activity.startActivity(twitterIntent);
                } catch (Exception e) {
                    Navigation.this.activity.startActivity(Util.getTwitterWebsiteIntent(Navigation.this.activity));
                }
            }
        });

        view.findViewById(R.id.youtubeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.this.analytics.sendScreenView("Youtube");

                Intent youtubeIntent = Util.getYoutubeClientIntent(Navigation.this.activity);
                if (youtubeIntent == null) {
                    youtubeIntent = Util.getYoutubeWebsiteIntent(Navigation.this.activity);
                }

                Navigation.this.activity.startActivity(youtubeIntent);
            }
        });

        view.findViewById(R.id.instagramButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.this.analytics.sendScreenView("Instagram");

                Intent instagramIntent = Util.getInstagramClientIntent(Navigation.this.activity);
                if (instagramIntent == null) {
                    instagramIntent = Util.getInstagramWebsiteIntent(Navigation.this.activity);
                }

                Navigation.this.activity.startActivity(instagramIntent);
            }
        });
    }

    /**
     * Swaps the login and registration items for my-account. Achievements appears only when the
     * achievements_available resource flag is true.
     */
    public void setLoggedIn(boolean showMyAccount) {
        menu.hideMenuItem(R.id.nav_registration);
        menu.hideMenuItem(R.id.nav_login);

        menu.showMenuItem(R.id.nav_my_account);
        if (this.activity.getResources().getBoolean(R.bool.achievements_available)) {
            menu.showMenuItem(R.id.nav_achievements);
        }

        if (showMyAccount) {
            // Makes my-account the new root: the stack is cleared and the slide animation is used.
            showFragment(R.id.nav_my_account, false);
        }
    }

    /**
     * Used during construction: no back stack entry and no animation.
     */
    private void showFragment(int fragmentId) {
        selectDrawerItem(fragmentId, false, false);
    }

    /**
     * An id of -1 is ignored here, so callers can pass an empty menu selection through safely. The
     * slide animation is always on.
     */
    public void showFragment(int fragmentId, boolean addToBackStack) {
        if (fragmentId != -1) selectDrawerItem(fragmentId, addToBackStack, true);
    }


    /**
     * Passes every id straight through, including -1. An unmapped id still reaches the menu check
     * and the title lookup in selectDrawerItem.
     */
    public void showFragment(int fragmentId, boolean addToBackStack, boolean progressAnimation) {
        selectDrawerItem(fragmentId, addToBackStack, progressAnimation);
    }

    /**
     * Looks up the fragment class for the id and replaces the content frame only when that class
     * differs from the current one. After that it always checks the menu item, sets the activity
     * title from it and closes the drawer, even for an unmapped id or the same class.
     */
    private void selectDrawerItem(int fragmentId, boolean addToBackStack, boolean animation) {
        Class fragmentParamClass = null;

        switch (fragmentId) {
            case R.id.nav_welcome:
                fragmentParamClass = WelcomeFragment.class;
                break;
            case R.id.nav_login:
                fragmentParamClass = LoginFragment.class;
                break;
            case R.id.nav_registration:
                // Before the registration screen opens, the static request shared by
                // RegistrationFragment is marked to reset.
                RegistrationFragment.request.setDoReset(true);
                fragmentParamClass = RegistrationFragment.class;
                break;
            case R.id.nav_my_account:
                fragmentParamClass = MyAccountFragment.class;
                break;
            case R.id.nav_achievements:
                fragmentParamClass = HomeFragment.class;
                break;
            case R.id.nav_achievements_challenge:
                fragmentParamClass = ChallengeAcceptFragment.class;
                break;
            case R.id.nav_achievements_detail:
                fragmentParamClass = DetailFragment.class;
                break;
            case R.id.nav_partners:
                // The static SCROLL flag on PartnersFragment is raised each time the partners
                // screen is requested.
                PartnersFragment.SCROLL = true;
                fragmentParamClass = PartnersFragment.class;
                break;
            case R.id.nav_settings:
                fragmentParamClass = SettingsFragment.class;
                break;
            case R.id.nav_contacts:
                fragmentParamClass = ContactsFragment.class;
                break;
            case R.id.nav_terms:
                fragmentParamClass = TermsFragment.class;
                break;
            case R.id.nav_recover_pin:
                fragmentParamClass = RecoverPinFragment.class;
                break;
            case R.id.nav_registration_review:
                fragmentParamClass = RegistrationReviewFragment.class;
                break;
            case R.id.nav_statement:
                fragmentParamClass = StatementFragment.class;
                break;
            case R.id.nav_transfer:
                fragmentParamClass = TransferMilesFragment.class;
                break;
            case R.id.nav_login_facebook:
                fragmentParamClass = LoginFacebookFragment.class;
                break;
            case R.id.nav_transfer_review:
                fragmentParamClass = TransferMilesReviewFragment.class;
                break;
            case R.id.nav_debugSettings:
                fragmentParamClass = DebugSettingsFragment.class;
                break;
            default:
                break;
        }

        if (fragmentParamClass != null) {
            // Class names are compared, so selecting the screen already shown skips the
            // transaction. Closing the drawer on the current item therefore does not reload it.
            if (fragmentClass == null || !fragmentClass.getName().equals(fragmentParamClass.getName())) {
                try {
                    if (fragmentClass != null)
                        Log.v("DEBUG", "fragmentClass=" + fragmentClass.getName());
                    Log.v("DEBUG", "newFragmentClass=" + fragmentParamClass.getName());

                    // The outer scroll view returns to the top before the new fragment goes in.
                    scrollToTop();


                    ViewGroup vg = (ViewGroup) this.view.findViewById(R.id.frameLayoutContent);
                    previousFragmentView = vg.getChildAt(0);

                    fragmentClass = fragmentParamClass;

                    // newInstance needs a public no-argument constructor, and the class must
                    // implement ViewFragment for the cast. A failure at this step or later is
                    // caught and the transaction is dropped.
                    ViewFragment fragment = (ViewFragment) fragmentParamClass.newInstance();
                    FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // A pushed screen is tagged with its class name in the fragment manager, and
                    // the name is appended to the list.
                    if (addToBackStack) {
                        ft.addToBackStack(fragment.getClass().getName());
                        backstack.add(fragmentClass.getName());
                    } else {
                        // Popping inclusively to the first entry's id empties the fragment
                        // manager's stack. The list then restarts with just this screen, so a
                        // later back press leaves the activity instead of returning to an older
                        // screen.
                        if (fragmentManager.getBackStackEntryCount() > 0) {
                            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(),
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }

                        backstack.clear();
                        backstack.add(fragmentClass.getName());
                    }

                    // Enter slides in from the right and exit slides out to the left. The pop pair
                    // reverses this when the entry is popped.
                    if (animation) ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    ft.replace(R.id.frameLayoutContent, fragment);
                    // commitAllowingStateLoss lets the replace go through even after the activity
                    // has saved its state, but that change can be lost if the state is restored.
                    ft.commitAllowingStateLoss();
                } catch (Exception ex) {
                }
            }
        }
        // Highlight the selected item
        menu.checkMenuItem(fragmentId);
        // Set action bar title
        this.activity.setTitle(menu.getMenuItem(fragmentId).getText());
        // Close the navigation drawer
        drawerLayout.closeDrawers();
    }


    /**
     * Empties the fragment manager's stack and the name list, then shows login as the new root.
     */
    public void login() {
        if (this.activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.activity.getSupportFragmentManager().popBackStack(
                    this.activity.getSupportFragmentManager().getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);

            backstack.clear();
        }

        showFragment(R.id.nav_login, false);
    }

    /**
     * Shows the login and registration items again and hides my-account and achievements. The
     * stack is only reset, and welcome only shown, when showOneTime is true.
     */
    public void setLoggedOut(final boolean showOneTime) {
        menu.showMenuItem(R.id.nav_login);
        menu.showMenuItem(R.id.nav_registration);
        menu.hideMenuItem(R.id.nav_my_account);
        menu.hideMenuItem(R.id.nav_achievements);
        if (showOneTime) {
            if (this.activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // The pop is wrapped so that a failure there still lets the list be cleared and
                // welcome be shown.
                try {
                    this.activity.getSupportFragmentManager()
                            .popBackStack(this.activity.getSupportFragmentManager().getBackStackEntryAt(0).getId(),
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (Exception ex) {
                }

                backstack.clear();
            }
            showFragment(R.id.nav_welcome, false);
        }
    }

    /**
     * Registers the drawer listener, sets menu visibility from the session, then picks the first
     * screen.
     */
    private void setupNavigationView() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Every link from the window down to the window token is checked before the
                // keyboard is hidden. This covers a drawer that opens before the view is attached.
                if (Navigation.this.activity.getWindow() != null
                        && Navigation.this.activity.getWindow().getDecorView() != null
                        && Navigation.this.activity.getWindow().getDecorView().getRootView() != null
                        && Navigation.this.activity.getWindow().getDecorView().getRootView().getWindowToken() != null) {
                    Util.hideKeyboard(Navigation.this.activity,
                            Navigation.this.activity.getWindow().getDecorView().getRootView().getWindowToken());
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing the drawer opens the checked item as a new root. An unchanged selection
                // is skipped by the class comparison in selectDrawerItem, and a selection of -1 is
                // ignored by this overload.
                showFragment(menu.getSelection(), false);
            }

            public void onDrawerStateChanged(int newState) {
            }
        });

        // Both calls pass false, so they only change which menu items are visible and show no
        // screen.
        if (RunInfo.instance().isSessionActive()) {
            setLoggedIn(false);
        } else {
            setLoggedOut(false);
        }

        // A launching intent whose "fragment" extra equals SettingsFragment's class name, ignoring
        // case, opens settings directly.
        if (SettingsFragment.class.getName().equalsIgnoreCase(activity.getIntent().getStringExtra("fragment"))) {
            showFragment(R.id.nav_settings);
        } else {
            // No screen has been shown yet at this point, so fragmentClass is still null. The
            // choice therefore comes down to welcome without a session and my-account with one.
            if ((fragmentClass == null) && (!RunInfo.instance().isSessionActive())) {
                showFragment(R.id.nav_welcome);
            } else {
                showFragment(R.id.nav_my_account);
            }
        }
    }

    /**
     * Replaces the toolbar's menu icon with a back arrow styled for the session and tier. With no
     * session the main header is used. "SS" and "SG" get their own set, and any other tier code,
     * null included, gets the "one" set. resetResources brings the menu indicator back.
     */
    public void allowBack() {
        int logoResource;
        int toolbarBackgroundResource;
        int backButtonResource;

        // The tier code is read before the session check, so getMyAccount is called even when no
        // session is active.
        String tierCode = RunInfo.instance().getMyAccount().getTierLevel();

        if (!RunInfo.instance().isSessionActive()) {
            logoResource = R.drawable.logo_one;
            toolbarBackgroundResource = R.drawable.headers_main;

            backButtonResource = R.drawable.btn_back_one;
        } else if ("SS".equals(tierCode)) {
            logoResource = R.drawable.logo_more;
            toolbarBackgroundResource = R.drawable.headers_more;

            backButtonResource = R.drawable.btn_back_more;
        }
        else if ("SG".equals(tierCode)) {
            logoResource = R.drawable.logo_up;
            toolbarBackgroundResource = R.drawable.headers_up;

            backButtonResource = R.drawable.btn_back_up;
        } else {
            logoResource = R.drawable.logo_one;
            toolbarBackgroundResource = R.drawable.headers_one;

            backButtonResource = R.drawable.btn_back_one;
        }

        this.toolbarBackground.setBackgroundResource(toolbarBackgroundResource);
        // The navigation icon is set on the toolbar field, which setupToolbar assigns in the
        // constructor.
        this.toolbar.setNavigationIcon(backButtonResource);
        this.logo.setImageResource(logoResource);

        setStatusBarColor(tierCode);
    }

    /**
     * Restores the non-back look for the current session and tier. It sets the menu indicator,
     * header, logo, drawer background colour, menu background image and system bar colours, using
     * the same branch order as allowBack.
     */
    public void resetResources() {
        // Make sure we have a valid activity and the toolbar is set up already
        if (this.activity != null && this.activity.getSupportActionBar() != null) {
            int logoResource;
            int toolbarBackgroundResource;
            int navBackgroundResource;
            int menuItemBackgroundResource;

            String tierCode = RunInfo.instance().getMyAccount().getTierLevel();

            if (!RunInfo.instance().isSessionActive()) {
                logoResource = R.drawable.logo_one;
                toolbarBackgroundResource = R.drawable.headers_main;

                navBackgroundResource = R.color.nav_default_background;
                menuItemBackgroundResource = R.drawable.menu_bg_main;

                this.activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu);
            } else if ("SS".equals(tierCode)) {
                logoResource = R.drawable.logo_more;
                toolbarBackgroundResource = R.drawable.headers_more;

                navBackgroundResource = R.color.nav_more_background;
                menuItemBackgroundResource = R.drawable.menu_bg_more;

                this.activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu_more);
            } else if ("SG".equals(tierCode)) {
                logoResource = R.drawable.logo_up;
                toolbarBackgroundResource = R.drawable.headers_up;

                navBackgroundResource = R.color.nav_up_background;
                menuItemBackgroundResource = R.drawable.menu_bg_up;

                this.activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu_gold);
            } else {
                logoResource = R.drawable.logo_one;
                toolbarBackgroundResource = R.drawable.headers_one;

                navBackgroundResource = R.color.nav_one_background;
                menuItemBackgroundResource = R.drawable.menu_bg;

                this.activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu);
            }

            this.toolbarBackground.setBackgroundResource(toolbarBackgroundResource);
            this.logo.setImageResource(logoResource);

            this.navigationView.setBackgroundResource(navBackgroundResource);
            this.menuBackground.setImageResource(menuItemBackgroundResource);

            setStatusBarColor(tierCode);
        }
    }

    /**
     * Does nothing below Lollipop. Otherwise the status bar and the navigation bar get the same
     * colour, chosen from the session state first and then the tier code.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor(String tierCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!RunInfo.instance().isSessionActive()) {
                this.activity.getWindow().setStatusBarColor(this.activity.getResources()
                        .getColor(R.color.status_bar_default_background));
                this.activity.getWindow().setNavigationBarColor(this.activity.getResources()
                        .getColor(R.color.status_bar_default_background));

            } else if ("SG".equals(tierCode)) {
                this.activity.getWindow()
                        .setStatusBarColor(this.activity.getResources().getColor(R.color.nav_up_background));
                this.activity.getWindow()
                        .setNavigationBarColor(this.activity.getResources().getColor(R.color.nav_up_background));

            } else if ("SS".equals(tierCode)) {
                this.activity.getWindow()
                        .setStatusBarColor(this.activity.getResources().getColor(R.color.nav_more_background));
                this.activity.getWindow()
                        .setNavigationBarColor(this.activity.getResources().getColor(R.color.nav_more_background));

            } else {
                this.activity.getWindow()
                        .setStatusBarColor(this.activity.getResources().getColor(R.color.nav_one_background));
                this.activity.getWindow()
                        .setNavigationBarColor(this.activity.getResources().getColor(R.color.nav_one_background));
            }
        }
    }

    /**
     * Opens the left drawer if it is not already open. An open drawer is left as it is.
     */
    public void show() {
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Lets a caller record which screen is current without a transaction, so a later request for
     * that class is skipped. The name list is not touched, and a menuItemId of -1 leaves the menu
     * check as it was.
     */
    public void setFragmentClass(Class fragmentClass, int menuItemId) {
        this.fragmentClass = fragmentClass;

        if (menuItemId != -1) menu.checkMenuItem(menuItemId);
    }

    public void scrollToTop() {
        // Scrolls the outer container to the top.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Returns the view captured before the last replace, so it may belong to a fragment already
     * removed. It is null before the first replace.
     */
    public View getPreviousFragmentView() {
        return previousFragmentView;
    }

    /**
     * Installs the toolbar as the action bar with the menu indicator and no title.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) this.view.findViewById(R.id.toolbar);
        this.activity.setSupportActionBar(toolbar);
        ActionBar actionBar = this.activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.btn_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // The navigation button goes back when the name list allows it, and otherwise opens the
        // drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canGoBack()) {
                    back();
                } else {
                    show();
                }
            }
        });
    }

    /**
     * Returns the Analytics instance created in the constructor, which the social buttons also
     * use.
     */
    public Analytics analytics() {
        return this.analytics;
    }

    /**
     * Forwards permission results to whatever fragment is in the content frame. If the frame is
     * empty or the fragment throws, the exception is caught and only printed.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent);
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

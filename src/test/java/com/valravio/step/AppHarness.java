package com.valravio.step;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.twitter.sdk.android.Twitter;
import com.zallatia.android.util.RunInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.ServicesServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the host does (MainActivity from the manifest) against the services replacement in stubs/,
 * drawn natively as on a device, and gives the tests a person's hands: type, click, open a drawer item, read the screen and the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHarness {

    /** Members of stubs/data/members.json. */
    protected static final String ANA = "214365870", ANA_PIN = "1234";
    protected static final String JOAO = "305718264", JOAO_PIN = "2468";
    protected static final String BEATRIZ = "412907335", BEATRIZ_PIN = "97531";
    protected static final String TIAGO = "523846107", TIAGO_PIN = "4321", TIAGO_FACEBOOK = "100004321987654";
    protected static final String RUI_FB = "634512980", RUI_PIN = "1111";
    protected static final String MARTA_GO = "745029316", MARTA_PIN = "2222";

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @BeforeClass
    public static void startServer() {
        ServicesServer.start();
    }

    /** A new process: the server's data as in its file, the app's static state as at a first start. */
    @Before
    public void resetState() throws Exception {
        ServicesServer.reset();
        LoginManager.getInstance().logOut();
        Twitter.logOut();
        freshRunInfo();
    }

    @After
    public void stopActivity() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Ends the app's process (its static state) once the stored session is written, and starts it again: the
     * Application's onCreate (TapAndroid: stored login and language), then MainActivity.
     */
    protected MainActivity restart() throws Exception {
        awaitSaves();
        stopActivity();
        freshRunInfo();
        org.robolectric.RuntimeEnvironment.getApplication().onCreate();
        return start();
    }

    /** RunInfo.save writes the stored session on threads of its own. */
    private static void awaitSaves() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(RunInfo.class.getName() + "$")) {
                thread.join(5000);
            }
        }
    }

    private static void freshRunInfo() throws Exception {
        Constructor<RunInfo> constructor = RunInfo.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = RunInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    /**
     * Runs half a second of the app's time frame by frame, drawing the window at each frame as the host would
     * (the drawer's and pagers' scrolling and the screen animations advance in it).
     */
    protected void idle() {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            window.draw(canvas);
        }
    }

    /** Lets the main looper run until the condition holds (background calls to the server take real time). */
    protected void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        return (T) view;
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected void click(int id) {
        View view = view(id);
        view.performClick();
        idle();
    }

    /** Drags the pager leftwards by half its width. */
    protected void swipeToNextPage(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f, dx = -x;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    /** Opens the drawer with MENU and taps the item. */
    protected void openFromDrawer(int navId) {
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);
        idle();
        click(navId);
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent);
    }

    protected void awaitScreen(Class<? extends Fragment> screen) {
        await(screen.getSimpleName(), () -> screen.isInstance(screen()) && screen().getView() != null);
    }

    /** The message of the dialog now showing, or null. */
    protected String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected String awaitDialog() {
        await("a dialog", () -> dialogMessage() != null);
        return dialogMessage();
    }

    protected void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** True when a shown text of the current screen contains the text. */
    protected boolean shows(String text) {
        return shows(screen().getView(), text);
    }

    private static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Types the text key by key, so the field's filters and formatting act on each key. */
    protected void typeKeys(int id, String text) {
        TextView field = view(id);
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** Logs in from the drawer's Login and waits for the session or a dialog. */
    protected void logIn(String tpNumber, String pin) {
        openFromDrawer(R.id.nav_login);
        type(R.id.tpNumberInput, tpNumber);
        type(R.id.pinInput, pin);
        click(R.id.loginButton);
        await("the login", () -> RunInfo.instance().isSessionActive() || dialogMessage() != null);
    }

    /** Logs in and goes on past the social-linking screen to My Account. */
    protected void logInToMyAccount(String tpNumber, String pin) {
        logIn(tpNumber, pin);
        await("My Account", () -> screen() instanceof com.valravio.step.fragments.LoginFacebookFragment
                || screen() instanceof com.valravio.step.fragments.MyAccountFragment);
        if (screen() instanceof com.valravio.step.fragments.LoginFacebookFragment) {
            click(R.id.continueButton);
        }
        awaitScreen(com.valravio.step.fragments.MyAccountFragment.class);
    }
}

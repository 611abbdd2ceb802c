package com.jallenor.cn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.DoubleClickListener;
import com.jallenor.cn.listener.HttpUtil;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.listener.RxBus;

import com.loopj.android.http.AsyncHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app as its users do: the backend stand-in on 127.0.0.1:443 (the hosts file points the
 * app's host at it), the app's singletons fresh for each test's Application, activities started
 * and their HTTP answers awaited on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer backend;
    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        backend = BackendServer.start();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
        restartApp();
    }

    /** The app's start again; the singletons outlive a test's Application, so they start anew. */
    protected void restartApp() throws Exception {
        clear(PreferenceManager.class, "instance");
        clear(Constants.class, "mInstance");
        clear(Session.class, "instance");
        clear(RxBus.class, "instance");
        clear(EventBus.class, "defaultInstance");
        // the shared HTTP client too: a screen closed in an earlier test cancels all its requests
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(HttpUtil.getTimeOutValue());
        client.setResponseTimeout(HttpUtil.getTimeOutValue());
        // its retries don't pause: here a pause on its thread would move the app's clock on, and a
        // request sent before the config (with no host yet) would let the location fix overtake it
        client.setMaxRetriesAndTimeout(5, 0);
        Field shared = HttpUtil.class.getDeclaredField("client");
        shared.setAccessible(true);
        shared.set(null, client);
        // the app's clock starts again in each test: a tap time of an earlier test would drop taps
        Field lastClick = DoubleClickListener.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        app.onCreate();
    }

    @After
    public void stopActivities() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
        // answers still on their way reach this test's closed screens, not the next test
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            } catch (RuntimeException | InterruptedException ignored) {
                // a closed screen's late answer
            }
        }
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Starts an activity as the system would (create, start, resume, visible). */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Starts the activity that the given one asked for last, and checks its class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to be started, got " + next,
                next != null && type.getName().equals(next.getComponent().getClassName()));
        return start(type, next);
    }

    /**
     * Runs the main looper (where the HTTP answers arrive) until the condition holds; the app's
     * clock goes on with the real one.
     */
    protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /**
     * A first run's config answer, on a clock that stands still meanwhile, so that the location fix
     * (due a while after the home screen starts) comes after it, as it does where answers are quick.
     */
    protected void awaitConfig() throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (PreferenceManager.getInstance().getSaveStringData("public_url_prefix", "").isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out waiting for the config", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Lets pending HTTP answers arrive for a moment. */
    protected void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Logs a customer of the backend's data in, as a finished login leaves the app. */
    protected void login(String phone) {
        Session session = Session.get(app);
        PreferenceManager.getInstance().saveData("P_token", backend.tokenFor(phone));
        session.setCustomerId(backend.customerByPhone(phone).customerId);
        session.setUserPhone(phone);
        session.setLogin(true);
    }

    /** A tap, after the app's double-tap guard (500 ms) has let go; then a frame passes. */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // (a row that an adapter made for the test is in no window)
        assertTrue("not shown: " + view, view.isShown() || !view.isAttachedToWindow());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The shown view with this text under root (TextViews and Buttons). */
    protected static TextView find(View root, String text) {
        TextView found = findOrNull(root, text);
        assertTrue("no \"" + text + "\" in:\n" + texts(root), found != null);
        return found;
    }

    protected static TextView findOrNull(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findOrNull(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the latest dialog, while it shows. */
    protected static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** All texts shown under a view, for checks on what a screen shows. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** A finger drawn down from the top (or up from the bottom) of a pull-to-refresh list. */
    protected static void pull(PullToRefreshBase<?> list, boolean up) {
        if (up && list.getRefreshableView() instanceof AbsListView) {
            // scrolled to the end first
            AbsListView rows = (AbsListView) list.getRefreshableView();
            for (int i = 0; i < rows.getCount(); i++) {
                rows.scrollListBy(rows.getHeight());
            }
        }
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = up ? list.getHeight() - 5 : 5, step = up ? -40 : 40;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 12 * step, 0));
    }
}

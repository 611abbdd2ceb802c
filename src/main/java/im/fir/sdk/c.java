/*
 * Client that sets up error reporting from an application context and a general key, then reports
 * throwables and runs version checks. The constructor takes the key from its argument, or else
 * from the BUG_HD_SDK_GENERAL_KEY manifest meta-data. It builds the shared b_3, c, d and e
 * objects, optionally calls r.a(this), and submits wrapped tasks to b.a. Both public Throwable
 * methods build an n from b_3 and pass it to the private a(n), which attaches d, c and an m before
 * submitting it. Version-check results and errors reach the callback through the main looper.
 */
package im.fir.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/**
 * BugHD client.
 */
public final class c {
    /**
     * Built once from the general key and handed to each helper; a() and a(t) read and write its g
     * field.
     */
    final k b_3;
    final a c;
    private final Context a;
    private final l d;
    final p e;

    c(Context appContext) {
        this(appContext, null);
    }

    c(Context appContext, String generalKey) {
        this(appContext, generalKey, true);
    }

    c(Context appContext, String generalKey, boolean isRegisterExceptionHandler) {
        if (appContext == null) {
            throw new NullPointerException("You must set a non-null context");
        }
        // Only the application context is stored, so a caller's Activity is not held by the
        // client.
        a = appContext.getApplicationContext();

        // Fall back to the key from the manifest meta-data
        if (TextUtils.isEmpty(generalKey)) {
            // Any lookup failure, such as a missing meta-data bundle, is printed and leaves
            // generalKey unchanged. The check below rejects only null.
            try {
                ApplicationInfo ai = a.getPackageManager().getApplicationInfo(a.getPackageName(), PackageManager.GET_META_DATA);
                generalKey = ai.metaData.getString("BUG_HD_SDK_GENERAL_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (generalKey == null) {
            throw new NullPointerException("You must provide a BugHD General key");
        }

        // Initialize
        b_3 = new k(generalKey);
        c = new a(a, b_3);
        d = new l(a);

        e = new p(b_3, a);

        if (isRegisterExceptionHandler) {
            r.a(this);
        }

        e.a();

        aa scheduler = new aa(a, b_3);
        scheduler.a(d);
        scheduler.a(c);

        ab task = new ab(b_3);
        task.a(scheduler);
        b.a(new e(this, task));

        y sessionUploader = new y(b_3);
        sessionUploader.a(d);
        sessionUploader.a(c);

        z sessionTask = new z(b_3);
        sessionTask.a(sessionUploader);
        b.a(new g(this, sessionTask));

        aq nc = new aq(a);
        nc.a(b_3.f);
        nc.a(b_3.e);
        // The retry task is submitted only when nc.e() returns true after both b_3 values have
        // been set on nc.
        if (nc.e()) {
            ar retryTask = new ar(a, b_3);
            retryTask.a(nc);

            b.a(new h(this, retryTask));
        }
    }

    public final void a(Throwable error, al callback) {
        n report = new n(b_3, error);
        report.a(callback);

        a(report);
    }

    public final void a(Throwable error) {
        n report = new n(b_3, error);
        report.a();

        a(report);
    }

    private void a(n report) {
        report.a(d);
        report.a(c);
        report.a(new m(a));

        o preparer = new o(b_3);
        preparer.a(report);

        b.a(new d(this, preparer, report));
    }

    /**
     * onStart runs on the caller's thread before the check is handed to b.a.
     */
    public final void a(String appId, int sequence, VersionCheckCallback callback) {
        callback.onStart();

        b.a(new f(this, appId, sequence, callback));
    }

    /**
     * Does nothing when callback is null; otherwise it posts an i runnable carrying e to the main
     * looper.
     */
    private void a(final Exception e, final VersionCheckCallback callback) {
        if (callback != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new i(this, callback, e));
        }
    }

    /**
     * Returns the request result, or null after logging when any exception is thrown, so callers
     * must handle null.
     */
    static String b(ak request) {
        try {
            return request.a();
        } catch (w e) {
            Log.w("FIR", "Could not send install info to BugHD, saving to disk to send later");
        } catch (v e) {
            Log.w("FIR", "Bad response when sending data to BugHD");
        } catch (Exception e) {
            ah.a("Problem sending error to BugHD", e);
        }

        return null;
    }

    public final t a() {
        return b_3.g;
    }

    public final void a(t userInfo) {
        b_3.g = userInfo;
    }

    /**
     * Only a w failure passes the report to e.a; v and any other exception are just logged.
     */
    static void access$4200(c client, ak request, n report) {
        try {
            request.a();
        } catch (w e) {
            Log.w("FIR", "Could not send error(s) to BugHD, saving to disk to send later");
            client.e.a(report);
        } catch (v e) {
            Log.w("FIR", "Bad response when sending data to BugHD");
        } catch (Exception e) {
            ah.a("Problem sending error to BugHD", e);
        }
    }

    /**
     * A non-null result reaches the callback through j on the main looper. Every exception goes to
     * a(Exception, callback), so with a null callback, failures produce no notification.
     */
    static void access$4300(c client, String appId, int sequence, VersionCheckCallback callback) {
        try {
            String result = u_2.a(new as(client.b_3, client.c.a(), appId, sequence).b());
            if (result != null && callback != null) {
                new Handler(Looper.getMainLooper()).post(new j(client, callback, result));
            }
        } catch (w e) {
            client.a(e, callback);
        } catch (v e) {
            client.a(e, callback);
        } catch (Exception e) {
            client.a(e, callback);
        }
    }
}

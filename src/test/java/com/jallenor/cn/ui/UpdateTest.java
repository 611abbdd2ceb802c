/*
 * Checks the update offer on the home screen. startHome seeds the preferences as a previous run
 * would have left them, including the APK name and download URL that run knew. It then starts
 * HomeTabActivity and waits until the new config has rewritten the URL to end in the backend's APK
 * name. comeBack pauses and resumes home and returns the update dialog if one is showing, or null.
 * The tests vary only the known name: a different name gets an offer, the same name or an empty
 * one gets none. Confirming starts UpdateService, which the test runs by hand; it must save the
 * served bytes and open the installer.
 */
package com.jallenor.cn.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.jallenor.cn.constant.Constants;
import com.jallenor.cn.listener.PreferenceManager;
import com.jallenor.cn.listener.UpdateService;
import com.jallenor.cn.views.MessageDialogVersion;
import com.mimerel.chiefsteward.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The app update, offered by the home screen once the config names a newer APK. */
public class UpdateTest extends ScreenTest {

    private ActivityController<HomeTabActivity> home;

    /** A later run: the last run's config named the given APK ("": there was none). */
    private void startHome(String knownApk) throws Exception {
        PreferenceManager prefs = PreferenceManager.getInstance();
        prefs.saveData("public_url_prefix", BASE);
        prefs.saveData("need_login_url_common_prefix", BASE + "common/");
        prefs.saveData("p_shopid", "201");
        prefs.saveData("p_parentId", "2");
        // An empty name stores an empty URL, the state of a run that never received a config.
        prefs.saveData("app.update.android.download.url", knownApk.isEmpty() ? "" : BASE + "download/" + knownApk);
        // This bare name is what the tests change between cases: shop-2.0.apk matches the
        // backend's APK and gets no offer.
        prefs.saveData("p_downloadurlpre", knownApk);
        restartApp();
        home = Robolectric.buildActivity(HomeTabActivity.class).setup();
        // For example, the condition is met by a URL ending in /download/shop-2.0.apk, so the
        // offer is checked only after the config has replaced the stored URL.
        waitUntil("the config", () -> prefs.getSaveStringData("app.update.android.download.url", "")
                .endsWith("/" + backend.data().apk));
    }

    /** The user leaves the home screen and comes back to it. */
    private MessageDialogVersion comeBack() {
        // The offer is expected when home resumes, which is why the screen is paused first.
        home.pause().resume();
        // The shadow's list can keep dialogs that were shown earlier, so only one still showing
        // counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MessageDialogVersion && dialog.isShowing()) {
                return (MessageDialogVersion) dialog;
            }
        }
        return null;
    }

    @After
    public void stopHome() {
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    @Test
    public void aNewerApkIsOfferedAndConfirmingDownloadsIt() throws Exception {
        startHome("shop-1.0.apk");
        MessageDialogVersion offer = comeBack();
        assertTrue(texts(offer.getWindow().getDecorView()).contains("发现有新版本,请下载更新~"));
        tap(offer.findViewById(R.id.btn_confirm));
        assertFalse(offer.isShowing());

        // getNextStartedService takes the intent off the queue; the decline test expects that
        // queue to be empty.
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals(BASE + "download/shop-2.0.apk", update.getStringExtra("url"));
        // Robolectric only records started services, so the service is created and given a start
        // command by hand, with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        // The file is named after the app_name string in the app's download directory; the
        // installer intent must point at it.
        File apk = new File(Constants.APP_DATA_PATH + Constants.DOWNLOADAPP,
                app.getString(R.string.app_name) + ".apk");
        waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        // The saved file must hold exactly the bytes of the resource the backend serves as
        // shop-2.0.apk.
        try (InputStream served = backend.getClass().getResourceAsStream("shop-2.0.apk")) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // After a confirmed update, coming back again in the same run shows no dialog.
        assertNull("asked once a run", comeBack());
    }

    @Test
    public void decliningKeepsTheAppAndDoesNotAskAgainInThatRun() throws Exception {
        startHome("shop-1.0.apk");
        tap(comeBack().findViewById(R.id.btn_cancel));
        assertNull(shadowOf(app).getNextStartedService());
        // Declining leaves home running rather than finishing it.
        assertFalse(home.get().isFinishing());
        assertNull(comeBack());
    }

    @Test
    public void theKnownApkIsNotOffered() throws Exception {
        startHome("shop-2.0.apk");
        assertNull(comeBack());
    }

    @Test
    public void nothingIsOfferedAfterTheFirstConfig() throws Exception {
        startHome("");
        assertNull(comeBack());
    }
}

/*
 * Robolectric tests that drive the app as a user and the portal page would. Each test begins with
 * the splash-then-main launch in launch(). It then feeds URLs to the WebView's client, types into
 * the PIN screen or requests resources, and checks the preferences, started activities and
 * services, dialogs and the loaded URL. Results are read from Robolectric shadows, which hold the
 * queue of started intents, the last loaded URL and the latest dialog. Portal commands are
 * simulated through onPageStarted, so the client's handling runs without any network.
 */
package tgl.gaming.stage.nusatogel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import online.devliving.passcodeview.PasscodeView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The URL MainActivity builds when the preferences hold their defaults: biometric false,
     * useBiometric false and activatePin true.
     */
    static final String PORTAL = Config.APP_URL + "&supportBiometric=false&useBiometric=false&pinapk=true";
    Application app = RuntimeEnvironment.getApplication();
    WebViewClient client;

    // Launches the app as the launcher does: SplashActivity0, then the MainActivity that it starts.
    @Before
    public void launch() {
        Robolectric.buildActivity(SplashActivity0.class).setup();
        // Reuses the Intent that SplashActivity0 queued, so MainActivity starts as it would in the
        // app. Its client is kept for tests that call it directly.
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        client = shadowOf(MainActivity.webView).getWebViewClient();
    }

    SharedPreferences prefs() {
        return SplashActivity0.getInstance().getPreferences(Context.MODE_PRIVATE);
    }

    /**
     * Each call takes one intent off the queue, and fails on null when nothing was started.
     */
    String started() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    String loaded() {
        return shadowOf(MainActivity.webView).getLastLoadedUrl();
    }

    /**
     * The portal sends commands by navigating to APP_URL plus a query, so starting such a page is
     * enough to trigger them.
     */
    void open(String query) {
        client.onPageStarted(MainActivity.webView, Config.APP_URL + query, null);
    }

    @Test
    public void startStartsServiceAndLoadsPortal() {
        // SplashActivity0 queued this service start during launch().
        assertEquals(CustomService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        System.out.println("MainActivity's WebView loaded " + loaded());
        assertEquals(PORTAL, loaded());
    }

    @Test
    public void removingTaskStopsService() {
        CustomService service = Robolectric.buildService(CustomService.class).create().get();
        // A null intent is enough for the service to stop itself.
        service.onTaskRemoved(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void portalCommandsStorePreferencesAndOpenChangePin() {
        open("?activatepin=false");
        assertFalse(prefs().getBoolean("activatePin", true));
        // Turning the PIN off stores false and opens no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        open("?activatepin=true");
        // Turning it on also marks the PIN as new (flagNew) and queues ChangePinActivity.
        assertTrue(prefs().getBoolean("activatePin", false) && prefs().getBoolean("flagNew", false));
        assertEquals(ChangePinActivity.class.getName(), started());
        // changepin clears flagNew and opens the same screen, now for replacing an existing PIN.
        open("?changepin=1");
        assertFalse(prefs().getBoolean("flagNew", true));
        assertEquals(ChangePinActivity.class.getName(), started());
        open("?biometric=true");
        assertTrue(prefs().getBoolean("useBiometric", false));
        open("?biometric=false");
        assertFalse(prefs().getBoolean("useBiometric", true));
    }

    @Test
    public void changeIconEnablesOnlyKnownIcons() {
        PackageManager pm = app.getPackageManager();
        ComponentName splash = new ComponentName(app, SplashActivity0.class);
        // Splash is disabled first, so the test can see whether a command turns it back on.
        pm.setComponentEnabledSetting(splash, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // An index equal to Config.totalIcon leaves splash disabled, while index 0 below enables
        // it again.
        open("?changeicon=" + Config.totalIcon);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(splash));
        open("?changeicon=0");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(splash));
    }

    // Checks the retry dialog that is showing, taps Retry and gives what the WebView loaded then.
    String retry() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's title comes from R.string.app_name0, and its message starts with "No
        // internet connection.".
        assertEquals(app.getString(R.string.app_name0), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("No internet connection."));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main thread before the loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return loaded();
    }

    @Test
    public void offlineStartAndLoadErrorOfferRetry() {
        String host = Config.PING_HOST;
        // Names in the .invalid domain never resolve, so the online check fails during this setup.
        Config.PING_HOST = "offline.invalid";
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
        } finally {
            // Restored in finally so that later tests use the real host even if setup throws.
            Config.PING_HOST = host;
        }
        // Offline start loads nothing. Retry then loads the full portal URL.
        assertNull(loaded());
        assertEquals(PORTAL, retry());
        // The new MainActivity replaced the static webView, so its client is fetched again.
        client = shadowOf(MainActivity.webView).getWebViewClient();
        // After a host-lookup error on a page and that page's finish, Retry reloads the failing
        // page rather than the portal.
        client.onReceivedError(MainActivity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", Config.APP_URL + "games");
        client.onPageFinished(MainActivity.webView, Config.APP_URL + "games");
        assertEquals(Config.APP_URL + "games", retry());
    }

    ChangePinActivity openChangePin(String query) {
        open(query);
        // Starts the PIN screen from the queued intent. The WebView is then set to about:blank so
        // that a later portal reload shows in loaded().
        ChangePinActivity activity = Robolectric.buildActivity(ChangePinActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        MainActivity.webView.loadUrl("about:blank");
        return activity;
    }

    // Types the digits one by one into the passcode view and gives the subtitle shown after them.
    String type(ChangePinActivity activity, String digits) {
        // The passcode listener fires only once the field holds four digits, so a PIN is handed
        // over on its fourth append.
        for (char digit : digits.toCharArray()) {
            ((PasscodeView) activity.findViewById(R.id.changePinView)).append(String.valueOf(digit));
        }
        return ((TextView) activity.findViewById(R.id.changePinSubTitle)).getText().toString();
    }

    @Test
    public void newPinTypedTwiceIsSavedAndPortalReloads() {
        ChangePinActivity activity = openChangePin("?activatepin=true");
        // The first four digits lead to a confirmation prompt. The identical second entry saves
        // the PIN, closes the screen and reloads the portal.
        assertEquals("Konfirmasi ulang pin anda", type(activity, "1234"));
        type(activity, "1234");
        assertEquals("1234", prefs().getString("pin", null));
        assertTrue(activity.isFinishing());
        assertEquals(PORTAL, loaded());
    }

    @Test
    public void pinRulesRefuseCurrentPinAndStartOverOnMismatch() {
        prefs().edit().putString("pin", "1234").apply();
        ChangePinActivity activity = openChangePin("?changepin=1");
        // With a current PIN of 1234, entering 1234 again is refused, and the message is shown in
        // red.
        assertEquals("Pin tidak boleh sama dengan saat ini", type(activity, "1234"));
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.changePinSubTitle)).getCurrentTextColor());
        type(activity, "5678");
        // 5678 then 5679 do not match, so the screen starts over at the new-PIN prompt. This 5679
        // counts as a fresh first entry, so the saved PIN stays 1234.
        assertEquals("Masukkan pin baru anda di bawah ini", type(activity, "5679"));
        assertEquals("Konfirmasi ulang pin anda", type(activity, "5679"));
        assertEquals("1234", prefs().getString("pin", null));
    }

    @Test
    public void cancelClosesChangePinAndReloadsPortal() {
        ChangePinActivity activity = openChangePin("?changepin=1");
        activity.findViewById(R.id.btCancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(PORTAL, loaded());
        // A later failed load shows its retry dialog over MainActivity, not over the closed PIN screen.
        shadowOf(MainActivity.webView).getWebViewClient().onReceivedError(MainActivity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", PORTAL);
        shadowOf(Looper.getMainLooper()).idle();
        // Equal window tokens show that the dialog is attached to the window of the WebView's
        // activity.
        assertSame(((Activity) MainActivity.webView.getContext()).getWindow().getAttributes().token, ShadowDialog.getLatestDialog().getWindow().getAttributes().token);
    }

    WebResourceResponse request(String path) {
        // The proxy answers every method with APP_URL plus path, which is the value getUrl must
        // give.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(Config.APP_URL + path));
        return client.shouldInterceptRequest(MainActivity.webView, request);
    }

    void assertServed(String mimeType, String text, WebResourceResponse response) throws Exception {
        assertEquals(mimeType, response.getMimeType());
        assertEquals(text, new String(response.getData().readAllBytes()));
    }

    @Test
    public void portalFilesAreServedFromDevice() throws Exception {
        // Files are stored under bare names because lookups use only the last path segment, so
        // "static/app.css?v=2" finds app.css.
        Files.writeString(new File(app.getFilesDir(), "app.css").toPath(), "body{}");
        Files.writeString(new File(app.getFilesDir(), "main.js").toPath(), "run()");
        Files.writeString(new File(app.getFilesDir(), "page.html").toPath(), "<p>");
        // logo.jpg exists only in the cache directory, and its type below is image/jpg, not the
        // image/jpeg that WebViewResourceMappingHelper maps jpg to. So this response does not take
        // its type from that map.
        Files.writeString(new File(app.getCacheDir(), "logo.jpg").toPath(), "jpeg");
        assertServed("text/css", "body{}", request("static/app.css?v=2"));
        assertServed("application/javascript", "run()", request("static/main.js"));
        assertServed("image/jpg", "jpeg", request("img/logo.jpg"));
        // A png with no copy anywhere gives null, which lets the WebView fetch it from the
        // network.
        assertNull(request("img/missing.png"));
        // html is not a handled extension, so page.html is not served even though a copy exists in
        // the files directory.
        assertNull(request("page.html"));
    }
}

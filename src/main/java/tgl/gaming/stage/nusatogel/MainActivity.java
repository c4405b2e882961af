/*
 * Builds the one screen that shows the portal in a WebView. It registers Config.APP_URL as the
 * Remote Config default for "app_url", then loads that URL with the user's stored biometric and
 * PIN choices added as query parameters. MainActivity and CustomWebViewClient share the WebView
 * and the current URL through static fields, so the client is given both before any load starts.
 * When offline, the client's retry dialog is shown instead of a page.
 */
package tgl.gaming.stage.nusatogel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    static WebView webView;
    static FirebaseRemoteConfig firebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("app_url", Config.APP_URL);
        // Nothing is fetched here, so getString below gives this default until other values are
        // activated.
        firebaseRemoteConfig.setDefaultsAsync(defaults);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient(this));
        setContentView(webView);

        // Preferences come from SplashActivity0's own activity store, so SplashActivity0.onCreate
        // must already have run in this process, since getInstance gives null before that.
        SharedPreferences mSharedPref = SplashActivity0.getInstance().getPreferences(Context.MODE_PRIVATE);
        final boolean biometric = mSharedPref.getBoolean("biometric", false);
        final boolean activatePin = mSharedPref.getBoolean("activatePin", true);
        final boolean useBiometric = mSharedPref.getBoolean("useBiometric", false);

        CustomWebViewClient.webView = webView;
        // With the defaults false, false and true, this gives Config.APP_URL +
        // "&supportBiometric=false&useBiometric=false&pinapk=true", which is the PORTAL URL the
        // tests expect.
        CustomWebViewClient.currentUrl = firebaseRemoteConfig.getString("app_url") + "&supportBiometric=" + biometric + "&useBiometric=" + useBiometric + "&pinapk=" + activatePin;
        // currentUrl is set before this check so that a later retry can load the same URL.
        if (CustomWebViewClient.isOnline()) {
            webView.loadUrl(CustomWebViewClient.currentUrl);
        } else {
            CustomWebViewClient.showRetryConnection();
        }
    }
}

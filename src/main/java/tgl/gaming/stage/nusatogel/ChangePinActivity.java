/*
 * Lets the user set a new PIN by typing it twice on a PasscodeView, then reloads the shared web
 * page. onCreate reads the stored "pin" and "flagNew" from SplashActivity0's private preferences,
 * which CustomWebViewClient writes before it starts this activity. The passcode listener moves
 * through entry, confirmation and save states kept in a one-element array. Both saving and Cancel
 * end in restartMainActivity, which finishes this screen and reloads MainActivity.webView with the
 * preference flags appended as query parameters.
 */
package tgl.gaming.stage.nusatogel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import online.devliving.passcodeview.PasscodeView;

public class ChangePinActivity extends AppCompatActivity {
    /**
     * Preferences from SplashActivity0.getInstance(), the same store CustomWebViewClient writes
     * "flagNew", "activatePin" and "useBiometric" into.
     */
    SharedPreferences mSharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPref = SplashActivity0.getInstance().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPref.edit();
        setContentView(R.layout.activity_change_pin);

        // "0" is the default when no PIN has been saved yet.
        final String oldPin = mSharedPref.getString("pin", "0");
        // True when launched from the activatepin flow and false from changepin. Only when it is
        // false is re-entering the current PIN rejected.
        final boolean flagNew = mSharedPref.getBoolean("flagNew", false);
        final TextView txtSub = findViewById(R.id.changePinSubTitle);

        // A one-element array lets the anonymous listener change the value. An empty string means
        // the first entry has not been taken yet.
        String newPin[] = {""};
        PasscodeView pcView = findViewById(R.id.changePinView);
        // Asks for the soft keyboard 400 ms after being posted rather than directly in onCreate.
        pcView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pcView.requestToShowKeyboard();
            }
        }, 400);
        pcView.setPasscodeEntryListener(new PasscodeView.PasscodeEntryListener() {
            @Override
            public void onPasscodeEntered(String passcode) {
                // Resets the colour on every entry so an earlier red message does not persist.
                txtSub.setTextColor(Color.WHITE);

                // Example with stored PIN 1234 and flagNew false: 1234 is rejected; 5678 is held;
                // 9999 clears it and restarts entry; a second 5678 saves and leaves.
                if (oldPin.equals(passcode) && !flagNew) {
                    pcView.clearText();
                    txtSub.setText("Pin tidak boleh sama dengan saat ini");
                    txtSub.setTextColor(Color.RED);
                } else if (newPin[0].equals("")) {
                    newPin[0] = passcode;
                    pcView.clearText();
                    txtSub.setText("Konfirmasi ulang pin anda");
                } else if (!newPin[0].equals("") && !newPin[0].equals(passcode)) {
                    newPin[0] = "";
                    pcView.clearText();
                    txtSub.setText("Masukkan pin baru anda di bawah ini");
                } else {
                    // The editor was created in onCreate. apply writes asynchronously, before
                    // restartMainActivity re-reads the same preferences.
                    editor.putString("pin", passcode);
                    editor.apply();
                    txtSub.setText("");
                    restartMainActivity();
                }
            }
        });

        // Cancel leaves the stored PIN unchanged and reloads the page the same way a save does.
        Button btCancel = findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartMainActivity();
            }
        });
    }

    /**
     * Finishes first, then reloads. It re-reads the flags so values changed by CustomWebViewClient
     * are sent. The parameters start with "&", so they append to a query string already present in
     * app_url. "activatePin" defaults to true, while the other two default to false.
     */
    private void restartMainActivity() {
        finish();
        SharedPreferences mSharedPref = SplashActivity0.getInstance().getPreferences(Context.MODE_PRIVATE);
        final boolean biometric = mSharedPref.getBoolean("biometric", false);
        final boolean activatePin = mSharedPref.getBoolean("activatePin", true);
        final boolean useBiometric = mSharedPref.getBoolean("useBiometric", false);

        MainActivity.webView.loadUrl(MainActivity.firebaseRemoteConfig.getString("app_url") + "&supportBiometric=" + biometric + "&useBiometric=" + useBiometric + "&pinapk=" + activatePin);
        // The cast requires the WebView's context to be an Activity. The constructor also replaces
        // the static activity in CustomWebViewClient. This subclass's shouldOverrideUrlLoading
        // returns false without calling super, so isRedirected is never set and every
        // onPageStarted runs as a fresh load.
        MainActivity.webView.setWebViewClient(new CustomWebViewClient((Activity) MainActivity.webView.getContext()) {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                return false;
            }

            @Override
            public void onPageFinished(final WebView webView, final String url) {
                super.onPageFinished(webView, url);
            }
        });
    }
}

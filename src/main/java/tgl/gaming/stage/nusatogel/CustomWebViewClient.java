/*
 * Handles the app's WebView traffic. Requests with mapped extensions are served from local assets,
 * files or an image cache. Page URLs containing keywords act as commands: they update preferences,
 * open ChangePinActivity or switch the enabled launcher alias. Load errors show a retry dialog.
 * The activity, WebView and last finished URL live in static fields. The newest constructor call
 * therefore decides which activity hosts dialogs and starts activities, and Retry reloads whatever
 * page last finished. onPageFinished must run before Retry has a WebView and URL to use.
 */
package tgl.gaming.stage.nusatogel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class CustomWebViewClient extends WebViewClient {
    private static final String TAG = "CustomWebViewClient";
    /**
     * Set by shouldOverrideUrlLoading and cleared at the end of onPageStarted. While true, the
     * default branch skips super and dialog dismissal.
     */
    private boolean isRedirected;
    /**
     * Static, so it is shared by every instance. Each construction overwrites it.
     */
    private static Activity act;
    static WebView webView;
    public static String currentUrl;
    private ProgressDialog progressDialog;

    public CustomWebViewClient(Activity act) {
        CustomWebViewClient.act = act;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Extract the URL and its file extension from the request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // The helper derives an extension from the URL, and that extension chooses between
            // local serving and normal network loading.
            String url = request.getUrl().toString();
            String ext= WebViewResourceMappingHelper.getInstance().getFileExt(url);

            // Check if it to be overridden
            if (WebViewResourceMappingHelper.getInstance().getOverridableExtensions().contains(ext)){
                // A local asset wins over a local file. Either one needs a non-empty path and MIME
                // type. A read failure falls back to the default network load.
                String localAssetPath = WebViewResourceMappingHelper.getInstance().getLocalAssetPath(url);
                if(StringUtils.isNotEmpty(localAssetPath)){
                    String mimeType = WebViewResourceMappingHelper.getInstance().getMimeType(ext);
                    // Mime type can be picked from Android's MimeTypeMap as well.
                    if (StringUtils.isNotEmpty(mimeType)) {
                        try {
                            return WebViewResourceMappingHelper.getWebResourceResponseFromAsset(localAssetPath, mimeType, "UTF-8");
                        } catch (IOException e) {
                            return super.shouldInterceptRequest(view, request);
                        }
                    }
                }
                // Reached when no asset path or MIME type was found for this URL.
                String localFilePath = WebViewResourceMappingHelper.getInstance().getLocalFilePath(url);
                if(StringUtils.isNotEmpty(localFilePath)){
                    String mimeType = WebViewResourceMappingHelper.getInstance().getMimeType(ext);
                    // Mime type can be picked from Android's MimeTypeMap as well.
                    if (StringUtils.isNotEmpty(mimeType)) {
                        try {
                            return WebViewResourceMappingHelper.getWebResourceResponseFromFile(localFilePath, mimeType, "UTF-8");
                        } catch (FileNotFoundException e) {
                            return super.shouldInterceptRequest(view, request);
                        }
                    }
                }
            }

            // Extensions ending in "jpg" are answered from the ImageUtils cache with type
            // image/jpg. "jpeg" does not match. A null result falls through to the default load,
            // and any exception returns the default response.
            if (ext.endsWith("jpg")) {
                try {
                    InputStream cachedImage = ImageUtils.readFromCacheSync(url);
                    if (cachedImage != null) {
                        return new WebResourceResponse("image/jpg", "UTF-8", cachedImage);
                    }
                } catch (Exception e) {
                    return super.shouldInterceptRequest(view, request);
                }
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // These are plain substring tests on the whole URL. The branches run in the order
        // activatepin, changepin, biometric, changeicon. For example, a URL containing both
        // "changepin" and "biometric" only triggers the PIN screen.
        boolean changeIcon = url.contains("changeicon");
        boolean activatePin = url.contains("activatepin");
        boolean changePin = url.contains("changepin");
        boolean useBiometric = url.contains("biometric");

        Uri uri = Uri.parse(url);

        SharedPreferences mSharedPref = SplashActivity0.getInstance().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPref.edit();

        Log.e("TEST", "TEST : " + url);
        if (activatePin) {
            // Any value other than "false" counts as true. For example, activatepin=0 stores true.
            boolean activatepin = !uri.getQueryParameter("activatepin").equals("false");

            editor.putBoolean("activatePin", activatepin);
            editor.apply();
            // Enabling sets flagNew so ChangePinActivity accepts the current PIN. Disabling only
            // stores false and opens nothing.
            if (activatepin) {
                editor.putBoolean("flagNew", true);
                editor.apply();
                Intent changePinIntent = new Intent(act, ChangePinActivity.class);
                act.startActivity(changePinIntent);
            }

        } else if (changePin) {
            // flagNew false makes ChangePinActivity reject reusing the current PIN.
            editor.putBoolean("flagNew", false);
            editor.apply();
            Intent changePinIntent = new Intent(act, ChangePinActivity.class);
            act.startActivity(changePinIntent);

        } else if (useBiometric) {
            boolean biometric = !uri.getQueryParameter("biometric").equals("false");

            editor.putBoolean("useBiometric", biometric);
            editor.apply();

        } else if (changeIcon) {
            String icon = uri.getQueryParameter("changeicon");
            // With totalIcon 1, index 0 passes and index 1 returns early (1+1 > 1). The early
            // return skips the isRedirected reset at the end of this method.
            int index = Integer.parseInt(icon);

            if (index + 1 > Config.totalIcon)
                return;

            String activityName = SplashActivity0.getInstance().getPackageName();
            PackageManager pm = SplashActivity0.getInstance().getPackageManager();
            // Disables every alias except the chosen one. Enabling then uses the raw query string,
            // so "0" enables ".SplashActivity0". DONT_KILL_APP keeps the process running.
            for (int i = 0; i < Config.totalIcon; i++) {
                if (i != index) {
                    ComponentName compName = new ComponentName(SplashActivity0.getInstance(), activityName + ".SplashActivity" + i);
                    pm.setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }

            ComponentName compName = new ComponentName(SplashActivity0.getInstance(), activityName + ".SplashActivity" + icon);
            pm.setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        } else {
            // Ordinary page loads reach this branch. Keyword URLs skip super entirely.
            if(!isRedirected){
                super.onPageStarted(webView, url, favicon);
                Log.e(TAG, "CustomView : " + url);
                if(progressDialog!=null&&progressDialog.isShowing()) {
                    Log.e(TAG, "PROGRESS DIALOGG dismiss");
                    progressDialog.dismiss();
                    progressDialog=null;
                }
            }
        }

        // Runs after every branch except an out-of-range changeicon index.
        isRedirected = false;
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Dismisses any visible progress dialog when a response carries an HTTP error status.
        if(progressDialog!=null&&progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog=null;
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // WebViewClient's default cancels the load on any SSL error.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onPageFinished(final WebView webView, final String url) {
        super.onPageFinished(webView, url);
        // Stores the view and URL that showRetryConnection reloads.
        CustomWebViewClient.webView = webView;
        currentUrl = url;
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself. The flag marks the next
        // onPageStarted as a redirect.
        isRedirected = true;
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // This error overload shows a new retry dialog for each reported error.
        showRetryConnection();
    }

    // PING (CONNECTION CHECK)
    static Boolean isOnline() {
        try {
            // Runs the system ping with three packets and blocks the calling thread until it
            // exits. Exit status 0 gives true; a non-zero status or any exception gives false.
            Process process = Runtime.getRuntime().exec("ping -c 3 " + Config.PING_HOST);
            int returnVal = process.waitFor();
            process.destroy();
            return returnVal == 0;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // Retry Dialog
    static void showRetryConnection() {
        // Posting to the UI thread lets callers on any thread use this method. The dialog cannot
        // be cancelled, so Retry is the only way to close it. Retry reloads currentUrl in the
        // static webView, both of which are set by onPageFinished.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(act.getResources().getString(R.string.app_name0))
                        .setMessage("No internet connection. Make sure Wi-Fi or cellular data is turned on, then try again.")
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                webView.loadUrl(currentUrl);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }
}

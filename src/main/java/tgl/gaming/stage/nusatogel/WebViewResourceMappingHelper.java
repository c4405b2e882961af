/*
 * Decides how a web request can be answered from the device. It reduces a URL to its file name and
 * lower-case extension and gives a MIME type for the six handled extensions. It then looks for a
 * file of that name among the top-level app assets or in the files directory, and wraps the chosen
 * one in a WebResourceResponse. Every lookup goes through SplashActivity0's instance, so that
 * activity must have been created first.
 */
package tgl.gaming.stage.nusatogel;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WebViewResourceMappingHelper {
    private static WebViewResourceMappingHelper instance;
    /**
     * Extension to MIME type; filled only by the constructor, and its keys are the extensions that
     * may be served locally.
     */
    private final Map<String, String> mimeTypes = new HashMap<>();

    private WebViewResourceMappingHelper() {
        mimeTypes.put("js", "application/javascript");
        mimeTypes.put("css", "text/css");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("svg", "image/svg+xml");
        mimeTypes.put("woff2", "font/woff2");
    }

    public static WebViewResourceMappingHelper getInstance() {
        if (instance == null) {
            instance = new WebViewResourceMappingHelper();
        }
        return instance;
    }

    // A URL's file name: the last segment of its path, the name its copy on the device is kept under.
    static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? "" : name;
    }

    public String getFileExt(String url) {
        String name = getFileName(url);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the map's live key set, so callers see exactly the extensions getMimeType knows.
     */
    public Set<String> getOverridableExtensions() {
        return mimeTypes.keySet();
    }

    /**
     * Unknown extensions, such as "html" or "", give null.
     */
    public String getMimeType(String ext) {
        return mimeTypes.get(ext);
    }

    /**
     * Lists only the root of the assets folder and compares bare names. An asset inside a
     * subfolder is never matched, and "" means either no match or a failed listing.
     */
    public String getLocalAssetPath(String url) {
        String name = getFileName(url);
        try {
            String[] assets = SplashActivity0.getInstance().getAssets().list("");
            return Arrays.asList(assets).contains(name) ? name : "";
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * A directory with that name does not count. "" means there is no such file.
     */
    public String getLocalFilePath(String url) {
        File file = new File(SplashActivity0.getInstance().getFilesDir(), getFileName(url));
        return file.isFile() ? file.getPath() : "";
    }

    /**
     * The asset stream is opened here and owned by the response. A missing asset throws
     * IOException instead of giving a response.
     */
    public static WebResourceResponse getWebResourceResponseFromAsset(String path, String mimeType, String encoding) throws IOException {
        return new WebResourceResponse(mimeType, encoding, SplashActivity0.getInstance().getAssets().open(path));
    }

    public static WebResourceResponse getWebResourceResponseFromFile(String path, String mimeType, String encoding) throws FileNotFoundException {
        return new WebResourceResponse(mimeType, encoding, new FileInputStream(path));
    }
}

/*
 * Opens the app-cache copy of a URL's file, stored under the name
 * WebViewResourceMappingHelper.getFileName gives, or returns null when no such regular file
 * exists.
 */
package tgl.gaming.stage.nusatogel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageUtils {
    public static InputStream readFromCacheSync(String url) throws FileNotFoundException {
        File file = new File(SplashActivity0.getInstance().getCacheDir(), WebViewResourceMappingHelper.getFileName(url));
        return file.isFile() ? new FileInputStream(file) : null;
    }
}

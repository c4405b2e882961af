package tgl.gaming.stage.nusatogel;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageUtils {
    // The cached copy of an image is named by the last segment of its URL's path.
    public static InputStream readFromCacheSync(String url) throws FileNotFoundException {
        File file = new File(SplashActivity0.getInstance().getCacheDir(), Uri.parse(url).getLastPathSegment());
        return file.isFile() ? new FileInputStream(file) : null;
    }
}

/*
 * Holds app-wide constants and mutable static state. This covers key names suffixed with DOMAIN,
 * the launcher icon count, a ping host overridable through the "ping.host" system property, and
 * counters.
 */
package tgl.gaming.stage.nusatogel;

public class Config {
    public static final String DOMAIN = "nusatogel";
    public static final String APP_URL = "https://portal.example/";
    public static final String PARTNER_NAME = DOMAIN;
    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version_" + DOMAIN;
    public static final String KEY_UPDATE_URL = "force_update_store_url_" + DOMAIN;
    /**
     * CustomWebViewClient accepts changeicon indexes from 0 to totalIcon minus one.
     */
    public static final int totalIcon = 1;
    public static String PING_HOST = System.getProperty("ping.host", "8.8.8.8");
    public static boolean biometricEnabled = false;
    public static int countPin = 0;
    public static int countBio = 0;
}

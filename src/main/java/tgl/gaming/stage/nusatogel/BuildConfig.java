package tgl.gaming.stage.nusatogel;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "tgl.gaming.stage.nusatogel";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "5.0.5";
}

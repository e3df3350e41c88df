package fragments.com.incodemobile.delivery.delivery_android_2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "bambook.inuwa.ru";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "inuwabambook";
  public static final int VERSION_CODE = 75;
  public static final String VERSION_NAME = "1.7.3.8";
}

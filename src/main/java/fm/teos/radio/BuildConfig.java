package fm.teos.radio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "fm.teos.radio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "teos";
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "3.0.1";
  public static final String ENDPOINT = "https://api.example/mobile/api";
  public static final String HQ_STREAM = "http://stream.example:8004/mp3_hq";
  public static final String LQ_STREAM = "http://stream.example:8004/mp3_lq";
  public static final String CHANNEL_ID = "teos_notif_channel";
  public static final int REQUEST_CODE_STOP = 19071990;
  public static final int NOTIFICATION_ID = 19091988;
  public static final String LOGIN = "YOUR_SIP_LOGIN";
  public static final String PASSWORD = "YOUR_SIP_PASSWORD";
  public static final String USER = "100@sip.example";
}

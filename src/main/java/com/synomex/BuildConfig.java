package com.synomex;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.samplev5";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sampleProd";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "1.0.22";
  public static final String DOMAIN_NAME = "apphost.example";
  public static final String DEFAULT_TEMPLATE_SUB_DOMAIN = "sampleorg";
  public static final String COFIG_REST_API_HOST = "https://sampleorg.apphost.example";
  public static final String REST_API_HOST = "https://sampleorg.apphost.example";
  public static final String ELASTIC_SEARCH_HOST = "https://sampleorg.apphost.example";
  public static final String SOCKET_HOST = "https://socket.apphost.example";
  public static final String INTEGRATION_HOST = "https://integration.apphost.example";
  public static final String FILE_HOST = "https://files.apphost.example";
  public static final String APP_FILE_HOST = "https://devfiles.apphost.example";
  public static final String APP_URL_CONTENT_TYPE = "https://apps.apphost.example";
  public static final String SENDER_ID = "YOUR_SENDER_ID";
  public static final String DB_NAME = "sampledb";
  public static final int DB_VERSION = 42;
  public static final String AUTHORITY = "com.samplev5.database";
  public static final String HEADER_COLOR = "#FFFFFF";
  public static final int APP_DEFAULT_THEME = 6;
  public static final boolean IS_IN_APPNOTIFICATION = Boolean.parseBoolean("true");
  public static final boolean IS_HIDE_POST = Boolean.parseBoolean("true");
  public static final boolean IS_HIDE_FILE_SECTION = Boolean.parseBoolean("true");
  public static final boolean IS_HIDE_NOTE = Boolean.parseBoolean("true");
  public static final boolean IS_DEFAULT_USER_LOGIN = Boolean.parseBoolean("false");
  public static final String SYNC_MOBILE_FIRST = "smV8";
  public static final boolean LOAD_HTML_DIRECTLY = Boolean.parseBoolean("true");
}

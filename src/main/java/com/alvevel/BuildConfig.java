package com.alvevel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alvevel.alvevel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final String PRODUCTION = "product";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.3";
  public static final String BUILD_TS = "2023-06-20 08:55:28 +0700";
  public static final String GIT_BRANCH = "refs/heads/release/app_android_1.3";
  public static final String GIT_REVISION = "abf1a16c0aa199a97441c83b197f0a2e7e4bbdbb";
  public static final String ENVIRONMENT = "PRODUCT";
  public static final String DOMAIN_WEBVIEW = "http://webview.app.example";
  public static final String SERVER_URL = "http://server.app.example:9119";
  public static final String IMAGE_SERVER_URL = "http://server.app.example:9117/";
  public static final String TOKBOX_API_KEY = "YOUR_TOKBOX_API_KEY";
  public static final String CHAT_SERVER_IP = "http://chat.app.example";
  public static final int CHAT_SERVER_PORT = 9111;
}

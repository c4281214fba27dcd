package com.renvalin.fateyandroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fateyapp.enjoyapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "2.2.1";
  // Fields from build type: release
  public static final String IMAGE_SERVER_URL = "http://203.0.113.10/img2/img.php?txt=";
  public static final String REGISTER_SERVER_URL = "http://api.example/registToken.php";
  public static final String SIP_SERVER = "sip.example";
  public static final String SIP_SERVER_PORT = "5080";
}

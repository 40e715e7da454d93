package com.fenterio.commerce;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  
  public static final String APPLICATION_ID = "com.fenterio.commerce";
  
  public static final String BUILD_TYPE = "debug";
  
  public static final String FLAVOR = "Converge";
  
  public static final int VERSION_CODE = 1;
  
  public static final String VERSION_NAME = "4.1.0.9";
  
  public static final String CARD_EASE_XML_VERSION = "1.14.2089";
  
  public static final String CARD_EASE_MOBILE_VERSION = "1.14.2089";
}

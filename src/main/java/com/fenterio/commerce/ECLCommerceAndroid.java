/*
 * Starts the library on Android. It loads the native security library and builds the injected
 * factories from the Application. It checks for root unless the account class name contains the
 * debug marker, then runs the shared initialize. initializeSimulator uses simulator factories,
 * always checks for root and sets the blob folder to external storage. Each failing step returns
 * its error at once.
 */
package com.fenterio.commerce;

import android.app.Application;
import android.os.Environment;

import com.fenterio.commerce.common.ECCError;

import deckard.DeckardAndroidModule;
import deckard.security.android.AndroidRootDetection;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ECLCommerceAndroid extends ECLCommerce {

  private static AndroidSecIFHelper securityHelper;
  private static AndroidRootDetection rootDetection;
  private static final String securityLibraryName = "commercesecurity";
  private static final String accountClassName = "com.fenterio.commerce.ad";
  private static final String debugClassMarker = "ConvergeAccount";
  private static final Logger androidLogger = LoggerFactory.getLogger(ECLCommerceAndroid.class);

  public static ECCError initialize(Application application) {


    // ------------------ Security Solution / Obfuscation Section ---------------------
    boolean securityInitialized = SecurityIFImpl.init((securityHelper = new AndroidSecIFHelper(application)), securityLibraryName);

    // On failure the static helper is cleared and no factories are built.
    if (!securityInitialized) {
      securityHelper = null;
      return new ECLCommerceError(ECLCommerceError.Codes.ECLSecurityLibraryNotFound);
    }


    // ----------------------- Commerce Section ----------------------------


    DeckardAndroidModule deckardAndroidModule = new DeckardAndroidModule(application);

    com.fenterio.commerce.DaggerCommerceFactoriesAndroid.Builder factoryBuilder = DaggerCommerceFactoriesAndroid.builder();
    // This assignment makes the inherited createAccount and getVersionInformation usable, so it
    // must precede initialize().
    commerceFactories = factoryBuilder.deckardAndroidModule(deckardAndroidModule).build();

    // look up the account class by name to determine whether this build is the obfuscated or debug version
    boolean obfuscate = true;

    try
    {
      // Root checking stays on when the class is missing or its name lacks the marker; only a
      // found class whose name contains the marker turns it off.
      Class accountPackageCheck = Class.forName(accountClassName);

      if (accountPackageCheck != null)
      {
        String className = accountPackageCheck.getName();
        androidLogger.info(className);
        if (className.contains(debugClassMarker))
        {
          obfuscate = false;
          androidLogger.info("running debug version");
        }
        else
        {
          androidLogger.info("running obfuscated version");
        }
      }
      else
      {
        androidLogger.info("running obfuscated version");
      }
    }
    catch (ClassNotFoundException e)
    {
      androidLogger.info("running obfuscated version");
    }

    if (obfuscate)
    {
      // A rooted device returns ECLDeviceRooted before any TLV or string setup, and the detector
      // is kept only when the check passes.
      rootDetection = new AndroidRootDetection(commerceFactories.getContext());

      if (rootDetection.isRooted()) {
        rootDetection = null;
        return new ECLCommerceError(ECLCommerceError.Codes.ECLDeviceRooted);
      }
    }

    return initialize();
  }

  public static ECCError initialize(Application application, Map<String,String> tagList) {
    // The map is checked first, so an invalid map returns before any Android setup runs.
    ECCError replaceResult = replaceCustomTlvList(tagList);
    if (replaceResult == null) {
      return initialize(application);
    }
    else {
      return replaceResult;
    }
  }

  /**
   * This method should NOT be used for production.
   *
   * @param application the application to initialize the library for
   */
  public static ECCError initializeSimulator(Application application) {

      boolean securityInitialized = SecurityIFImpl.init(securityHelper = new AndroidSecIFHelper(application), securityLibraryName);

    if (!securityInitialized) {
      securityHelper = null;
      return new ECLCommerceError(ECLCommerceError.Codes.ECLSecurityLibraryNotFound);
    }

    DeckardAndroidModule deckardAndroidModule = new DeckardAndroidModule(application);

    com.fenterio.commerce.DaggerCommerceFactoriesAndroidSimulator.Builder factoryBuilder = DaggerCommerceFactoriesAndroidSimulator.builder();
    commerceFactories = factoryBuilder.deckardAndroidModule(deckardAndroidModule).build();

    // Unlike initialize, this path checks for root unconditionally.
    rootDetection = new AndroidRootDetection(commerceFactories.getContext());

    if (rootDetection.isRooted()) {
      rootDetection = null;
      return new ECLCommerceError(ECLCommerceError.Codes.ECLDeviceRooted);
    }

    BlobSaver.setBlobFolder(Environment.getExternalStorageDirectory() + "/");

    return initialize();
  }
}

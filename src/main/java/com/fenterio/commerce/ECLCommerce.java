/*
 * Prepares the library. initialize logs version and system details, loads the TLV translator and
 * then the string tables, and the map overload first installs a custom TLV tag map. createAccount
 * and getVersionInformation read factory sets from the static commerceFactories, which must be
 * assigned first. createAccount tries each account factory and reports through the dispatcher when
 * none produces an account.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main class of the library. This class allows the application to initialize the library
 * so that it is ready to handle payment transactions. You first call one of the initialize
 * methods and then you create an account with {@link ECLCommerce#createAccount(ECLAccountListener, ECLDispatcher)}.
 */
public class ECLCommerce
{
  // assigned in ECLCommerceAndroid.initialize
  public static CommerceFactories commerceFactories;
  public static final Logger logger = LoggerFactory.getLogger(ECLCommerce.class);
  /**
   * Shared static map; replaceCustomTlvList swaps in a new map only after every entry passes, so a
   * failed call leaves the previous map untouched.
   */
  private static Map<String,String> customTlvList = new HashMap<>();

  public static void createAccount(final ECLAccountListener listener, ECLDispatcher dispatcher)
  {
    ECLAccountInterface account = null;
    Set<AccountFactory> accountCreators = commerceFactories.getAccountCreators();

    // The first factory returning a non-null account ends the search, in whatever order the set
    // iterates. A successful account is neither returned nor stored here.
    for (AccountFactory accountCreator : accountCreators)
    {
      account = accountCreator.createAccount(listener, dispatcher);
      if (account != null)
        break;
    }

    if (account == null)
    {
      // The failure callback is posted through the dispatcher rather than called directly, with a
      // null account and an invalid-listener error.
      dispatcher.postRunnable(() -> listener.accountDidFailToInitialize(null, new ECLCommerceError(ECLCommerceError.Codes.ECLInvalidAccountListener)));
    }
  }

  public static List<ECLVersionInfo> getVersionInformation()
  {
    Set<List<ECLVersionInfo>> versionInfoSet = commerceFactories.getVersionInfo();
    List<ECLVersionInfo> versionInfoList = new ArrayList<>();
    // The core version comes first, then the factory lists, then card reader, printer and check
    // reader entries; providers returning null are skipped.
    versionInfoList.add(new ECLVersionInfo("commerce-core", CommerceVersion.getCommerceVersion()));

    for (List<ECLVersionInfo> versionInfos : versionInfoSet)
    {
      versionInfoList.addAll(versionInfos);
    }

    Set<DeviceProvider<ECLCardReaderInterface>> cardReaders = commerceFactories.getConvergeCardReaders();
    for (DeviceProvider<ECLCardReaderInterface> cardReader : cardReaders)
    {
      List<ECLVersionInfo> versionInfos = cardReader.getVersionInfos();
      if (versionInfos != null)
      {
        versionInfoList.addAll(versionInfos);
      }
    }

    Set<DeviceProvider<ECLPrinterInterface>> printers = commerceFactories.getConvergePrinters();
    for (DeviceProvider<ECLPrinterInterface> printer : printers)
    {
      List<ECLVersionInfo> versionInfos = printer.getVersionInfos();
      if (versionInfos != null)
      {
        versionInfoList.addAll(versionInfos);
      }
    }

    Set<DeviceProvider<ECLCheckReaderInterface>> checkReaders = commerceFactories.getConvergeCheckReaders();
    for (DeviceProvider<ECLCheckReaderInterface> checkReader : checkReaders)
    {
      List<ECLVersionInfo> versionInfos = checkReader.getVersionInfos();
      if (versionInfos != null)
      {
        versionInfoList.addAll(versionInfos);
      }
    }

    return versionInfoList;
  }

  /**
   * This method launches the library and must be called before calling into the library for anything
   * else such as {@link ECLAccountInterface}
   */
  public static ECCError initialize() {

    logger.info("--------------------Commerce SDK--------------------");

    // get List<ECLVersionInfo>

    try {
      // Any exception while gathering versions, including a still-null commerceFactories, is
      // logged and ignored so start-up continues.
      List<ECLVersionInfo> versionInformation = getVersionInformation();
      for (ECLVersionInfo versionInfo : versionInformation) {
        logger.info(versionInfo.toString());
      }
    }
    catch (Exception e) {
      logger.info("failed retrieving versions");
    }

    try {
      logger.info("Java Version: {}", System.getProperty("java.version"));
      logger.info("Java Vendor: {}", System.getProperty("java.specification.vendor"));
      logger.info("OS: {}", System.getProperty("os.name"));
      logger.info("OS Arch: {}", System.getProperty("os.arch"));
      logger.info("OS Version: {}", System.getProperty("os.version"));
      logger.info("User Language: {}", System.getProperty("user.language"));
      logger.info("User Region: {}", System.getProperty("user.region"));
      logger.info("Http UserAgent: {}", System.getProperty("http.agent"));
    }
    catch (Exception e)
    {
      logger.info("Exception when logging system properties");
    }

    try
    {
      // A missing native TLV library raises UnsatisfiedLinkError, an Error rather than an
      // Exception, so it needs this catch. It stops initialize before the string tables load.
      TlvDictionaryTranslator.initialize();
    } catch (UnsatisfiedLinkError e)
    {
      return new ECLCommerceError(ECLCommerceError.Codes.ECLTlvLibraryNotFound);
    }

    return LocaleStrings.loadStringTables();
  }

  public static ECCError initialize(Map<String,String> tagList) {

    // The tag map is checked and installed first, and an invalid map returns its error without
    // initializing anything.
    ECCError replaceResult = replaceCustomTlvList(tagList);

    if (replaceResult != null) {
      return replaceResult;
    }

    return initialize();
  }

  public static ECCError replaceCustomTlvList(Map<String,String> tagList) {
    Map<String,String> customTags = new HashMap<>();

    //if caller doesn't supply list of tags, clear the custom tag list
    if (tagList == null || tagList.isEmpty()) {
      logger.debug("tagList param was empty, clearing custom tag list");
      ECLCommerce.customTlvList.clear();
    }
    else {
      for (String tag : tagList.keySet()) {

        // Each entry needs a non-empty tag and value, and the tag must be in ignoredCodes; a
        // single bad entry fails the whole call.
        if (tag == null || tag.isEmpty() || tagList.get(tag) == null || tagList.get(tag).isEmpty()) {
          logger.error("tagList missing values");
          return new ECLCommerceError(ECLCommerceError.Codes.ECLUnableToInitialize);
        }
        else if (EmvTagCodes.ignoredCodes.contains(tag) && !customTags.containsKey(tag)){
          customTags.put(tag, tagList.get(tag));
          logger.debug("adding tag to customTagList: {}", tag);
        }
        else {
          logger.error("tag: {} not customizable", tag);
          return new ECLCommerceError(ECLCommerceError.Codes.ECLUnableToInitialize);
        }
      }
      ECLCommerce.customTlvList = customTags;
    }

    return null;
  }

  public static Map<String,String> getCustomTlvList() {
    // The view wraps the map current at call time. A later replacement installs a new map the old
    // view does not show, while clearing empties the current map in place.
    return Collections.unmodifiableMap(ECLCommerce.customTlvList);
  }
}

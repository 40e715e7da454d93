/*
 * Keeps one selected device and runs device searches across registered providers, merging what
 * they find by device name. startSearch records the providers taking part, a new searchId and a
 * dispatching listener, then asks each provider to search. Providers report back through
 * onDeviceFound and onDeviceSearchDone, and the search ends when the last provider is done, when
 * the timeout task fires, or when stopFindingDevices runs. Search bookkeeping happens while
 * synchronized on the manager. Status listeners are kept in a list and moved to each newly
 * selected device, and the connection callback selects or clears the device on initialization and
 * disconnect.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the ECLDevicesInterface allowing it to delegate searching
 * and status to device providers.
 *
 * In this implementation, the provider is the device (reader or bbpos).
 * Delegation is used to communicate with the provider and handles to ensure
 * that all of them are done searching before returning.
 *
 * @param <DeviceType> class type of the Card Reader or Emulator
 */

class DeviceManager<DeviceType extends ECLDeviceInterface> implements DeviceProviderSearchingListener, ECLDevicesInterface {

  /// A reference to the device object
  private DeviceType selectedDevice;
  /**
   * Set when a search starts and cleared when it completes or is stopped. startSearch rejects a
   * new search while this is non-null.
   */
  private ECLDevicesSearchingListener searchListener;
  /**
   * One entry per device name, compared ignoring case, holding every connection type reported for
   * that name during the current search.
   */
  private List<ECLDeviceSearchResult> searchResults;
  private EnumSet<ECLDeviceConnectionType> connectionTypes;
  /**
   * The last scheduled timeout runnable, kept so it can be cancelled through callbackDispatcher.
   */
  private Runnable searchTimeoutTask;

  private HashSet<DeviceProvider<DeviceType>> providers;
  /**
   * Providers still taking part in the current search. Reports from a provider are ignored once it
   * has left this set.
   */
  private HashSet<DeviceProvider<DeviceType>> providersSearching = new HashSet<>();
  /**
   * Incremented for each started or stopped search. A timeout task captures the value and does
   * nothing if it has changed, and each provider's filter is built with it.
   */
  private int searchId = 0;
  private List<ECLDeviceStatusListener> statusListeners;
  private ECLDispatcher dispatcher;
  private ECLDispatcher callbackDispatcher;
  protected static final Logger LOGGER = LoggerFactory.getLogger(DeviceManager.class);
  private CardReaderConnectionHandler deviceEventCallback;
  /**
   * Given to a selected CardReader as its production flag in setSelectedDevice.
   */
  private boolean disconnectOption;
  private ECLConnectionConfiguration connectionConfiguration;

  /**
   * Constructor taking the dispatchers used to post events.
   *
   * @param dispatcher Dispatcher used to post search listener callbacks.
   * @param callbackDispatcher Dispatcher used to schedule the search timeout.
   */

  public DeviceManager(ECLDispatcher dispatcher, ECLDispatcher callbackDispatcher){
    this.dispatcher = dispatcher;
    this.callbackDispatcher = callbackDispatcher;
    this.providers = new HashSet();
    // A disconnect clears the selection and initialization selects the reported device.
    // setSelectedDevice calls attachDevice so this callback follows each new selection.
    this.deviceEventCallback = new CardReaderConnectionHandler() {
      DeviceManager outer = DeviceManager.this;
      @Override
      public void onDisconnected() {
        if(outer != null)
          outer.setSelectedDevice(null);
      }

      @Override
      public void onInitialized(ECLDeviceInterface device) {
        if(outer != null)
          outer.setSelectedDevice((DeviceType)device);
      }
    };
    this.statusListeners = new ArrayList<ECLDeviceStatusListener>();
  }
  void setDisconnectOption(boolean disconnectOption) {

    this.disconnectOption = disconnectOption;
  }

  private boolean isDisconnectOption() {

    return disconnectOption;
  }

  void addProvider(DeviceProvider<DeviceType> provider){
    this.providers.add(provider);
  }

  Set<DeviceProvider<DeviceType>> getProviders(){
    return providers;
  }

  @Override
  public boolean hasDevice() {

    return this.selectedDevice != null;
  }

  public void setConnectionConfiguration(ECLConnectionConfiguration configuration) {
    this.connectionConfiguration = configuration;
  }

  public boolean matchesConfiguration(ECLConnectionConfiguration configuration){
    // Returns false when no configuration has been set; otherwise isSameConfiguration decides.
    return this.connectionConfiguration != null && this.connectionConfiguration.isSameConfiguration(configuration);
  }

  /**
   * Acts only when nothing is selected and takes the first non-null default device. Providers live
   * in a HashSet, so which provider is asked first is not fixed.
   */
  public void selectDefaultDevice(){
    if(getCurrentDevice()==null){
      for(DeviceProvider<DeviceType> provider : providers){
        DeviceType device = provider.getDefaultDevice();
        if(device!=null){
          setSelectedDevice(device);
          break;
        }
      }
    }
  }

  /**
   * @return Returns the device currently set by setDeviceToUse()
   * This function primarily used by internal ECL modules that need access to the
   * device, such as transactions.
   */

  public DeviceType getCurrentDevice(){
    return this.selectedDevice;
  }

  @Override
  public Object getSelectedDevice() {
    return getCurrentDevice();
  }

  protected void setSelectedDevice(DeviceType device){

    // Reselecting the same instance returns early, so the device is not released and listeners are
    // not attached a second time.
    if(device == this.selectedDevice){
      return;
    }
    // The outgoing device is told it will be released and loses every manager-level status
    // listener before the switch.
    if(this.selectedDevice!=null) {
      this.selectedDevice.deviceWillBeReleased();
      for(ECLDeviceStatusListener listener : statusListeners){
        this.selectedDevice.removeStatusListener(listener);
      }
    }
    // Also called with null, so the connection callback follows a cleared selection too.
    deviceEventCallback.attachDevice(device);
    this.selectedDevice=device;
    if(device instanceof CardReader) {
      // The language reset runs on a new thread and may still be running after this method
      // returns, while the production flag is set right away.
      new Thread(() -> ((CardReader)device).resetCurrentLanguage2()).start();
      ((CardReader)selectedDevice).setIsProduction(isDisconnectOption());
    }
    if(device != null) {
      for(ECLDeviceStatusListener listener : statusListeners){
        this.selectedDevice.addStatusListener(listener);
      }
    }
    if(device==null)
      LOGGER.trace("setSelectedDevice to null");

  }

  @Override
  public Object setDeviceToUse(String newDeviceName, EnumSet connectionTypes) {
    return selectDeviceByName(newDeviceName, connectionTypes);
  }

  public DeviceType selectDeviceByName(String newDeviceName, EnumSet connectionTypes){

    // A null or empty name clears the selection instead of failing.
    if(newDeviceName==null || newDeviceName.isEmpty()){
      LOGGER.warn("newDeviceName parameter was empty, setting selected device to null");
      // disconnect any devices already configured.
      setSelectedDevice(null);
      return null;
    }

	LOGGER.trace("setDeviceToUse: {}",newDeviceName);

    // A selected device whose name is equal per isNameEqual is returned without asking providers.
    // Otherwise the first provider returning a non-null device wins, and if none does, the
    // selection is cleared.
    if(this.selectedDevice == null || !this.selectedDevice.isNameEqual(newDeviceName)) {
      for(DeviceProvider<DeviceType> provider : providers){
        DeviceType reader = provider.provide(newDeviceName, (EnumSet<ECLDeviceConnectionType>) connectionTypes);
        if(reader!=null){
          LOGGER.info("provider found, setting selected device to: {}", newDeviceName);
          setSelectedDevice(reader);
          return reader;
        }
      }
      LOGGER.warn("no suitable provider found for device, setting selected device to null");
      // disconnect any devices already configured.
      setSelectedDevice(null);
      return null;
    }
    LOGGER.warn("same device found, returning cached instance");
    return selectedDevice;
  }

  @Override
  public void deviceProviderSearchDone(Object from) {
    onDeviceSearchDone((DeviceProvider<DeviceType>)from);
  }

  @Override
  public void deviceProviderSearchFound(Object from, String deviceName, ECLDeviceConnectionType type) {
    onDeviceFound((DeviceProvider<DeviceType>) from, deviceName,type);
  }

  @Override
  public ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet connectionTypes, int timeoutSeconds){

    // These overloads pass useDisconnect as false. Overloads without providerTypes go through
    // searchDevices to use the configured enabled provider types.
    return findDevicesWithDisconnectOption(listener, connectionTypes, false,timeoutSeconds);

  }

  @Override
  public ECCError findDevices(ECLDevicesSearchingListener listener, EnumSet connectionTypes,EnumSet providerTypes,int timeoutSeconds){

    return findDevicesWithDisconnectOption(listener, connectionTypes,providerTypes, false,timeoutSeconds);

  }
  @Override
  public ECCError findPairableDevices(ECLDevicesSearchingListener listener,int timeoutSeconds){
    // Pairable searches pass null connection types, and startSearch then calls findPairableDevice
    // on each provider.
    return searchDevices(listener,null,false,timeoutSeconds,true);
  }

  @Override
  public ECCError findPairableDevices(ECLDevicesSearchingListener listener,EnumSet providerTypes,int timeoutSeconds){
    return startSearch(listener,null,providerTypes,false,timeoutSeconds,true);
  }
  @Override
  public ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener listener, EnumSet connectionTypes,boolean useDisconnect,int timeoutSeconds){

    return searchDevices(listener,connectionTypes,useDisconnect,timeoutSeconds,false);

  }

  @Override
  public ECCError findDevicesWithDisconnectOption(ECLDevicesSearchingListener listener, EnumSet connectionTypes,EnumSet providerTypes,boolean useDisconnect,int timeoutSeconds){

    return startSearch(listener,connectionTypes,providerTypes,useDisconnect,timeoutSeconds,false);

  }
  /**
   *
   * @param listener Receives callbacks with found devices.
   * @param connectionTypes Set of possible connection types
   * @param useDisconnect Passed on to each provider's device search.
   * @param timeoutSeconds Number of seconds to search
   * @return Error, if any
   */

  public ECCError  searchDevices(ECLDevicesSearchingListener listener, EnumSet connectionTypes, boolean useDisconnect, int timeoutSeconds, boolean onlyPairable){

    // Provider types come from the shared ECLConnectionConfiguration instance.
    return startSearch(listener,connectionTypes,ECLConnectionConfiguration.getInstance().getEnabledProviderTypes(),useDisconnect,timeoutSeconds,onlyPairable);
  }
  public ECCError  startSearch(ECLDevicesSearchingListener listener, EnumSet connectionTypes, EnumSet deviceProviders, boolean useDisconnect, int timeoutSeconds, boolean onlyPairable){

    LOGGER.info("findDevices");
    SearchListenerDispatcher dispatchingListener = new SearchListenerDispatcher(listener,dispatcher);
    // Quick integrity check
    // with no providers or timeoutSeconds <= 0, report an empty result
    if(providers.size()==0 || timeoutSeconds <=0){
      dispatchingListener.devicesSearchDone(new ArrayList<ECLDeviceSearchResult>());
      return null;
    }
    synchronized (this) {
      // Only one search runs at a time. A second caller gets ECLCardReaderSearchInProgress and the
      // first search continues.
      if (searchListener != null) {
        LOGGER.info("findDevices: search in progress. ending");
        return  new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderSearchInProgress);
      }
      providersSearching.clear();
      // A null provider-type set lets every registered provider search. Otherwise only providers
      // whose type is in the set take part, and if none match, the search ends with an empty list
      // before searchListener is set.
      if(deviceProviders != null) {
        for (DeviceProvider<DeviceType> provider : providers) {
          if (deviceProviders.contains(provider.getDeviceProviderType())) {
            providersSearching.add(provider);
          }
        }
        if(providersSearching.isEmpty()){
          LOGGER.info("findDevices: no providers enabled. ending");
          dispatchingListener.devicesSearchDone(new ArrayList<ECLDeviceSearchResult>());
          return null;
        }
      }else{
        providersSearching.addAll(providers);
      }
      // The id is bumped before the filters below are built, so each filter carries this search's
      // id.
      searchId++;
      searchResults = new ArrayList<ECLDeviceSearchResult>();
      this.connectionTypes = connectionTypes;
      searchListener = dispatchingListener;

      LOGGER.info("findDevices: calling each provider to find device with {} connections, timeout = {} seconds, onlyPairable = {}",
              connectionTypes,
              timeoutSeconds,(onlyPairable?"true":"false"));
      // Iterates over a copy because a provider may report done synchronously. The lock is
      // reentrant, so onDeviceSearchDone can then remove it from providersSearching during the
      // loop.
      for (DeviceProvider<DeviceType> provider : new HashSet<DeviceProvider<DeviceType>>(providersSearching)) {
        LOGGER.info("findDevices: calling findDevice for {}",provider.getClass().getSimpleName());
        DeviceProviderSearchingListenerFilter filter = new DeviceProviderSearchingListenerFilter(searchId,this,this);
        if(onlyPairable) {
          provider.findPairableDevice(filter, timeoutSeconds);
        } else
          provider.findDevice(filter, connectionTypes, useDisconnect, timeoutSeconds);
      }
      // Scheduled after the providers start. If they all finished synchronously, the task later
      // finds its search over and does nothing.
      scheduleSearchTimeout(timeoutSeconds);
      return null;
    }
  }

  private void scheduleSearchTimeout(int timeoutSeconds){
    // The id is captured so the task acts only if no newer search or stop has happened. For
    // example, a search started with id 3 and then stopped leaves id at 4, so the task's check
    // fails and it does nothing. The delay is timeoutSeconds*1000 milliseconds, so 30 gives 30000.
    final int id = searchId;
    callbackDispatcher.postRunnableDelayed(searchTimeoutTask = ()->{
      synchronized (this){
        // Each provider still searching is stopped and treated as done, iterating over a copy
        // since onDeviceSearchDone removes entries. The last one triggers devicesSearchDone with
        // the results collected so far.
        if(id == searchId && providersSearching.size()>0){
          LOGGER.info("Devices: findDevices timeout, canceling search");
          for (DeviceProvider<DeviceType> provider : new HashSet<DeviceProvider<DeviceType>>(providersSearching)) {
            provider.stopFindingDevice();
            onDeviceSearchDone(provider);
          }
        }
      }
    },timeoutSeconds*1000);
  }

  @Override
  public void stopFindingDevices(){
    LOGGER.info("stopFindingDevices");
    synchronized (this) {
      // Bumping the id makes a pending timeout task stale. Clearing providersSearching makes later
      // provider reports ignored, and dropping the listener means a stopped search never receives
      // devicesSearchDone.
      searchId++;
      cancelSearchTimeout();
      for(DeviceProvider<DeviceType> provider : providersSearching){
        provider.stopFindingDevice();
      }
      providersSearching.clear();
      searchListener = null;
    }
  }

  int getSearchId(){
    synchronized (this){
      return searchId;
    }
  }

  /**
   * Every caller shown holds the manager lock when calling this.
   */
  private void cancelSearchTimeout(){
    if(searchTimeoutTask!=null){
      callbackDispatcher.cancelRunnable(searchTimeoutTask);
      searchTimeoutTask = null;
    }

  }

  @Override
  public void uponSearchingDevice(ECLConnectionMethod connectionMethod) {
    // The field is read once into a local so a concurrent clear cannot null it between the check
    // and the call. This path does not take the lock.
    ECLDevicesSearchingListener listener = searchListener;
    if(listener != null){
      listener.uponSearchingDevice(connectionMethod);
    }
  }

  public void onDeviceFound(DeviceProvider<DeviceType> provider,String deviceName, ECLDeviceConnectionType connectionType){

    LOGGER.info("deviceProviderSearchFound: {} found device {} with connection {}",provider.getClass().getSimpleName(),
            deviceName,
            connectionType.toString());

    ECLDeviceSearchResult deviceEntry;
    synchronized (this){
      // Reports from providers no longer in the current search, because they finished, timed out
      // or were stopped, are dropped.
      if(!providersSearching.contains(provider)) {
        LOGGER.info("deviceProviderSearchFound: {} was not in list of providers searching",provider.getClass().getSimpleName());
        return;
      }
      deviceEntry = null;
      // Names compare ignoring case. So "Reader1" from one provider and "READER1" from another
      // merge into one entry holding both connection types, and the entry keeps the first
      // spelling.
      for (ECLDeviceSearchResult entry : searchResults) {
        if (entry.getName().equalsIgnoreCase(deviceName)) {
          deviceEntry = entry;
        }
      }

      // If the deviceEntry is null, add device
      if (deviceEntry == null) {
        deviceEntry = new ECLDeviceSearchResult(deviceName);
        deviceEntry.addConnectionType(connectionType);
        LOGGER.info("deviceProviderSearchFound: added device {} with connection {} to list", deviceName, connectionType.toString());
        searchResults.add(deviceEntry);

      } else { // The device was already on the list, add connection only
        LOGGER.info("deviceProviderSearchFound: added connection {} to device {} already in list", connectionType.toString(), deviceName);
        deviceEntry.addConnectionType(connectionType);
      }
      // Called while holding the lock. SearchListenerDispatcher posts the callback to the
      // dispatcher instead of running it here.
      searchListener.devicesSearchFound(deviceName, connectionType);
    }
  }

  public void onDeviceSearchDone(DeviceProvider<DeviceType> provider){

    LOGGER.info("deviceProviderSearchDone: {} is done searching",provider.getClass().getSimpleName());
    synchronized (this){
      LOGGER.info("deviceProviderSearchDone: {} is done searching for {} connection",provider.getClass().getSimpleName(),connectionTypes);
      if(!providersSearching.contains(provider)) {
        LOGGER.info("deviceProviderSearchDone: {} was not in list of providers searching",provider.getClass().getSimpleName());
        return;
      }

      // When the set empties, the timeout is cancelled and searchListener is cleared before
      // notifying, so a new search may start as soon as the done callback runs.
      providersSearching.remove(provider);
      if(providersSearching.size()==0){
        LOGGER.info("deviceProviderSearchDone: all providers done searching for {} connection",connectionTypes);
        cancelSearchTimeout();
        ECLDevicesSearchingListener listener = searchListener;
        searchListener = null;
        // The manager adds nothing to this list afterwards. Later reports fail the
        // providersSearching check, and the next search allocates a new list.
        listener.devicesSearchDone(searchResults);
      }else{
        LOGGER.info("deviceProviderSearchDone: other providers still searching");
      }
    }
  }

  @Override
  public void applicationMovingToBackground() {
    // Lifecycle notices go to every registered provider, whether it is searching or not.
    for(DeviceProvider<DeviceType> provider : providers){
      provider.applicationMovingToBackground();
    }
  }

  @Override
  public void applicationMovingToForeground() {
    for(DeviceProvider<DeviceType> provider : providers){
      provider.applicationMovingToForeground();
    }
  }

  /**
   * Duplicates are ignored. The listener is attached to the currently selected device, if any, and
   * follows the selection inside setSelectedDevice.
   */
  @Override
  public void addStatusListener(ECLDeviceStatusListener listener) {
    if(!statusListeners.contains(listener)) {
      this.statusListeners.add(listener);
      if(this.selectedDevice != null)
        this.selectedDevice.addStatusListener(listener);
    }
  }

  @Override
  public void removeStatusListener(ECLDeviceStatusListener listener) {
    // Removal from the list and from the current device happens even for a listener that was never
    // added.
    this.statusListeners.remove(listener);
    if(this.selectedDevice != null)
      this.selectedDevice.removeStatusListener(listener);
  }

}

/*
 * Process-wide holder of the NSDK module manager, created lazily as a double-checked singleton.
 * Until moduleManager is set, isInitialized returns false and getModuleManager throws a
 * RuntimeException.
 */
package com.jalvonor.valorvp500sdk;

import android.content.Context;

import com.newland.nsdk.core.api.internal.NSDKModuleManager;
import com.newland.nsdk.core.internal.NSDKModuleManagerImpl;

import java.lang.ref.WeakReference;

public final class ServiceHelper {
  /**
   * volatile lets the double-checked lock in getInstance safely publish a fully built instance to
   * other threads.
   */
  public static volatile ServiceHelper instance;
  public NSDKModuleManagerImpl moduleManager = null;
  public WeakReference<Context> contextRef;
  public AppLogger lock = new AppLogger();
  
  public static ServiceHelper getInstance() {
    if (instance == null) {
      synchronized (ServiceHelper.class) {
         if (instance == null) {
        	 instance = new ServiceHelper();
         }
      }
    }
    return instance;
  }
  
  public final NSDKModuleManager getModuleManager() {
    if (!isInitialized())
      throw new RuntimeException("Invoke ServiceHelper::init(context) first!"); 
    return this.moduleManager;
  }
  
  public final boolean isInitialized() {
    return !(this.moduleManager == null);
  }
  
}

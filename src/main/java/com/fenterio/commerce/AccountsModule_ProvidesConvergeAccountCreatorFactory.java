/*
 * Supplies a one-element set holding the account factory built by the wrapped module; create is a
 * static shortcut for the constructor.
 */
package com.fenterio.commerce;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

public final class AccountsModule_ProvidesConvergeAccountCreatorFactory implements Factory<Set<AccountFactory>> {
  private static final boolean $assertionsOff;
  
  private final AccountsModule module;
  
  static {
    $assertionsOff = true;
  }
  
  public AccountsModule_ProvidesConvergeAccountCreatorFactory(AccountsModule module) {
    // The flag is fixed true, so a null module is stored without error.
    if ($assertionsOff || module != null) {
      this.module = module;
      return;
    } 
    throw new AssertionError();
  }
  
  @Override
  public Set<AccountFactory> get() {
    // Calls the module on each get.
    return Collections.singleton(this.module.createAccountCreator());
  }
  
  public static Factory<Set<AccountFactory>> create(AccountsModule module) {
    return new AccountsModule_ProvidesConvergeAccountCreatorFactory(module);
  }
}

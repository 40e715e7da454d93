/*
 * Creates an account object bound to a listener and a dispatcher.
 */
package com.fenterio.commerce;

interface AccountFactory {
  ECLAccountInterface createAccount(ECLAccountListener accountListener, ECLDispatcher dispatcher);
}

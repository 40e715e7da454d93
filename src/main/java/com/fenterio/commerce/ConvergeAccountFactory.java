/*
 * Creates accounts only for Converge listeners, returning null for any other listener type. For a
 * Converge listener it first tries to build ConvergeAccountPlus by reflection and falls back to a
 * plain ConvergeAccount when that yields null.
 */
package com.fenterio.commerce;

import java.lang.reflect.Constructor;

class ConvergeAccountFactory implements AccountFactory {
    @Override
    public ECLAccountInterface createAccount(ECLAccountListener accountListener, ECLDispatcher dispatcher) {
        return newAccount(accountListener, dispatcher);
    }

    public AbstractAccount newAccount(ECLAccountListener accountListener, ECLDispatcher dispatcher) {
        AbstractAccount account = null;

        if (accountListener instanceof ECLConvergeAccountListener) {

            // Plus wiring
            account = loadPlusAccount((ECLConvergeAccountListener) accountListener, dispatcher);
            if (account == null) {
                account = new ConvergeAccount((ECLConvergeAccountListener) accountListener, dispatcher);
            }
        }
        return account;
    }

    // Check for plus account class via reflection API. Returns null if the class is not available.
    private ConvergeAccount loadPlusAccount(ECLConvergeAccountListener accountListener, ECLDispatcher dispatcher) {
        String className = "com.fenterio.commerce.ConvergeAccountPlus";
        ConvergeAccount account = null;
        try {
            // The class is looked up with this class's loader without being initialized; a missing
            // class, missing constructor, failing constructor or failed cast is caught and yields
            // null.
            Class<?> convergeAccountPlusClass = Class.forName(className, false, this.getClass().getClassLoader());

            if (convergeAccountPlusClass != null) {
                Constructor<?> constructor = convergeAccountPlusClass.getDeclaredConstructor(ECLConvergeAccountListener.class, ECLDispatcher.class);
                account = (ConvergeAccount) constructor.newInstance(accountListener, dispatcher);
            }
        } catch (Exception e) {
            // plus account not available
        }
        return account;
    }

}

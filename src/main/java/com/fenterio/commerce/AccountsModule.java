/*
 * Dagger module whose method builds a new ConvergeAccountFactory each call.
 */
package com.fenterio.commerce;

@dagger.Module
public class AccountsModule {

    AccountFactory createAccountCreator() {
        return new ConvergeAccountFactory();
    }
}

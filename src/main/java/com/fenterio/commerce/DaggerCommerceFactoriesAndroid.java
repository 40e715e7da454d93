package com.fenterio.commerce;

import deckard.DeckardAndroidModule;
import deckard.content.Context;
import deckard.graphics.BitmapFactory;
import deckard.hardware.Connections;
import deckard.util.Base64;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The library wired for devices: Ingenico RBA and Roam card readers and Star printers, on Android.
 */
public final class DaggerCommerceFactoriesAndroid implements CommerceFactories {

    private final DeckardAndroidModule deckardAndroidModule;
    private final ECLDispatcher dispatcher;
    private final Context context;
    private final Set<AccountFactory> accountCreators;
    private final Set<DeviceProvider<ECLCardReaderInterface>> cardReaders = new HashSet<>();
    private final Set<DeviceProvider<ECLPrinterInterface>> printers = new HashSet<>();
    private final Set<DeviceProvider<ECLCheckReaderInterface>> checkReaders = new HashSet<>();

    private DaggerCommerceFactoriesAndroid(Builder builder) {
        this.deckardAndroidModule = builder.deckardAndroidModule;
        this.dispatcher = new HandlerDispatcher(deckardAndroidModule.provideHandler());
        this.context = deckardAndroidModule.provideContext();
        this.accountCreators = AccountsModule_ProvidesConvergeAccountCreatorFactory.create(
                builder.accountsModule != null ? builder.accountsModule : new AccountsModule()).get();
        this.printers.add(new StarMicronicsPrinterProviderAndroid(dispatcher));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public ECLDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Base64 getBase64() {
        return deckardAndroidModule.provideBase64();
    }

    @Override
    public BitmapFactory getBitmapFactory() {
        return deckardAndroidModule.provideBitmapFactory();
    }

    @Override
    public Connections getConnections() {
        return deckardAndroidModule.provideConnections();
    }

    @Override
    public Set<AccountFactory> getAccountCreators() {
        return accountCreators;
    }

    @Override
    public Set<List<ECLVersionInfo>> getVersionInfo() {
        return Collections.emptySet();
    }

    @Override
    public synchronized Set<DeviceProvider<ECLCardReaderInterface>> getConvergeCardReaders() {
        // Built on first request: the readers' wrappers read ECLCommerce.commerceFactories, which is this.
        if (cardReaders.isEmpty()) {
            cardReaders.add(new RBACardReaderProvider(dispatcher, context, new RBAFactory(), true));
            cardReaders.add(new RuaCardReaderProvider(dispatcher, context, true));
        }
        return cardReaders;
    }

    @Override
    public Set<DeviceProvider<ECLPrinterInterface>> getConvergePrinters() {
        return printers;
    }

    @Override
    public Set<DeviceProvider<ECLCheckReaderInterface>> getConvergeCheckReaders() {
        return checkReaders;
    }

    public static final class Builder {
        private DeckardAndroidModule deckardAndroidModule;
        private AccountsModule accountsModule;

        private Builder() {
        }

        public Builder deckardAndroidModule(DeckardAndroidModule deckardAndroidModule) {
            this.deckardAndroidModule = deckardAndroidModule;
            return this;
        }

        public Builder accountsModule(AccountsModule accountsModule) {
            this.accountsModule = accountsModule;
            return this;
        }

        public CommerceFactories build() {
            if (deckardAndroidModule == null) {
                throw new IllegalStateException(DeckardAndroidModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerCommerceFactoriesAndroid(this);
        }
    }
}

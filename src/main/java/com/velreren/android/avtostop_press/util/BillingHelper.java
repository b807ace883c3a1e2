package com.velreren.android.avtostop_press.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velreren.android.avtostop_press.db.LocalDataBaseHelper;

/**
 * Buys issues and subscriptions through the app store's billing service and keeps their purchase
 * tokens in the purchases table. Only a purchase that the store accepted makes anything owned.
 */
public class BillingHelper {

    /**
     * What the bound billing service answers for a purchase: its token, or null when it was not
     * paid.
     */
    public interface Store {
        String buy(String productId);
    }

    private final LocalDataBaseHelper localhelper;
    private Store store;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof Store) {
                store = (Store) binder;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            store = null;
        }
    };

    public BillingHelper(Context context) {
        localhelper = new LocalDataBaseHelper(context);
        context.bindService(storeIntent(), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The intent that binds the store's billing service.
     */
    public static Intent storeIntent() {
        return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    }

    public void unbindService(Context context) {
        context.unbindService(connection);
    }

    public boolean checkOwnership(String productId) {
        return !getPurchaseToken(productId).equals("");
    }

    public String getPurchaseToken(String productId) {
        return localhelper.getPurchase(productId);
    }

    /**
     * The token of "subscription_" + type + "ly", for example "subscription_monthly".
     */
    public String getSubscriptionToken(String type) {
        return getPurchaseToken("subscription_" + type + "ly");
    }

    /**
     * Asks the store to buy productId; when it is paid the token is saved and true returned.
     */
    public boolean purchase(String productId) {
        String token = store == null ? null : store.buy(productId);
        if (token == null) {
            return false;
        }
        localhelper.savePurchase(productId, token);
        return true;
    }
}

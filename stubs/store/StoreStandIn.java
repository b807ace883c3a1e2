package store;

import android.os.Binder;

import com.velreren.android.avtostop_press.util.BillingHelper;

/**
 * Stand-in for the app store's billing service, which can't be had here: the host hands it in as
 * the service that BillingHelper binds. It holds no purchases and refuses every purchase (unpaid).
 */
public class StoreStandIn extends Binder implements BillingHelper.Store {

    @Override
    public String buy(String productId) {
        return null;
    }
}

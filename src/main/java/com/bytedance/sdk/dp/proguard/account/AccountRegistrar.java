package com.bytedance.sdk.dp.proguard.account;

import com.bytedance.sdk.dp.proguard.device.DeviceIds;
import com.bytedance.sdk.dp.utils.LG;
import com.bytedance.sdk.dp.utils.StoreHelper;
import com.nativekv.NativeKV;

/**
 * Registers the device account the SDK's token is requested for: its id is
 * {@link DeviceIds#getUuid()} (the device id once known, else a fallback id made once per
 * install). The id is kept in the global store, so a change since the last start, such as a
 * device id replacing the fallback, shows in the log.
 */
public class AccountRegistrar {

    private static final String KEY_ACCOUNT = "account_id";

    public static void register() {
        String account = DeviceIds.getUuid();
        NativeKV store = StoreHelper.getInstance().getGlobalStore();
        String previous = store.getString(KEY_ACCOUNT, null);
        if (account.equals(previous)) {
            LG.d("AccountRegistrar", "account " + account);
            return;
        }
        store.putString(KEY_ACCOUNT, account);
        LG.d("AccountRegistrar", "account registered: " + account
                + (previous == null ? "" : ", was " + previous));
    }
}

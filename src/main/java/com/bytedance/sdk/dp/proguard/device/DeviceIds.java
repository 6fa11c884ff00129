package com.bytedance.sdk.dp.proguard.device;

import android.text.TextUtils;

import com.bytedance.sdk.dp.utils.StoreHelper;
import com.nativekv.NativeKV;

import java.util.UUID;

/**
 * The device's ids, kept in the SDK's global store so they last across starts.
 * <ul>
 * <li>did: the device id AppLog gave, once known.</li>
 * <li>oaid: the device vendor's advertising id; this SDK has no OAID provider, so it is empty.</li>
 * <li>uuid: the id the SDK's account and token are bound to: the did when known, else
 * "ouid_" + oaid when there is one, else "uuid_" + a random id made once per install. The token
 * manager renews a token issued for an "ouid_" or "uuid_" id once a did is known.</li>
 * </ul>
 */
public class DeviceIds {

    private static final String KEY_DID = "device_did";
    private static final String KEY_RANDOM_ID = "device_random_id";

    private static volatile String sDid;

    public static void setDid(String did) {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        sDid = did;
        store().putString(KEY_DID, did);
    }

    /** The did, or null before AppLog has given one on this install. */
    public static String getDeviceId() {
        String did = sDid;
        if (TextUtils.isEmpty(did)) {
            did = store().getString(KEY_DID, null);
            sDid = did;
        }
        return did;
    }

    public static String getOaid() {
        return "";
    }

    public static String getUuid() {
        String did = getDeviceId();
        if (!TextUtils.isEmpty(did)) {
            return did;
        }
        String oaid = getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            return "ouid_" + oaid;
        }
        return "uuid_" + randomId();
    }

    private static synchronized String randomId() {
        NativeKV store = store();
        String id = store.getString(KEY_RANDOM_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            store.putString(KEY_RANDOM_ID, id);
        }
        return id;
    }

    private static NativeKV store() {
        return StoreHelper.getInstance().getGlobalStore();
    }
}

package com.bytedance.sdk.dp.utils.service;

import com.bytedance.sdk.dp.utils.LG;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the SDK's services, keyed by interface. Each interface may have a built-in default
 * and a registered implementation; the registered one wins, and the default answers while none is
 * registered. Registering null drops the registered implementation, so the default answers again.
 */
public class ServiceManager {

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> defaults = new ConcurrentHashMap<>();

    private static final class Holder {
        private static final ServiceManager INSTANCE = new ServiceManager();
    }

    public static ServiceManager getInstance() {
        return Holder.INSTANCE;
    }

    public void registerService(Class<?> type, Object service) {
        if (service == null) {
            services.remove(type);
            LG.d("ServiceManager", "no implementation for " + type.getName() + ", default stays");
        } else {
            services.put(type, service);
        }
    }

    public void registerDefaultService(Class<?> type, Object service) {
        if (service == null) {
            defaults.remove(type);
        } else {
            defaults.put(type, service);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            service = defaults.get(type);
        }
        return (T) service;
    }
}

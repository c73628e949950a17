package com.yymobile.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host app's registry of cores, which is not part of this project: the host
 * registers one core per interface at start, and callers look it up by that interface.
 */
public class ICoreManagerBase {

    private static final Map<Class<?>, Object> sCores = new ConcurrentHashMap<>();

    public static Object getCore(Class<?> coreInterface) {
        return sCores.get(coreInterface);
    }

    public static void addCore(Class<?> coreInterface, Object core) {
        sCores.put(coreInterface, core);
    }
}

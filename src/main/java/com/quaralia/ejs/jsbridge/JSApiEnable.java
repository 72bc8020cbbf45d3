/*
 * Static lists of restricted APIs, each mapping a module name to method names. canIUse asks
 * JSBridge first and then consults only CARD_UNABLE_LIST.
 */
package com.quaralia.ejs.jsbridge;

import java.util.HashMap;
import java.util.Set;

import platform.module.web.bridge.JsBridgeRequest;

/**
 * 各模块中受限的 API（模块名 -> 方法名集合）
 */
public class JSApiEnable {
    /**
     * 不支持 H5 访问的 API
     */
    public static final HashMap<String, Set<String>> PUBLIC_EXPOSED_API = new HashMap<>();
    /**
     * 模块级特殊 API
     */
    public static final HashMap<String, Set<String>> SYSTEM_LEVEL_LIST = new HashMap<>();
    /**
     * 在 h5 环境下不暴露的 API
     */
    public static final HashMap<String, Set<String>> EPTH5_UNABLE_LIST = new HashMap<>();
    /**
     * 卡片中不支持的 API
     */
    public static final HashMap<String, Set<String>> CARD_UNABLE_LIST = new HashMap<>();

    /**
     * 1：模块注册了该方法且当前页面可用；0：不可用
     */
    public static int canIUse(JsBridgeRequest request, String moduleName, String methodName) {
        // hasMethod may create and cache the module instance through JSBridge.findApi.
        if (!JSBridge.hasMethod(moduleName, methodName)) {
            return 0;
        }
        // The card list applies only to requests that come from a card.
        if (request != null && request.getCard() != null && contains(CARD_UNABLE_LIST, moduleName, methodName)) {
            return 0;
        }
        return 1;
    }

    private static boolean contains(HashMap<String, Set<String>> list, String moduleName, String methodName) {
        Set<String> set = list.get(moduleName);
        // "*" blocks a whole module: with {"page": {"*"}}, canIUse from a card for page.open
        // answers 0.
        return set != null && (set.contains(methodName) || set.contains("*"));
    }
}

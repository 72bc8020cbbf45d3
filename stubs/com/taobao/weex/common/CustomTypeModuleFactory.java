// Stand-in for the Weex SDK (com.taobao.weex): builds a module of the given class for one instance.
package com.taobao.weex.common;

public class CustomTypeModuleFactory<T extends WXModule> {
    private final Class<T> clazz;
    private final String instanceId;

    public CustomTypeModuleFactory(Class<T> clazz, String instanceId) {
        this.clazz = clazz;
        this.instanceId = instanceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public T buildInstance() throws Exception {
        return clazz.getDeclaredConstructor().newInstance();
    }
}

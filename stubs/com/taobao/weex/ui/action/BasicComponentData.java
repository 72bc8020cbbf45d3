// Stand-in for the Weex SDK (com.taobao.weex): the type, styles and attributes a component is created with.
package com.taobao.weex.ui.action;

import java.util.HashMap;
import java.util.Map;

public class BasicComponentData<T> {
    private final String ref;
    private final String componentType;
    private final Map<String, Object> attrs = new HashMap<>();

    public BasicComponentData(String ref, String componentType, Map<String, Object> attrs) {
        this.ref = ref;
        this.componentType = componentType;
        if (attrs != null) this.attrs.putAll(attrs);
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }
}

package com.quaralia.app.bean;

import java.util.List;

/**
 * A group of portals as system/getportal returns it; the portals themselves are its children.
 */
public class PortalBean {
    public String portalguid;
    public String portalname;
    public List<PortalChildrenBean> children;
}

package com.quaralia.app.bean;

import java.io.Serializable;

/**
 * The newest published version, as update/checkappupdate returns it.
 */
public class UpdateBean implements Serializable {
    /** version name of the newest release, e.g. "8.2.1" */
    public String versionname;
    /** where the installation package is downloaded */
    public String downloadurl;
    /** what changed */
    public String updatecontent;
    /** "1": the user must update before going on */
    public String isforce;

    public boolean isForce() {
        return "1".equals(isforce);
    }
}

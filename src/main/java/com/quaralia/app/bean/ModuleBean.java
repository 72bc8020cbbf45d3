package com.quaralia.app.bean;

/**
 * One module of the module lists that the home contracts pass around.
 */
public class ModuleBean {
}

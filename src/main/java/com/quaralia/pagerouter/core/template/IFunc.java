package com.quaralia.pagerouter.core.template;

import android.os.Bundle;

import com.quaralia.pagerouter.annotation.bean.AbsMate;

/**
 * A function route: PageRouter creates it and calls invoke with the postcard's target and extras.
 */
public interface IFunc {
    void invoke(Object target, AbsMate mate, Bundle extras);
}

/*
 * A chainable navigation request. Each with* call stores a value and returns the same postcard,
 * and navigation hands the finished postcard to PageRouter. Typed extras all collect in one
 * bundle. Flags, transition and target sit in their own fields, which the router reads through the
 * getters.
 */
package com.quaralia.pagerouter.core;

import android.os.Bundle;
import android.os.Parcelable;

import com.quaralia.pagerouter.annotation.bean.AbsMate;
import com.quaralia.pagerouter.core.callback.NavigationCallback;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One navigation request: the path and group, the extras for the target, the intent flags, the
 * transition, and the object a function route works on. PageRouter fills in the destination and
 * type from its tables.
 */
public class Postcard extends AbsMate {

    /**
     * One bundle for the postcard's whole life; every typed setter and withBundle write into it.
     */
    private final Bundle extras = new Bundle();
    /** -1 means that no flags were set. */
    private int flags = -1;
    private int enterAnim = 0;
    private int exitAnim = 0;
    private Bundle optionsBundle;
    /**
     * Set only through withTarget and read back through getTarget.
     */
    private Object target;

    public Postcard(String path, String group) {
        setPath(path);
        setGroup(group);
    }

    /**
     * Returns the live bundle rather than a copy, so changes made through it also reach the
     * navigation.
     */
    public Bundle getExtras() {
        return extras;
    }

    public int getFlags() {
        return flags;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public Bundle getOptionsBundle() {
        return optionsBundle;
    }

    public Object getTarget() {
        return target;
    }

    public Postcard withTarget(Object target) {
        this.target = target;
        return this;
    }

    /**
     * Replaces the stored flags rather than combining them, so a second call drops the flags from
     * the first. Passing -1 returns to the unset state.
     */
    public Postcard withFlags(int flags) {
        this.flags = flags;
        return this;
    }

    /**
     * Both values stay 0 until this is called.
     */
    public Postcard withTransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    /**
     * putAll copies the entries across, so keys already present are overwritten by the given
     * bundle's values. A null bundle leaves the extras unchanged.
     */
    public Postcard withBundle(Bundle bundle) {
        if (bundle != null) {
            extras.putAll(bundle);
        }
        return this;
    }

    /**
     * Each with* setter writes into the one extras bundle and returns this so calls chain. Reusing
     * a key keeps only the last value, even across types; for example, withInt("a", 1) then
     * withString("a", "x") leaves "x".
     */
    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Postcard withByte(String key, byte value) {
        extras.putByte(key, value);
        return this;
    }

    public Postcard withShort(String key, short value) {
        extras.putShort(key, value);
        return this;
    }

    public Postcard withLong(String key, long value) {
        extras.putLong(key, value);
        return this;
    }

    public Postcard withFloat(String key, float value) {
        extras.putFloat(key, value);
        return this;
    }

    public Postcard withDouble(String key, double value) {
        extras.putDouble(key, value);
        return this;
    }

    public Postcard withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public Postcard withChar(String key, char value) {
        extras.putChar(key, value);
        return this;
    }

    public Postcard withIntArray(String key, int[] value) {
        extras.putIntArray(key, value);
        return this;
    }

    public Postcard withByteArray(String key, byte[] value) {
        extras.putByteArray(key, value);
        return this;
    }

    public Postcard withShortArray(String key, short[] value) {
        extras.putShortArray(key, value);
        return this;
    }

    public Postcard withLongArray(String key, long[] value) {
        extras.putLongArray(key, value);
        return this;
    }

    public Postcard withFloatArray(String key, float[] value) {
        extras.putFloatArray(key, value);
        return this;
    }

    public Postcard withDoubleArray(String key, double[] value) {
        extras.putDoubleArray(key, value);
        return this;
    }

    public Postcard withBooleanArray(String key, boolean[] value) {
        extras.putBooleanArray(key, value);
        return this;
    }

    public Postcard withCharArray(String key, char[] value) {
        extras.putCharArray(key, value);
        return this;
    }

    public Postcard withStringArray(String key, String[] value) {
        extras.putStringArray(key, value);
        return this;
    }

    public Postcard withSerializable(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    public Postcard withParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
        extras.putParcelableArrayList(key, value);
        return this;
    }

    /** Starts the page from the application context, or returns the fragment or function. */
    public Object navigation() {
        // Each shorter overload fills in a default and passes it on: source null, then requestCode
        // -1, then callback null, ending in the four-argument form.
        return navigation(null);
    }

    public Object navigation(Object source) {
        return navigation(source, -1);
    }

    public Object navigation(Object source, int requestCode) {
        return navigation(source, requestCode, null);
    }

    public Object navigation(Object source, int requestCode, NavigationCallback callback) {
        // All navigation goes through the PageRouter singleton, which receives this postcard
        // together with the source, request code and callback.
        return PageRouter.getsInstance().navigation(source, this, requestCode, callback);
    }
}

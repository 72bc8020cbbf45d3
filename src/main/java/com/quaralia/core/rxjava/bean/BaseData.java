package com.quaralia.core.rxjava.bean;

/**
 * The envelope of the platform's REST answers: {"status": {"code": 1, "text": "..."}, "custom": {...}}.
 * A code of 1 (or 200) means success; custom carries the payload.
 */
public class BaseData<T> {

    private StatusBean status;
    private T custom;

    public StatusBean getStatus() {
        return status;
    }

    public T getCustom() {
        return custom;
    }

    public static class StatusBean {
        private int code;
        private String text;

        public int getCode() {
            return code;
        }

        public String getText() {
            return text;
        }
    }
}

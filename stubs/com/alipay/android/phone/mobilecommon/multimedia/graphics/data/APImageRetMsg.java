// Stand-in for mPaaS multimedia (com.alipay.android.phone.mobilecommon.multimedia): the result code and message of an image operation.
package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

public class APImageRetMsg {
    public enum RETCODE {
        SUC(0), PARAM_ERROR(1), DOWNLOAD_FAILED(2), CANCEL(3), REUSE(4), TIME_OUT(5), UNKNOWN_ERROR(100);

        private final int value;

        RETCODE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private RETCODE code = RETCODE.UNKNOWN_ERROR;
    private String msg;

    public RETCODE getCode() {
        return code;
    }

    public void setCode(RETCODE code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

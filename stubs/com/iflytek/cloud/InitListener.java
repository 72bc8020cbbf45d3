// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the result of starting the engine.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

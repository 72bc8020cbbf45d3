// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): one recognition result as the SDK's JSON text.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}

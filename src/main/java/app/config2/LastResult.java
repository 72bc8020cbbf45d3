package app.config2;

/**
 * The outcome of the last SDK operation: each step writes its code and text here, and
 * getLastError reads them back.
 */
public class LastResult {
    public static int code = ResultCode.SAR_OK.getCode();
    public static String desc = ResultCode.SAR_OK.getDescription();
}

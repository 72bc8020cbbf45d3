/*
 * Pairs each device return code with a short description in Chinese. The constants are fixed at
 * compile time, so code and description never change; getDescription and getDesc both read the
 * same field.
 */
package app.config2;

/** 设备返回码定义 (key device status codes, SKF style). */
public enum ResultCode2 {
    SAR_OK(0x00000000, "成功"),
    SAR_PIN_INCORRECT(0x0A000024, "PIN码错误"),
    SAR_PIN_LOCKED(0x0A000025, "PIN码已锁定"),
    SAR_PIN_INVALID(0x0A000026, "PIN码无效"),
    SAR_APPLICATION_EXISTS(0x0A00002C, "应用已存在"),
    SAR_APPLICATION_NOT_EXISTS(0x0A00002E, "应用不存在"),
    SAR_CONTAINER_EXISTS(0x0A000030, "容器已存在");

    private final int code;
    private final String description;

    ResultCode2(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns exactly what getDescription returns.
     */
    public String getDesc() {
        return description;
    }
}

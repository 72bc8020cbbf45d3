/*
 * Single hook that passes an item key together with a setting value.
 */
package app.home.contract;

public interface SettingUpdateView {
    void update(String itemKey, String settingValue);
}

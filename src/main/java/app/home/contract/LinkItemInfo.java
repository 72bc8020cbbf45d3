/*
 * Read-only link item: icon URL, label, type, URL and three boolean flags.
 */
package app.home.contract;

public interface LinkItemInfo {
    boolean isEnabled();

    String getIconUrl();

    String getLabel();

    String getType();

    String getUrl();

    boolean isDefault();

    boolean isVisible();
}

/*
 * Sets headers and params as string maps, and adds a record made of three strings.
 */
package app.home.contract;

import java.util.Map;

public interface RecordView {
    void setHeaders(Map<String, String> map);

    void addRecord(String key, String key2, String key3);

    void setParams(Map<String, String> map, String string);
}

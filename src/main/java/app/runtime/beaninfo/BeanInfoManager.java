/*
 * Maps a key to a class name; BeanInfoHolder chooses which implementation is used.
 */
package app.runtime.beaninfo;

/**
 * Bean信息
 */
public interface BeanInfoManager {
    public String lookup(String key);
}

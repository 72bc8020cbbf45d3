/*
 * Fallback manager that answers every key with an empty string, which createInstance treats as no
 * class.
 */
package app.runtime.beaninfo;

public class EmptyBeanInfoManager implements BeanInfoManager {

    @Override
    public String lookup(String key) {
        return "";
    }
}

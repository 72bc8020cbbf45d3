/*
 * Looks up a key's class name through the bean-info holder's preferred manager or its empty
 * fallback.
 */
package app.runtime.beaninfo;

/**
 * Bean信息
 */
public final class BeanInfoAccessor {
    public static final String lookup(final String key) {
        return BeanInfoHolder.getInstance().getDefaultBean().lookup(key);
    }
}

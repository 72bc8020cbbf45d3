/*
 * Singleton LazyHolder for BeanInfoManager. The preferred manager is loaded by reflection from a
 * fixed class name, and the fallback answers every lookup with an empty string. If that class is
 * absent, loading throws; LazyHolder logs the error and returns the fallback. Lookups then yield
 * empty names, and createInstance returns null.
 */
package app.runtime.beaninfo;

import app.runtime.LazyHolder;

/**
 * Bean信息
 */
public class BeanInfoHolder extends LazyHolder<BeanInfoManager> {

    public static BeanInfoHolder instance;

    public static final BeanInfoHolder getInstance() {
        final BeanInfoHolder temp = instance;
        if (temp != null) {
            return temp;
        }
        synchronized (BeanInfoHolder.class) {
            if (instance != null) {
                return instance;
            }

            final BeanInfoHolder iv = new BeanInfoHolder();
            instance = iv;
            return iv;
        }
    }

    @Override
    public BeanInfoManager createBean() {
        return new EmptyBeanInfoManager();
    }

    @Override
    public BeanInfoManager createDefaultBean() {
        try {
            return (BeanInfoManager) Class.forName("com.alipay.mobile.common.netsdkextdepend.beaninfo.DefaultBeanInfoManager")
                    .newInstance();
        } catch (Throwable t) {
            // The exception reaches LazyHolder.getDefaultBean unwrapped, where it is caught and
            // logged.
            throw BeanInfoHolder.<RuntimeException>rethrowUnchecked(t);
        }
    }

    // Rethrows the original throwable unchanged, without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws E {
        throw (E) thrown;
    }
}

/*
 * Lazily creates and caches two values per holder: a preferred bean from createDefaultBean and a
 * fallback from createBean. getDefaultBean returns the fallback whenever the preferred bean is
 * null or its creation throws.
 */
package app.runtime;

import java.util.logging.Level;

public abstract class LazyHolder< T > {
    public volatile T                     defaultBean  = null;
    public volatile T                     bean         = null;

    /**
     * Uses double-checked locking on the volatile field, so createBean runs at most once per
     * holder.
     */
    public T getBean() {
        final T temp = this.bean;
        if (temp != null) {
            return temp;
        }
        synchronized (this) {
            if (this.bean != null) {
                return this.bean;
            }
            return this.bean = this.createBean();
        }
    }

    public T getDefaultBean() {
        final T temp = this.defaultBean;
        if (temp != null) {
            return temp;
        }
        // Locks the class rather than the instance, so all holders share this lock. A null or
        // failed attempt is not cached and is tried again on the next call.
        synchronized (LazyHolder.class) {
            if (defaultBean != null) {
                return defaultBean;
            }
            try {
                final T db = this.createDefaultBean();
                if (db != null) {
                    return this.defaultBean = db;
                }
            } catch (Throwable ex) {
                SystemUtil.logException(Level.FINEST, "[getDefaultBean] Exception", ex);
            }
        }
        return this.getBean();
    }

    public abstract T createDefaultBean();
    public abstract T createBean();
}

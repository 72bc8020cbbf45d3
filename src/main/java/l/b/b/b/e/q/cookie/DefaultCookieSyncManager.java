package l.b.b.b.e.q.cookie;

import android.content.Context;
import android.webkit.CookieSyncManager;

public class DefaultCookieSyncManager implements CookieSyncer {
    public CookieSyncManager cookieSyncManager;

    /**
     * Must run before sync(); until create or getInstance sets the field, sync() has no manager to
     * call.
     */
    @Override
    public void create(Context ctx) {
    	cookieSyncManager = CookieSyncManager.createInstance(ctx);
    }

    @Override
    public void getInstance() {
    	cookieSyncManager = CookieSyncManager.getInstance();
    }

    @Override
    public void sync() {
        cookieSyncManager.sync();
    }
}

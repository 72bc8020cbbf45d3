/*
 * Contract for a cookie syncer: create it from a Context, or attach to an existing instance, then
 * sync.
 */
package l.b.b.b.e.q.cookie;

import android.content.Context;

public interface CookieSyncer {
	public void create(Context ctx);
    public void getInstance();
	public void sync();
}

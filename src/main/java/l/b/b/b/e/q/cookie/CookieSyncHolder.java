/*
 * Holds a process-wide CookieSyncer used to flush cookies. Building the singleton holder is what
 * creates the static DefaultCookieSyncManager, so syncManager stays null until getInstance first
 * constructs a holder.
 */
package l.b.b.b.e.q.cookie;

import android.content.Context;

public class CookieSyncHolder {
	public static volatile CookieSyncHolder instance;
	public static volatile CookieSyncer syncManager;
	
    public CookieSyncHolder() {
    	syncManager = new DefaultCookieSyncManager();
    }
 
    /**
     * get the cookie sync holder singleton instance
     */
    public static CookieSyncHolder getInstance() {
        if (instance != null){
        	return instance;
        }
        
        synchronized (CookieSyncHolder.class) {
        	if (instance != null){
            	return instance;
            }
        	instance = new CookieSyncHolder();
            return instance;
        }
    }
    
    
    public static void initSyncManager(Context ctx) {
    	// This calls the syncer directly, so the holder must already exist; initWithContext
    	// guarantees that.
    	syncManager.create(ctx);
    }
    
    /**
     * Call this with a Context before syncing: it builds the holder if needed, then lets the
     * syncer create its platform object from ctx.
     */
    public static CookieSyncHolder initWithContext(Context ctx) {
        if (syncManager==null){
        	getInstance();
        }
        initSyncManager(ctx);
        return getInstance();
    }
    
    public static CookieSyncHolder getSyncInstance() {
    	if (syncManager==null){
        	getInstance();
        }
    	// Unlike initWithContext, this only attaches to an already created platform instance, so a
    	// Context-based create must have happened earlier.
    	syncManager.getInstance();
    	return getInstance();
    }
    
    public void sync() {
    	syncManager.sync();
    }
}

package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ContextHolder {
    public static Context __sContext;
    
    public final Set<Object> registered = new HashSet<Object>();
    public boolean ready = false;

    static {
        // Runs once, when the class is first loaded, and constructs a single instance.
        new ContextHolder();
    }
}

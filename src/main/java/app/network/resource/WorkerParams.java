package app.network.resource;

import android.content.Context;

/** What a resource worker works with: the context and the HTTP client. */
public class WorkerParams {
    public final Context context;
    public final HttpClientManager clientManager;

    public WorkerParams(Context context, HttpClientManager clientManager) {
        this.context = context;
        this.clientManager = clientManager;
    }
}

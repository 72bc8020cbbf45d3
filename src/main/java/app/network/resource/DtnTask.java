package app.network.resource;

import android.text.TextUtils;

/**
 * A resource task that may go through the dtn proxy: a dtn flow when its dtn switch is on, a clone
 * request when it was copied for a dtn attempt (tag CLONE_TYPE = CLONE).
 */
public class DtnTask extends ResourceTask {

    public DtnTask(String url) {
        super(url);
    }

    public boolean isDtnFlow() {
        return isUseDtn();
    }

    public boolean isCloneRequest() {
        return TextUtils.equals("CLONE", getTag("CLONE_TYPE"));
    }
}

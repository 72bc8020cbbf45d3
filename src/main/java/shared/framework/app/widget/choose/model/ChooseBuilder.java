package shared.framework.app.widget.choose.model;

import java.io.Serializable;

/**
 * How people are chosen; in ou mode departments, not people, are chosen.
 */
public class ChooseBuilder implements Serializable {
    public boolean ouOnly;

    /** true when departments, not people, are chosen */
    public boolean isOuMode() {
        return ouOnly;
    }
}

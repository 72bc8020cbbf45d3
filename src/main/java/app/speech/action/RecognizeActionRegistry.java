/*
 * Registers a RecognizeAction under the action name recognize.
 */
package app.speech.action;

import app.jsbridge.ActionRegistry;

public class RecognizeActionRegistry extends ActionRegistry {

    @Override
    public void registerActions() {
        registerAction("recognize", new RecognizeAction());
    }
}

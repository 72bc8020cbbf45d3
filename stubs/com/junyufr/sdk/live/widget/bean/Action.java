// Stand-in for the Junyu liveness SDK (com.junyufr.sdk.live): one action of a check and its difficulty.
package com.junyufr.sdk.live.widget.bean;

import com.junyufr.sdk.live.enums.ActionDifficult;
import com.junyufr.sdk.live.enums.ActionType;

import java.io.Serializable;

public class Action implements Serializable {
    private final ActionType actionType;
    private final ActionDifficult actionDifficult;

    public Action(ActionType actionType, ActionDifficult actionDifficult) {
        this.actionType = actionType;
        this.actionDifficult = actionDifficult;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public ActionDifficult getActionDifficult() {
        return actionDifficult;
    }
}

// Stand-in for the Junyu liveness SDK (com.junyufr.sdk.live): the head and face actions a check asks for, with their names.
package com.junyufr.sdk.live.enums;

public enum ActionType {
    EYE("眨眨眼"), MOUTH("张张嘴"), NOD("点点头"), SHAKE("摇摇头");

    private final String actionName;

    ActionType(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }
}

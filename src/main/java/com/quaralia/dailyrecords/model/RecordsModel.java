package com.quaralia.dailyrecords.model;

/**
 * A job for the records writer: write a record, upload the kept files, or flush now.
 */
public class RecordsModel {

    public enum Action { WRITE, UPLOAD, FLUSH }

    public final Action action;
    public final WriteAction writeAction;

    public RecordsModel(Action action, WriteAction writeAction) {
        this.action = action;
        this.writeAction = writeAction;
    }

    /** A write needs its record; the other actions need nothing. */
    public boolean isValid() {
        return action != null && (action != Action.WRITE || writeAction != null);
    }
}

package com.quaralia.dailyrecords.model;

/**
 * One record to write: its kind (RecordConstants flags; above 8 a custom kind named by typeName)
 * and the log text.
 */
public class WriteAction {
    public final int flag;
    public final String log;
    public final String typeName;

    public WriteAction(int flag, String log, String typeName) {
        this.flag = flag;
        this.log = log;
        this.typeName = typeName;
    }
}

/*
 * Front door to the daily records: init starts one daemon DailyRecordsWriter thread over a shared
 * static queue, and write, flush and upload each wrap a RecordsModel, add it to that queue and
 * wake the writer. Jobs posted before init, or while the config has records turned off, are
 * dropped.
 */
package com.quaralia.dailyrecords;

import com.quaralia.dailyrecords.model.RecordsModel;
import com.quaralia.dailyrecords.model.WriteAction;

import java.util.concurrent.ConcurrentLinkedQueue;

import dailyrecords.worker.DailyRecordsWriter;

/**
 * Entry to the daily records: init starts the writer thread; write, flush and upload queue jobs
 * for it. Before init, jobs are dropped.
 */
public final class Records {

    /**
     * Handed to the writer at init; because it is concurrent, any thread can add jobs without a
     * lock.
     */
    private static final ConcurrentLinkedQueue<RecordsModel> QUEUE = new ConcurrentLinkedQueue<>();
    private static DailyRecordsWriter writer;

    private Records() {
    }

    public static synchronized void init(RecordsConfig config) {
        // Only the first call starts a writer; later calls, and their configs, are ignored.
        if (writer != null) {
            return;
        }
        writer = new DailyRecordsWriter(QUEUE, config);
        writer.setName("DailyRecordsWriter");
        writer.setDaemon(true);
        writer.start();
    }

    public static boolean isStarted() {
        return writer != null;
    }

    public static void write(WriteAction action) {
        post(new RecordsModel(RecordsModel.Action.WRITE, action));
    }

    public static void flush() {
        post(new RecordsModel(RecordsModel.Action.FLUSH, null));
    }

    public static void upload() {
        post(new RecordsModel(RecordsModel.Action.UPLOAD, null));
    }

    private static void post(RecordsModel model) {
        DailyRecordsWriter w = writer;
        if (w == null || !w.config.isOpenDailyRecords) {
            return;
        }
        QUEUE.add(model);
        w.wakeUp();
    }
}

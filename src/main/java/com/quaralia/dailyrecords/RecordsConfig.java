package com.quaralia.dailyrecords;

/**
 * Settings of the daily records writer. Times are in seconds, sizes in bytes.
 */
public class RecordsConfig {

    public final boolean isOpenDailyRecords;
    /** Where the rotated record files are uploaded (the platform rest url). */
    public final String mUploadUrl;
    /** How often records.log is flushed. */
    public final long mUploadTime;
    /** records.log is rotated for upload once it is larger than this. */
    public final long mMaxFile;
    /** Days after the last successful upload when the kept files are uploaded anyway. */
    public final float mUploadMaxDay;
    /** 0: any network, 1: network state 1 or better, 2: better than 1 (see isUploadAllowed). */
    public final int mUploadCondition;
    /** Least time between two forced uploads (flush). */
    public final long mUploadNowMinTime;

    RecordsConfig(Builder b) {
        isOpenDailyRecords = b.openDailyRecords;
        mUploadUrl = b.uploadUrl;
        mUploadTime = b.uploadTime;
        mMaxFile = b.maxFile;
        mUploadMaxDay = b.uploadMaxDay;
        mUploadCondition = b.uploadCondition;
        mUploadNowMinTime = b.uploadNowMinTime;
    }

    public static class Builder {
        boolean openDailyRecords = true;
        String uploadUrl;
        long uploadTime = 60;
        long maxFile = 100 * 1024;
        float uploadMaxDay = 1f;
        int uploadCondition = 0;
        long uploadNowMinTime = 60;

        public Builder setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
            return this;
        }

        public Builder setOpenDailyRecords(boolean open) {
            this.openDailyRecords = open;
            return this;
        }

        public Builder setUploadMaxDay(float days) {
            this.uploadMaxDay = days;
            return this;
        }

        public Builder setUploadNowMinTime(long seconds) {
            this.uploadNowMinTime = seconds;
            return this;
        }

        public Builder setMaxFile(long bytes) {
            this.maxFile = bytes;
            return this;
        }

        public Builder setUploadCondition(int condition) {
            this.uploadCondition = condition;
            return this;
        }

        public RecordsConfig build() {
            return new RecordsConfig(this);
        }
    }
}

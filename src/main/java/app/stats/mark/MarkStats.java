package app.stats.mark;

import lib.biz.android.phone.mobilecommon.multimedia.app.utils.ImageLogger;

/**
 * The figures of one watermark run (the mark's settings, the time it took, the result), reported
 * to the log.
 */
public class MarkStats {
    public String markId;
    public int markWidth;
    public int markHeight;
    public int paddingX;
    public int paddingY;
    public int position;
    public int transparency;
    public int percent;
    public long costTime;
    public int retCode;
    public String bizType;
    public String traceId;

    public void report() {
        ImageLogger.log("MarkStats", "markId=" + markId + ", size=" + markWidth + "x" + markHeight
                + ", padding=" + paddingX + "," + paddingY + ", position=" + position
                + ", transparency=" + transparency + ", percent=" + percent + ", costTime=" + costTime
                + ", retCode=" + retCode + ", bizType=" + bizType + ", traceId=" + traceId);
    }
}

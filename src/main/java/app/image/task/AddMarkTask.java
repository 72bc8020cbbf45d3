/*
 * Applies a watermark to an image synchronously and reports metrics about the operation. The
 * constructor keeps the image request and its display options. call then builds a MarkRequest from
 * the request path, the biz id and the options' mark settings, and runs it through the engine's
 * mark processor. The outcome becomes an AddMarkRsp that carries only a result code. A fresh
 * MarkStats is created on each call, filled with timing, result and mark parameters, and reported
 * before returning.
 */
package app.image.task;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageMarkRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageRetMsg;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.mark.AddMarkRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;
import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.concurrent.Callable;

import app.engine.ImageEngine;
import app.engine.factory.ImageEngineFactory;
import app.engine.model.request.MarkRequest;
import app.engine.model.response.ImageResponse;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import app.image.load.RequestUtils;
import app.stats.mark.MarkStats;
import lib.biz.android.phone.mobilecommon.multimedia.app.utils.ImageLogger;
import app.util.MarkRequestHelper;

/**
 * 打水印任务(同步)
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class AddMarkTask implements Callable<AddMarkRsp> {
    public DisplayImageOptions displayOptions;
    public ImageEngine engine;
    public ImageRequest source;

    public MarkStats stats;

    public AddMarkTask(ImageRequest request) {
        this.source = request;
        this.displayOptions = request.options;
    }

    /**
     * Copies the mark geometry and appearance settings into the stats record; both arguments are
     * dereferenced, so neither may be null.
     */
    public static void fillStats(APImageMarkRequest markInfo, MarkStats stats) {
        stats.markId = markInfo.getMarkId();
        stats.markWidth = markInfo.getMarkWidth();
        stats.markHeight = markInfo.getMarkHeight();
        stats.paddingX = markInfo.getPaddingX();
        stats.paddingY = markInfo.getPaddingY();
        stats.position = markInfo.getPosition();
        stats.transparency = markInfo.getTransparency();
        stats.percent = markInfo.getPercent();
    }

    @Override
    public AddMarkRsp call() {
        stats = new MarkStats();
        AddMarkRsp response = new AddMarkRsp();

        ImageEngine engine = getEngine();
        String biz = RequestUtils.getBizId(source);
        MarkRequest markRequest = new MarkRequest(source.path, biz);

        APImageMarkRequest marker = source.options.getImageMarkRequest();
        MarkRequestHelper.apply(markRequest, marker);

        // Elapsed time covers only the addMark call, not request building or stats reporting.
        long start = System.currentTimeMillis();
        ImageResponse rsp = engine.getMarkProcessor().addMark(markRequest);
        stats.costTime = System.currentTimeMillis() - start;

        APImageRetMsg retmsg = new APImageRetMsg();
        // Success needs a non-null response, a success flag and non-empty data; a response flagged
        // as successful but with zero-length data still ends as UNKNOWN_ERROR.
        if (rsp != null && rsp.isSuccess() && rsp.getData() != null && rsp.getData().length > 0) {
            retmsg.setCode(APImageRetMsg.RETCODE.SUC);
        } else {
            ImageLogger.error("AddMarkTask", " " + rsp);
            APImageRetMsg.RETCODE retcode = APImageRetMsg.RETCODE.UNKNOWN_ERROR;
            retmsg.setCode(retcode);
            // retCode is set only on failure: the engine's own code when a response exists,
            // otherwise the UNKNOWN_ERROR value.
            stats.retCode = rsp != null ? rsp.getCode() : retcode.value();
        }

        stats.bizType = displayOptions.getBizType();
        stats.traceId = rsp != null ? rsp.getTraceId() : "";

        response.setRetmsg(retmsg);

        fillStats(marker, stats);
        stats.report();
        return response;
    }

    /**
     * Lazily fetches the engine from the factory on first use; synchronized so concurrent callers
     * get the same instance.
     */
    public synchronized ImageEngine getEngine() {
        if (engine == null) {
            engine = ImageEngineFactory.getImageEngine();
        }
        return engine;
    }
}

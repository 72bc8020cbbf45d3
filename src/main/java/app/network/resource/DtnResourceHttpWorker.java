/*
 * Runs a resource HTTP request and, when configuration allows, first sends it through a proxy
 * client (the DTN path), then falls back to the base class's downgrade execution if that attempt
 * is skipped, returns nothing or fails in a way that may be downgraded. executeWithDowngrade
 * checks a GM gate, gray status and a per-URL failure count before calling tryDtnRequest.
 * tryDtnRequest checks the v2 or v1 DTN configuration, calls the proxy, updates the shared failure
 * count and passes the outcome to recordDtnResult. The monitor's stats map is shared state: many
 * methods write keys into it, and others read them back to build gray headers, error codes and
 * protocol names. The static retryCountByUrl map is shared by every worker in the process and is
 * read and written here only while holding the class lock.
 */
package app.network.resource;

import android.text.TextUtils;
import android.util.Base64;

import com.mpaas.gm.adapter.api.GMType;
import com.mpaas.gm.adapter.api.MPGm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

import app.network.NetworkConfig;
import app.network.dtn.DtnConfig;
import app.network.dtn.DtnConfigHelper;
import app.network.dtn.DtnV2Config;
import app.network.dtn.ResponseHeaderConfig;
import app.network.resource.proxy.ResourceProxyClient;
import app.network.resource.proxy.ResourceProxyClientHolder;
import app.network.stats.DtnStatsReporter;
import app.network.stats.UErrCodes;
import app.network.util.DtnUtils;
import app.network.util.ErrorCodes;
import app.network.util.GmUtils;
import log.tree.Logger;
import app.network.util.MonitorUtils;
import app.network.util.NetworkUtils;
import app.network.util.PlatformUtils;

import lombok.SneakyThrows;

/**
 * Dtn兜底HttpWorker
 * 负责处理兜底Dtn相关逻辑，包含降级请求、降级失败上报
 * 记录协议信息等
 */
public class DtnResourceHttpWorker extends BaseResourceHttpWorker {

    private static final String DEBUG_TAG = "ResourceHttpWorker";

    /**
     * Set to true by recordDtnResult only when the proxy call returned a response or threw a
     * DtnException. It is read later by handleErrorState, by the gray-header helpers and by
     * addDtnRequestHeaders.
     */
    public boolean dtnUsed = false;//当前请求是否使用过dtn

    /**
     * Only handleErrorState checks this flag before recording a failure; recordDtnResult sets it
     * without checking it first.
     */
    public boolean dtnFailed = false;//上报了dtn的异常，避免一次请求多次上报

    /**
     * Maps a request URL to the number of proxy attempts for it that ended in a DtnException. A
     * successful response sets an existing entry back to 0. executeWithDowngrade skips the proxy
     * once the count reaches allowTimes.
     */
    public static volatile HashMap<String, Integer> retryCountByUrl = new HashMap<String, Integer>();

    public DtnResourceHttpWorker(WorkerParams params, ResourceTask message) {
        super(params, message);
        // The same 60000 ms budget is used by isWithinRetryTime, so an override of getMaxRetryTime
        // changes both the monitor timeout and the retry window.
        monitor.timeout = getMaxRetryTime();
    }


    @Override
    public void onStartTask() {
        super.onStartTask();
        // DTN is only ever switched on here, never off. A request that already asked for DTN keeps
        // it even if DTN is disabled or the operation type is blacklisted.
        if (!request.isUseDtn() && NetworkConfig.isDtnEnabled()
            && !PlatformUtils.isBlacklisted(request.getOperationType())) {
            request.setUseDtn(true);
        }
    }

    @Override
    public boolean applyTappid() {
        // Always true, whatever the request is.
        return true;
    }

    /**
     * Copies the value of the first header named exactly "x-mass-tappid" (case-sensitive) into the
     * task monitor's extMap under both TAPPID and APP_ID. Later headers with that name are
     * ignored.
     */
    private void applyTappidFromHeaders() {
        ArrayList<Header> headers = request.getHeaders();
        if (headers == null) {
            return;
        }

        for (Header h : headers) {
            if (TextUtils.equals("x-mass-tappid", h.getName())) {
                MonitorUtils.putValue(getTaskMonitor().extMap, "TAPPID", h.getValue());
                MonitorUtils.putValue(getTaskMonitor().extMap, "APP_ID", h.getValue());
                break;
            }
        }
    }

    /**
     * Time budget in milliseconds, used both for the monitor timeout and for the retry window in
     * isWithinRetryTime.
     */
    public int getMaxRetryTime() {
        return 60000;
    }

    /**
     * True only for a DtnTask that is a clone request or a DTN flow. Failure recording is skipped
     * for these requests.
     */
    private boolean isDtnRequest() {
        if (request instanceof DtnTask) {
            DtnTask dtnTask = (DtnTask) request;
            if (dtnTask.isCloneRequest() || dtnTask.isDtnFlow()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String handleErrorState() {
        // A non-empty ERROR stat together with dtnUsed means a business error came after the proxy
        // path was used. Both blocks below depend on that pair of conditions.
        String bizExceptionInfo = monitor.getStats().get("ERROR");
        if (!TextUtils.isEmpty(bizExceptionInfo) && dtnUsed) {
            String cloneType = getOriginalRequest().getTag("CLONE_TYPE");
            String dtnVer = getOriginalRequest().getTag("DTN_VER");

            // A DTN failure is recorded at most once per worker, and only when the original
            // request has no clone type and the network is reachable. The DTN_VER tag selects the
            // v2 record, and the DTN_THIRD tag equal to "true" sets the second flag.
            if (!dtnFailed && TextUtils.isEmpty(cloneType) && NetworkUtils.isNetworkAvailable(context)) {
                // 第一次遇到业务异常时，考虑是否可以记录为DTN异常
                if (!isDtnRequest()) {
                    DtnUtils.recordDtnFailure(!TextUtils.isEmpty(dtnVer), TextUtils.equals(request.getTag("DTN_THIRD"), "true"));
                    dtnFailed = true;
                }
            }
        }

        // An existing U_ERR_CODE is kept as it is; a DTN code is filled in only when none was set.
        String uErrCode = MonitorUtils.getValue(monitor.getStats(), "U_ERR_CODE");

        if (!TextUtils.isEmpty(bizExceptionInfo) && dtnUsed) {
            // U_ERR_CODE上报
            if (TextUtils.isEmpty(uErrCode)) {
                // The code is built as the DTN category joined by "_" to the source. For example,
                // a canceled request gets the CANCELED source, and any other request gets NORMAL.
                int sourceType = request.isCanceled() ? UErrCodes.Source.CANCELED : UErrCodes.Source.NORMAL;
                String errCode = UErrCodes.Category.DTN + "_" + sourceType;
                MonitorUtils.setValue(monitor.getStats(), "U_ERR_CODE", errCode);
            }

        }

        // APP_ID and APP_VIEW_TRIGGER are written into the stats before the base class handles the
        // error state.
        putRequestInfosToLog();

        return super.handleErrorState();
    }

    @Override
    public boolean canRetry(Throwable ex) {
        // The checks run in order and the first failing one returns false. When all of them pass,
        // the method sleeps before returning true, so the caller's thread is blocked for up to one
        // second.
        if (request.isCanceled()) {
            Logger.warn(DEBUG_TAG, "[canRetryCurrTaskForSubBiz] User cancelled.");
            return false;
        }

        // A DtnException decides for itself whether it may be retried. Other exception types fall
        // through to the checks below.
        if (ex instanceof DtnException && !((DtnException) ex).isCanRetry()) {
            Logger.warn(DEBUG_TAG, "[canRetryCurrTaskForSubBiz] HttpException can't retry.");
            return false;
        }

        if (ex instanceof OutOfMemoryError) {
            Logger.warn(DEBUG_TAG, "OutOfMemoryError exception do not retry");
            return false;
        }

        // Walks the whole cause chain. Any throwable there that ErrorCodes maps to a value other
        // than -1 stops the retry.
        Throwable loopEx = ex;
        while (loopEx != null) {
            int errorCode = ErrorCodes.getErrorCode(loopEx);
            if (errorCode != -1) {
                Logger.info(DEBUG_TAG, errorCode + " do not retry");
                return false;
            }
            loopEx = loopEx.getCause();
        }
        //这种异常本身的message中包含NonRepeatableRequestException

        try {
            // toString includes the exception's class name and message, so this matches either of
            // them by substring.
            String exStr = ex.toString();
            if (exStr.contains("NonRepeatableRequestException")) {
                Logger.info(DEBUG_TAG, "NonRepeatableRequestException do not retry.");
                return false;
            }
        } catch (Throwable e) {
            Logger.error(DEBUG_TAG, "nonRepeatableExe ex:" + e.toString());
        }

        // If the target host cannot be read, the error is only logged and the checks go on. Only a
        // host name of exactly "localhost" blocks the retry.
        try {
            HttpHost targetHost = getTargetHost();
            String hostName = targetHost.getHostName();
            if (TextUtils.equals("localhost", hostName)) {
                Logger.warn(DEBUG_TAG, "[canRetryCurrTaskForSubBiz] targetHost is localhost,can't retry.");
                return false;
            }
        } catch (Throwable e) {
            Logger.error(DEBUG_TAG, "canRetryCurrTaskForSubBiz ex:" + e.toString());
        }

        // Retry is refused when RequestChecker rejects the original request, not the current one.
        if (!RequestChecker.canRetryRequest(getOriginalRequest())) {
            Logger.warn(DEBUG_TAG, "[canRetryCurrTaskForSubBiz] Can't retry for std http request.");
            return false;
        }

        // The time elapsed since monitor.taskStartTime must fall inside the getMaxRetryTime
        // window.
        if (!isWithinRetryTime()) {
            Logger.warn(DEBUG_TAG, "[canRetryCurrTaskForSubBiz] Can't retry for times.");
            return false;
        }

        // Without a network, log_http_request gives up at once. Any other operation waits one
        // second and is retried unless it was canceled during the wait.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (TextUtils.equals(getOperationName(), "log_http_request")) {
                // log_http_request no retry when network unavailable
                Logger.info(DEBUG_TAG, "[canRetryCurrTaskForSubBiz] Network unavailable, log_http_request no retry");
                return false;
            } else {
                // Wait 1 second, then retry.
                try {
                    Logger.info(DEBUG_TAG, "[canRetryCurrTaskForSubBiz] Network unavailable, sleep 1s.");
                    Thread.sleep(1000);
                } catch (InterruptedException e2) {
                    Logger.debug(DEBUG_TAG, "[canRetryCurrTaskForSubBiz] sleep exception: " + ex.toString());
                }
                if (request.isCanceled()) {
                    Logger.warn(DEBUG_TAG, "[canRetryCurrTaskForSubBiz] After 1 second the user canceled.");
                    return false;
                }

            }
        } else {
            // The wait grows once many retries have been made. For example, retryCount 10 waits
            // 500 ms, while retryCount 16 waits 1000 ms.
            int sleepTime = 500;
            if (retryCount > 15) {
                sleepTime = 1 * 1000;
            }
            // Wait for a moment and immediately retry.
            try {
                Logger.info(DEBUG_TAG, "[canRetryCurrTaskForSubBiz] Network available, sleep " + sleepTime);
                Thread.sleep(sleepTime);
            } catch (InterruptedException e2) {
                Logger.debug(DEBUG_TAG, "[canRetryCurrTaskForSubBiz] sleep exception: " + ex.toString());
            }
        }
        return true;
    }

    @Override
    public HttpResponse executeRequest() {
        // The finally block adds gray headers even when super throws. In that case rsp is still
        // null and addGrayInfoToResponse returns at once.
        HttpResponse rsp = null;
        try {
            rsp = super.executeRequest();
            return rsp;
        } finally {
            finishResponse(rsp);
        }
    }

    @Override
    public HttpResponse executeWithDowngrade(HttpHost target, HttpRequest request, HttpContext context) {
        // Gray operations always skip the proxy path.
        boolean gray = NetworkConfig.isGrayOperation(getOperationName());
        boolean gmGateOpen = true;
        // With GM enabled, the gate needs the lowest bit of the GM switch set and the GM type
        // equal to GM. For example, switch 3 gives 3 & 1 = 1 and passes, while switch 2 fails.
        // With GM disabled, the gate stays open.
        if (GmUtils.isGmEnabled()) {
            gmGateOpen = (MPGm.getGMSwitch() & 0x1) == 1 && MPGm.getGmType() == GMType.GM;
        }

        String key = this.request.getUrl();
        Integer failTimes = 0;
        Integer retryTimes;
        // The count is read under the same class lock used by tryDtnRequest when it updates the
        // map. A URL that has never failed reads as 0.
        synchronized (DtnResourceHttpWorker.class) {
            retryTimes = retryCountByUrl.get(key);
        }
        if (retryTimes != null) {
            failTimes = retryTimes;
        }
        // Allows 3 failures by default. A positive GM allowance replaces it; zero or a negative
        // value keeps 3.
        int allowTimes = 3;
        if (GmUtils.isGmEnabled() && MPGm.getAllowFailedTimes() > 0) {
            allowTimes = MPGm.getAllowFailedTimes();
        }

        Logger.warn(DEBUG_TAG, "zHttpClient allow Times:" + allowTimes + " retry times:" + failTimes);
        // The proxy path is taken only when the GM gate passes, this URL has failed through the
        // proxy fewer than allowTimes times, the task is a DTN flow and the operation is not gray.
        // Once a proxy client exists, a non-null tryDtnRequest result is returned as is. The
        // plain downgrade below runs when one of these checks fails or no proxy response came back.
        if (gmGateOpen && failTimes < allowTimes && this.request instanceof DtnTask
            && ((DtnTask) this.request).isDtnFlow() && !gray) {
            if (DtnUtils.isDtnEnabledFor((DtnTask) this.request)) {
                ResourceProxyClient zhttpClient = ResourceProxyClientHolder.get();
                if (zhttpClient != null) {
                    HttpResponse dtnRsp = tryDtnRequest();
                    if (dtnRsp != null) {
                        return dtnRsp;
                    }
                }
            }
        }

        // This marker is set on every fallback, including when the proxy was never tried.
        monitor.getStats().put("GM_DOWN_GRADE", "T");
        Logger.warn(DEBUG_TAG, "zHttpClient down grade");
        return super.executeWithDowngrade(target, request, context);
    }

    @Override
    public void prepareRequestInfo() {
        if (!TextUtils.isEmpty(request.getRawUrl())) {
            MonitorUtils.putValue(getTaskMonitor().extMap, "RAW_URL", request.getRawUrl());
        }
        applyTappidFromHeaders();
        putResponseHeadersToLog();
        recordCloneType();
    }

    @SneakyThrows
    public final HttpResponse tryDtnRequest() {
        // In the v2 branch, the group is recorded only when the v2 switch is not "0", and
        // canUseDtn alone decides whether the proxy is used. On success the request is tagged
        // DTN_VER "2.0".
        boolean dtn2Support = DtnUtils.isDtnSupported(DtnV2Config.getInstance(), request);
        if (dtn2Support) {
            String dtnSwitch = DtnConfigHelper.getSwitch(DtnV2Config.getInstance());
            if (!TextUtils.equals(dtnSwitch, "0")) {
                String DtnGroup = DtnConfigHelper.getGroup(DtnV2Config.getInstance());
                if (!TextUtils.isEmpty(DtnGroup)) {
                    monitor.getStats().put("DTN_GROUP", DtnGroup);

                }
            }
            boolean dtnAble = DtnConfigHelper.canUseDtn(DtnV2Config.getInstance(), request);
            if (!dtnAble) {
                return null;
            }
            request.addTag("DTN_VER", "2.0");
        } else {
            // In the v1 branch, a non-empty group from getDtnGroup is recorded and stops the proxy
            // attempt at once. After that, the v1 switch and group are checked, and isDtnAllowed
            // decides.
            String dtnGroup = DtnUtils.getDtnGroup(DtnV2Config.getInstance(), request);
            if (!TextUtils.isEmpty(dtnGroup)) {
                monitor.getStats().put("DTN_GROUP", dtnGroup);
                return null;
            }

            String dtnSwitch = DtnConfigHelper.getSwitch(DtnConfig.getInstance());
            if (!TextUtils.equals(dtnSwitch, "0")) {
                String DtnGroup = DtnConfigHelper.getGroup(DtnConfig.getInstance());
                if (!TextUtils.isEmpty(DtnGroup)) {
                    monitor.getStats().put("DTN_GROUP", DtnGroup);
                }
            }

            boolean dtnAble = DtnConfigHelper.isDtnAllowed(DtnConfig.getInstance());
            if (!dtnAble) {
                return null;
            }
        }

        // The holder is read again here because this method is public and may be reached without
        // the check in executeWithDowngrade.
        ResourceProxyClient zhttpClient = ResourceProxyClientHolder.get();
        if (zhttpClient == null) {
            Logger.debug(DEBUG_TAG, "zHttpClient object is null.");
            return null;
        }

        // e keeps the caught exception so the finally block can pass it to recordDtnResult.
        DtnException e = null;
        HttpResponse rsp = null;
        try {
            rsp = zhttpClient.execute(request, monitor);
            if (rsp != null) {
                // A URL that has never failed does not get an entry on success. Only an existing
                // count is reset to 0.
                synchronized (DtnResourceHttpWorker.class) {
                    if (retryCountByUrl.get(request.getUrl()) != null) {
                        retryCountByUrl.put(request.getUrl(), 0);
                        Logger.debug(DEBUG_TAG, "zHttpClient suc .url：" + request.getUrl());
                    }
                }
            }
        } catch (DtnException dtnEx) {
            e = dtnEx;
            String url = request.getUrl();
            synchronized (DtnResourceHttpWorker.class) {
                // The first failure inserts 1, and later failures add one. For example, a stored 2
                // becomes 3, which reaches the default allowTimes of 3 and stops further proxy
                // attempts for that URL.
                if (retryCountByUrl.get(request.getUrl()) == null) {
                    retryCountByUrl.put(url, 1);
                    Logger.debug(DEBUG_TAG, "zHttpClient exception. url：" + url + " failedTimes: 1");
                } else if (retryCountByUrl.get(url) != null) {
                    Integer tempTimes = retryCountByUrl.get(url);
                    if (tempTimes != null) {
                        retryCountByUrl.put(url, ++tempTimes);
                        Logger.debug(DEBUG_TAG, "zHttpClient exception. url：" + url + " failedTimes:" + tempTimes);
                    }
                }
            }

            Logger.debug(DEBUG_TAG, "zHttpClient exception." + dtnEx.getMsg());
            dtnEx.printStackTrace();
            // This call may rethrow, for a canceled request or a clone request. Otherwise it
            // records the downgrade, and the null returned below makes executeWithDowngrade fall
            // back.
            handleDtnException(dtnEx);

            return null;
        } finally {
            // Runs on success, on a caught DtnException and on a rethrow alike. If some other
            // exception type escapes, rsp and e are both null, and recordDtnResult does nothing.
            recordDtnResult(rsp, e);
        }
        return rsp;
    }

    @SneakyThrows
    public final void handleDtnException(DtnException e) {
        // A canceled request, or one that is already a clone, is never downgraded, so the
        // exception propagates instead.
        if (request.isCanceled()) {
            // 用户取消，不能降级
            throw e;
        } else if (request instanceof DtnTask && ((DtnTask) request).isCloneRequest()) {
            // 已经是DTN Clone请求了，则不能再降级
            throw e;
        }
        // Any other request is marked as downgraded, and its proxy-specific stats are cleared
        // before the fallback runs.
        recordDtnDownFailure(e);
    }

    @Override
    public void onFailure() {
        // Gray information is added to the stored error before the base class handles the failure.
        if (error != null && error instanceof DtnException) {
            addGrayInfoToException((DtnException) error);
        }
        super.onFailure();
    }

    public final void finishResponse(HttpResponse response) {
        addGrayInfoToResponse(response);
    }

    /**
     * Copies DTN_GROUP, the use-DTN flag and the NETTUNNEL provider from the stats onto the
     * exception's headers. Any error while doing so is logged and not rethrown.
     */
    public void addGrayInfoToException(DtnException e) {
        if (e == null) {
            return;
        }
        try {
            String dtnGroup = monitor.getStats().get("DTN_GROUP");
            if (!TextUtils.isEmpty(dtnGroup)) {
                e.addHeader("x-mass-gray-group", dtnGroup);
            }

            if (dtnUsed) {
                e.addHeader("x-mass-use-dtn", "T");
            }

            String netTunnel = monitor.getStats().get("NETTUNNEL");
            if (!TextUtils.isEmpty(netTunnel)) {
                e.addHeader("x-mass-provider", netTunnel);
            }

        } catch (Throwable throwable) {
            Logger.error(DEBUG_TAG, "addDtnGrayInfo2HttpException exception", throwable);
        }
    }

    /**
     * Gray-group and use-DTN are always added, while provider, QUIC support and DTN version are
     * added only when the response does not already carry them. x-mass-reuselink is "T" when the
     * DT stat is empty and "F" otherwise.
     */
    public void addGrayInfoToResponse(HttpResponse response) {
        if (response == null) {
            return;
        }
        try {
            String dtnGroup = monitor.getStats().get("DTN_GROUP");
            if (!TextUtils.isEmpty(dtnGroup)) {
                response.addHeader("x-mass-gray-group", dtnGroup);
            }

            if (dtnUsed) {
                response.addHeader("x-mass-use-dtn", "T");
            }

            String nettunnel = monitor.getStats().get("NETTUNNEL");
            if (!response.containsHeader("x-mass-provider") && !TextUtils.isEmpty(nettunnel)) {
                response.addHeader("x-mass-provider", nettunnel);
            }

            String dtReuse = monitor.getStats().get("DT");
            if (!response.containsHeader("x-mass-reuselink")) {
                response.addHeader("x-mass-reuselink", TextUtils.isEmpty(dtReuse) ? "T" : "F");
            }

            // 下发quic_support标记
            String quicSupport = monitor.getStats().get("INF_DTN_QUIC");
            if (!response.containsHeader("x-mass-quic-support") && !TextUtils.isEmpty(quicSupport)) {
                response.addHeader("x-mass-quic-support", quicSupport);
            }

            String dtnVer = monitor.getStats().get("DTN_VER");
            if (!response.containsHeader("x-mass-dtn-ver") && !TextUtils.isEmpty(dtnVer)) {
                response.addHeader("x-mass-dtn-ver", dtnVer);
            }
        } catch (Throwable throwable) {
            Logger.error(DEBUG_TAG, "addDtnGrayInfo2HttpResponse exception", throwable);
        }
    }

    /**
     * recordProtocol runs first, even when there is nothing else to record. DTN_VER is read from
     * the original request's tag to choose between the v2 and v1 failure and success records.
     */
    public final void recordDtnResult(HttpResponse rsp, DtnException dtnException) {
        recordProtocol(rsp);

        boolean dtnVer = !TextUtils.isEmpty(getOriginalRequest().getTag("DTN_VER"));

        if (rsp == null && dtnException == null) {
            return;
        }

        // Any other status counts as a DTN failure for a request that is not a clone or a DTN
        // flow. For example, 404 is recorded, while 304 is not.
        if (rsp != null && rsp.getStatusLine() != null) {
            //200、206、304视为成功
            boolean isOK = (rsp.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                || rsp.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT
                || rsp.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED);

            if (!isOK && !isDtnRequest()) {
                // 记录DTN失败
                DtnUtils.recordDtnFailure(dtnVer, TextUtils.equals(request.getTag("DTN_THIRD"), "true"));
                dtnFailed = true;
            }
        }

        if (dtnException != null) {
            String cloneType = getOriginalRequest().getTag("CLONE_TYPE");
            long now = System.currentTimeMillis();

            // Only requests without a clone type and with a non-zero network type are reported.
            // Code 13 is reported only after more than 30 s have passed since the start time. For
            // example, code 13 at 10 s is ignored, but at 31 s it is reported.
            if (TextUtils.isEmpty(cloneType) && NetworkUtils.getNetworkType(context) != 0
                && (dtnException.getCode() != 13 || ((now - getStartTime()) > 30 * 1000))) {
                if (!isDtnRequest()) {
                    DtnStatsReporter.getInstance().reportError(dtnException.getCode(), dtnException.getMsg(),
                        dtnException.getExtMap(), dtnVer);
                    // 记录DTN内部错误
                    DtnUtils.recordDtnFailure(dtnVer, TextUtils.equals(request.getTag("DTN_THIRD"), "true"));
                    dtnFailed = true;
                }
            }
        }

        // A success is reported whenever a response exists, even if its status was counted as a
        // failure above. The DTN stat and dtnUsed are set for both responses and exceptions.
        if (rsp != null) {
            DtnStatsReporter.getInstance().reportSuccess(dtnVer);
        }
        dtnUsed = true;
        MonitorUtils.setValue(monitor.getStats(), "DTN", "T");
    }

    /**
     * Maps the NETTUNNEL stat to a protocol name: "ULib_quic" gives h3, "ULib_h2" gives h2, and
     * anything else, including no value, gives http/1.1. A null response leaves PROTOCOL
     * untouched.
     */
    public void recordProtocol(HttpResponse response) {
        if (response == null) {
            return;
        }

        String nettunnel = monitor.getStats().get("NETTUNNEL");
        String protocol = "http/1.1";
        if (TextUtils.equals(nettunnel, "ULib_quic")) {
            // h3
            protocol = "h3";
        } else if (TextUtils.equals(nettunnel, "ULib_h2")) {
            // h2
            protocol = "h2";
        }

        monitor.getStats().put("PROTOCOL", protocol);
    }

    /**
     * Marks the downgrade and copies a non-empty DTN_DOWN_REASON from the exception's ext map. It
     * then removes timing, connection and error stats written during the proxy attempt, so the
     * fallback starts without them.
     */
    public final void recordDtnDownFailure(DtnException e) {
        // 打印转DTN标记
        MonitorUtils.setValue(monitor.getStats(), "DTN_DOWN", "T");
        //添加dtn失败的原因信息

        Map<String, String> extInfos = e.getExtMap();
        String reasonKey = "DTN_DOWN_REASON";
        if (extInfos != null && extInfos.containsKey(reasonKey)) {
            String downReason = extInfos.get(reasonKey);
            if (!TextUtils.isEmpty(downReason)) {
                MonitorUtils.setValue(monitor.getStats(), "DTN_DOWN_REASON", downReason);
            }
        }

        MonitorUtils.removeValue(monitor.getStats(), "DNS_TIME");
        MonitorUtils.removeValue(monitor.getStats(), "TCP_TIME");
        MonitorUtils.removeValue(monitor.getStats(), "SSL_TIME");

        MonitorUtils.removeValue(monitor.getStats(), "DT");
        MonitorUtils.removeValue(monitor.getStats(), "NETTUNNEL");
        MonitorUtils.removeValue(monitor.getStats(), "PROTOCOL");
        MonitorUtils.removeValue(monitor.getStats(), "TARGET_HOST");

        // The proxy's error code is kept as PRE_U_ERR_CODE before U_ERR_CODE is removed, so the
        // fallback's own code does not overwrite it.
        String preU_ERR_CODE = monitor.getStats().get("U_ERR_CODE");
        if (!TextUtils.isEmpty(preU_ERR_CODE)) {
            MonitorUtils.setValue(monitor.getStats(), "PRE_U_ERR_CODE", preU_ERR_CODE);
        }

        MonitorUtils.removeValue(monitor.getStats(), "U_ERR_CODE");
        MonitorUtils.removeValue(monitor.getStats(), "U_ERR_INFO");
    }

    public boolean isWithinRetryTime() {
        // The elapsed time must be above 0 and at most the budget. For example, 30000 ms passes,
        // 61000 ms fails, and 0 ms, meaning the same millisecond or an unset start time, also
        // fails.
        long taskTimeCost = System.currentTimeMillis() - monitor.taskStartTime;
        if (taskTimeCost > 0 && taskTimeCost <= getMaxRetryTime()) {
            return true;
        } else {
            Logger.warn(DEBUG_TAG, "[canRetryByRunTimeAndRetries] taskTimeCost not conditions, " +
                "taskTimeCost = " + taskTimeCost);
            return false;
        }
    }

    // 打印响应头到带hh前缀 key全小写  头信息都用小写
    public final void putResponseHeadersToLog() {
        // Nothing is logged when the response has no headers or when ResponseHeaderConfig lists no
        // keys for this URL.
        try {
            if (response == null || response.getAllHeaders() == null || response.getAllHeaders().length <= 0) {
                return;
            }

            Header[] tempHeads = response.getAllHeaders();
            String url = request.getUrl();
            List<String> addedHh_Keys = ResponseHeaderConfig.getLogHeaderKeys(url);
            if (addedHh_Keys == null || addedHh_Keys.isEmpty()) {
                return;
            }

            // 对响应头部进行编码并放入日志
            for (Header tempHead : tempHeads) {
                String key = tempHead.getName();
                String value = tempHead.getValue();
                // 对key 和 value 为空的处理
                if (TextUtils.isEmpty(tempHead.getName()) || TextUtils.isEmpty(tempHead.getValue())) {
                    continue;
                }
                // 对value的长度进行截取
                if (value.length() >= 64) {
                    value = value.substring(0, 64);
                }
                //进行base64编码
                for (String hhKey : addedHh_Keys) {
                    if (hhKey.equalsIgnoreCase(key)) {
                        MonitorUtils.putValue(monitor.extMap, "HH_" + key.toLowerCase(), Base64.encodeToString(value.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE));
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.error(DEBUG_TAG, "putResponseHeader2Log exception:" + throwable.toString());
        }
    }

    /**
     * 记录CLONE_TYPE到monitor中
     */
    public final void recordCloneType() {
        // Only the exact tags ORIGIN and CLONE are recorded. Any other value, or no value, leaves
        // CLONE_TYPE in the stats unchanged.
        String cloneType = request.getTag("CLONE_TYPE");
        if (TextUtils.equals(cloneType, "ORIGIN")) {
            MonitorUtils.setValue(monitor.getStats(), "CLONE_TYPE", "ORIGIN");
        } else if (TextUtils.equals(cloneType, "CLONE")) {
            MonitorUtils.setValue(monitor.getStats(), "CLONE_TYPE", "CLONE");
        }
    }

    // 打印请求相关信息到log
    public void putRequestInfosToLog() {
        // Only non-empty tags from the original request are added to the stats. Any exception is
        // logged at debug level and swallowed.
        ResourceTask req = getOriginalRequest();
        if (req == null) {
            return;
        }
        try {
            // 打印app_id到日志
            String appId = req.getTag("APP_ID");
            if (!TextUtils.isEmpty(appId)) {
                MonitorUtils.addValue(monitor.getStats(), "APP_ID", appId);
            }
            // 打印APP_VIEW_TRIGGER到日志
            String appTrigger = req.getTag("APP_VIEW_TRIGGER");
            if (!TextUtils.isEmpty(appTrigger)) {
                MonitorUtils.addValue(monitor.getStats(), "APP_VIEW_TRIGGER", appTrigger);
            }

        } catch (Throwable t) {
            Logger.debug(DEBUG_TAG, "[putRequestInfos2MonitorLog] Excepiton = " + t.toString());
        }
    }

    /**
     * Works only when message is a HeaderRequest. It always sends x-mass-use-dtn as "T" or "F"
     * from dtnUsed, and sends the gray group only when one was recorded.
     */
    public void addDtnRequestHeaders() {
        if (message == null) {
            return;
        }
        if (!(message instanceof HeaderRequest)) {
            return;
        }

        HeaderRequest zRequest = (HeaderRequest) message;
        String dtnValue = dtnUsed ? "T" : "F";
        zRequest.addHeader("x-mass-use-dtn", dtnValue);

        String dtnGroup = monitor.getStats().get("DTN_GROUP");
        if (!TextUtils.isEmpty(dtnGroup)) {
            zRequest.addHeader("x-mass-gray-group", dtnGroup);
        }
    }

    /**
     * For every key that MonitorUtils.getAllKeys returns and that has a non-empty stat value, adds
     * a request header with that key and value.
     */
    public void addMonitorRequestHeaders() {
        if (message == null) {
            return;
        }

        if (!(message instanceof HeaderRequest)) {
            return;
        }
        HeaderRequest zRequest = (HeaderRequest) message;

        for (String key : MonitorUtils.getAllKeys()) {
            String value = monitor.getStats().get(key);
            if (!TextUtils.isEmpty(value)) {
                zRequest.addHeader(key, value);
            }
        }
    }
}

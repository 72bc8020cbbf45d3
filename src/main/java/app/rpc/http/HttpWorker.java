/*
 * Specializes the base HTTP worker for RPC calls (bizType 1). The constructor sets up signing and
 * self-encryption. applySpecialSpdy picks linkType 4 or 2, depending on the H2 switch, for
 * background, IPC-blacklisted, IPC-error or listed RPCs. addRpcProtocolHeaders stamps the RpcId,
 * TRACEID, Retryable2, encryption and rpc-attr-version headers. execute and isNormalFlow both
 * divert enabled DtnRequests to DtnClient. On an HTTP 200 RPC response, processResponse feeds the
 * retry flag and server attribute into RpcRetryManager and RpcAttrStore, which
 * addRpcProtocolHeaders consults for later requests.
 */
package app.rpc.http;

import android.text.TextUtils;

import app.common.AppContext;
import app.network.NetworkSwitches;
import app.network.config.ConfigKey;
import lib.core.frame.common.helper.ConfigManager;
import app.network.ipc.IpcErrorChecker;
import app.network.monitor.ErrorCode;
import app.network.resource.BaseHttpWorker;
import app.network.resource.HttpClientManager;
import app.network.resource.HttpUrlRequest;
import app.network.resource.crypto.SelfEncryptConfig;
import app.network.resource.crypto.SelfEncryptor;
import app.network.util.ApiEventDelegator;
import app.network.util.AppInfoManager;
import app.network.util.MonitorLogHelper;
import app.network.util.NetContextHolder;
import app.network.util.NetLog;
import app.network.util.RpcRetryManager;
import app.rpc.http.attr.RpcAttr;
import app.rpc.http.attr.RpcAttrStore;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public class HttpWorker extends BaseHttpWorker {
    /**
     * super runs first so originRequest is available to isUseSelfEncrypt below. bizType 1 is what
     * applySpecialSpdy requires before it changes the link type.
     */
    public HttpWorker(HttpClientManager resource, HttpUrlRequest request) {
        super(resource, request);
        this.transportContext.bizType = 1;

        boolean signSwitch = request.isUseSign();

        if (signSwitch) {
            // These are static, process-wide settings. This code only ever turns useSign on, so it
            // stays on for workers created afterwards.
            SelfEncryptConfig.useSign = true;
            SelfEncryptConfig.signKeyVersion = request.getSignKeyVersion();
        }

        //自加密
        if (isUseSelfEncrypt()) {
            // With signing on, the encryptor is built for the request's sign key version and
            // initialised with its sign app key and environment; otherwise a default encryptor is
            // used.
            if (signSwitch) {
                // 打开签名开关，如果使用签名加密都使用签名加密
                this.selfEncryptor = new SelfEncryptor(request.getSignKeyVersion());
                this.selfEncryptor.initSign(request.getSignAppKey(), request.getSignEnv());
            } else {
                this.selfEncryptor = new SelfEncryptor();
            }
        }
    }

    /**
     * Only RPCs are reported. The aix size and cost values are recorded only when the request
     * content type is exactly application/rpc-ext and ext info exists. SLEN and a non-empty
     * RPC_SOURCE are recorded independently of that.
     */
    private void reportCommonMonitor() {

        if (isRpc() == false) {
            return;
        }

        Header contentRequestHeader = getRequestContentType();

        if (originRequest != null && contentRequestHeader != null) {

            if (TextUtils.equals(contentRequestHeader.getValue(), "application/rpc-ext")) {
                MonitorLogHelper.putValue(transportContext.getDataContainer(), "isNewPro", "T");
                if (transportContext.extInfo != null) {
                    String aixSize = transportContext.extInfo.get("aixSize");
                    String aixCost = transportContext.extInfo.get("aixCost");
                    MonitorLogHelper.putValue(this.transportContext.getDataContainer(), "aixSize", aixSize);
                    MonitorLogHelper.putValue(this.transportContext.getDataContainer(), "aixCost", aixCost);
                }
            }
        }

        //set self encrypt monitor
        if (isUseSelfEncrypt()) {
            MonitorLogHelper.putValue(transportContext.getDataContainer(), "SLEN", "T");
        }

        if (transportContext.extInfo != null) {
            String rpcSource = transportContext.extInfo.get("RPC_SOURCE");
            if (!TextUtils.isEmpty(rpcSource)) {
                MonitorLogHelper.putValue(transportContext.getDataContainer(), "RPC_SOURCE", rpcSource);
            }
        }
    }

    /**
     * Copies the gateway Result-Status response header into GW_RS when it is non-empty. A missing
     * response or header records nothing, and errors are only logged.
     */
    private void monitorResponseHeaders() {
        HttpResponse rsp = httpResponse;
        if (rsp == null) {
            return;
        }

        try {
            Header resultHeader = rsp.getFirstHeader("Result-Status");
            String resultStatus = resultHeader == null ? "" : resultHeader.getValue();
            if (!TextUtils.isEmpty(resultStatus)) {
                MonitorLogHelper.putValue(transportContext.getDataContainer(), "GW_RS", resultStatus);
            }
        } catch (Throwable e) {
            NetLog.warn("HttpWorker", "[putMonitorLogOfResponseHeader] Exception = " + e.toString());
        }
    }

    /**
     * Both conditions must hold: the configured gray switch is on for this app, and
     * IpcErrorChecker has blacklisted this operation. Then the flag is set, and linkType becomes 4
     * with H2 enabled and 2 without it.
     */
    private void applyIpcBlackListSpdy() {

        String switchStr = ConfigManager.getInstance().getStringValue(ConfigKey.IPC_ERROR_GO_SPDY);
        if (!ApiEventDelegator.isGrayOn(AppContext.getApplication(), switchStr)) {
            return;
        }

        if (!IpcErrorChecker.isBlackListed(getOperationType())) {
            return;
        }

        this.transportContext.ipcBlackListGoSpdy = true;
        if (NetworkSwitches.isH2Enabled()) {
            this.transportContext.linkType = 4;
        } else {
            this.transportContext.linkType = 2;
        }

        NetLog.debug("HttpWorker", "IPC black rpc go spdy,API= " + getOperationType()
                + ",linkType= " + this.transportContext.linkType);
    }

    /**
     * The config value is a comma-separated list matched exactly against the operation type, with
     * no trimming. With "a.b,c.d" the operation c.d matches, but with "a.b, c.d" it does not.
     */
    public final boolean isInSpdyRpcList() {
        // analysis spdy apil list

        String spdyApiListStr = ConfigManager.getInstance().getStringValue(ConfigKey.GO_SPDY_APIS);
        if (TextUtils.isEmpty(spdyApiListStr)) {
            return false;
        }

        String operation = getOperationType();
        String[] spdyApiList = spdyApiListStr.split(",");
        for (String spdyApi : spdyApiList) {
            if (TextUtils.equals(spdyApi, operation)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike the blacklist rule, this one applies to every RPC once IpcErrorChecker reports any
     * IPC error, still behind its own gray switch.
     */
    public final void applyGlobalSpdy() {

        String switchStr = ConfigManager.getInstance().getStringValue(ConfigKey.IPC_ERROR_ALL_RPC_GO_SPDY);
        if (!ApiEventDelegator.isGrayOn(AppContext.getApplication(), switchStr)) {
            return;
        }

        if (!IpcErrorChecker.hasIpcError()) {
            return;
        }

        this.transportContext.globalGoSpdy = true;
        if (NetworkSwitches.isH2Enabled()) {
            this.transportContext.linkType = 4;
        } else {
            this.transportContext.linkType = 2;
        }

        NetLog.debug("HttpWorker", "globalRpcGoSpdy,API= " + getOperationType()
                + ",linkType= " + this.transportContext.linkType);
    }

    /**
     * Used for trace fields so that an empty or null value shows as "-".
     */
    public static String valueOrDash(String value) {
        return TextUtils.isEmpty(value) ? "-" : value;
    }

    /**
     * Uses the request's "id" tag when it parses as an int, e.g. "42" gives 42. A tag like "abc"
     * throws, is logged, and like a missing tag falls back to RpcIdGenerator.
     */
    public final int getRpcId() {
        try {
            HttpUrlRequest request = getOriginRequest();
            if (request != null && !TextUtils.isEmpty(request.getTag("id"))) {
                return Integer.valueOf(request.getTag("id"));
            }
        } catch (Throwable t) {
            NetLog.error("HttpWorker", "getRpcIdInner ex= " + t.toString());
        }
        return RpcIdGenerator.nextId();
    }

    @Override
    public void applyTraceInfo() {
        putTraceInfo(getTraceInfo());
    }

    /**
     * Builds "operationType;UUID" from request tags, e.g. with only operationType "op" set it
     * gives "op;-". No request gives "-;-", and an exception gives an empty string.
     */
    public String getTraceInfo() {
        try {
            HttpUrlRequest request = getOriginRequest();
            if (request == null) {
                return "-;-";
            }

            String operationType = request.getTag("operationType");
            String uuid = request.getTag("UUID");
            String traceInfo = valueOrDash(operationType) + ";" + valueOrDash(uuid);
            NetLog.info("HttpWorker", "getTraceInfo: " + traceInfo);

            return traceInfo;
        } catch (Throwable e) {
            NetLog.errorWithCause("HttpWorker", "[getTraceInfo] getTraceInfo Exception = "
                    + e.toString(), e);
        }
        return "";
    }

    /**
     * Runs only for bizType 1. The steps run in order and each may set linkType, but all choose 4
     * or 2 from the same H2 switch, so they agree. The listed-API step is skipped for the target
     * app id unless the URL contains the fixed host fragment. Any exception is logged and leaves
     * the link type as set so far.
     */
    @Override
    public void applySpecialSpdy() {
        try {
            if (this.transportContext.bizType != 1) {
                return;
            }

            applyBgrpcSpdy();
            applyIpcBlackListSpdy();
            applyGlobalSpdy();

            if (!isInSpdyRpcList()) {
                return;
            }

            String appid = AppInfoManager.getInstance().getAppId(NetContextHolder.getContext());
            if (ApiEventDelegator.isTargetAppId(appid)
                    && !(getOriginRequest().getUrl()).contains("alipay.com")) {
                return;
            }

            if (NetworkSwitches.isH2Enabled()) {
                this.transportContext.linkType = 4;
            } else {
                this.transportContext.linkType = 2;
            }
            NetLog.debug("HttpWorker", "inSpdyRpcList,API:" + getOperationType()
                    + ",linkType=" + this.transportContext.linkType);
        } catch (Throwable e) {
            NetLog.error("HttpWorker", "specialRpcGoSpdy ex:" + e.toString());
        }
    }

    /**
     * Applies only to background RPCs, and only when their gray switch is on. Exceptions are
     * logged.
     */
    public final void applyBgrpcSpdy() {
        try {
            if (!originRequest.isBgRpc()) {
                return;
            }

            String switchStr = ConfigManager.getInstance().getStringValue(ConfigKey.BGRPC_GO_SPDY_GRAY);
            if (!ApiEventDelegator.isGrayOn(AppContext.getApplication(), switchStr)) {
                return;
            }

            if (NetworkSwitches.isH2Enabled()) {
                this.transportContext.linkType = 4;
            } else {
                this.transportContext.linkType = 2;
            }
            NetLog.debug("HttpWorker", "bgrpc go spdy,API:" + getOperationType()
                    + ",linkType= " + this.transportContext.linkType);
        } catch (Throwable e) {
            NetLog.printError("HttpWorker", e);
        }
    }

    /**
     * An enabled DtnRequest goes to DtnClient and skips the base execute. isNormalFlow checks the
     * same condition, so the two must change together.
     */
    @Override
    public HttpResponse execute(HttpHost host, HttpRequest req,
                                HttpContext httpContext) {
        if (getOriginRequest() instanceof DtnRequest && ((DtnRequest) getOriginRequest()).getDtnEnabled()) {
            return DtnClient.getInstance().execute(req, host, httpContext);
        }
        return super.execute(host, req, httpContext);
    }

    /**
     * Does nothing for non-RPCs. Any exception is only logged, so the headers after the failing
     * step are not added.
     */
    @Override
    public void addRpcProtocolHeaders() {
        try {
            if (false == isRpc()) {
                return;
            }

            int rpcId = getRpcId();
            // setHeader replaces any earlier RpcId. DtnClient reads this header to pass rpcid to
            // the tunnel.
            getTargetHttpRequest().setHeader("RpcId", String.valueOf(rpcId));

            // The id is appended to the trace id, e.g. trace id "t1" and id 7 give "t1_7".
            this.transportContext.traceId = this.transportContext.traceId + "_" + rpcId;
            getTargetHttpRequest().setHeader("TRACEID", this.transportContext.traceId);
            NetLog.debug("HttpWorker", "TRACEID:" + this.transportContext.traceId);

            // Retryable2 is "1" when RpcRetryManager marks the operation retryable, or when mock
            // is enabled for the fixed mock operation, and "0" otherwise. The server can change
            // that verdict through processRetryHeader.
            boolean rpcMock = getOriginRequest().isMockEnabled()
                    && TextUtils.equals(getOperationType(), "alipay.mock.test4");

            // 判断是否为可重试RPC
            if (!RpcRetryManager.getInstance().isRetryable(getOperationType(), getOriginRequest().context) && !rpcMock) {
                // 不是重试请求，设为0
                getTargetHttpRequest().addHeader("Retryable2", "0");
            } else {
                getTargetHttpRequest().addHeader("Retryable2", "1");
            }

            // 判断是否需要自加密
            if (isUseSelfEncrypt()) {
                // Both encryption headers are added together whenever isUseSelfEncrypt holds.
                getTargetHttpRequest().addHeader("x-mgs-encryption", "1");
                getTargetHttpRequest().addHeader("X-Content-Encoding", "mgss");
            }

            // The attribute key is "<AppId>_<operation>", the same key processServerAttr stores
            // under. Without an AppId header the method returns here, and an unknown key sends
            // version 0.
            if (NetworkSwitches.isRpcAttrEnabled()) {
                Header appIdHeader = getTargetHttpRequest().getFirstHeader("AppId");

                if (appIdHeader == null) {
                    return;
                }

                String key = appIdHeader.getValue() + "_" + getOperationType();
                RpcAttr rpcAttr = RpcAttrStore.getInstance().get(key);

                if (rpcAttr == null) {
                    getTargetHttpRequest().addHeader("rpc-attr-version", "0");
                } else {
                    getTargetHttpRequest().addHeader("rpc-attr-version",
                            String.valueOf(rpcAttr.getVersion()));
                }
            }
        } catch (Throwable e) {
            NetLog.error("HttpWorker", "addRpcProtocolHeaders ex= " + e.toString());
        }
    }

    /**
     * Derives U_ERR_CODE only when an ERROR value exists and no U_ERR_CODE is set yet, so an
     * earlier code is never overwritten. A canceled request gets CANCELED. Otherwise, error text
     * containing the login-refresh message gets LOGIN_REFRESH, and anything else gets DEFAULT.
     */
    private void reportErrorCode() {
        String error = MonitorLogHelper.getValue(transportContext.getDataContainer(), "ERROR");

        if (TextUtils.isEmpty(error)) {
            return;
        }

        if (!(TextUtils.isEmpty(MonitorLogHelper.getValue(transportContext.getDataContainer(), "U_ERR_CODE")))) {
            return;
        }

        String errorCode = "";
        if (originRequest.isCanceled()) {
            errorCode = ErrorCode.Prefix.NETWORK + "_" + ErrorCode.Code.CANCELED;
        } else {
            errorCode = ErrorCode.Prefix.NETWORK + "_" + ErrorCode.Code.DEFAULT;
            if (error.contains("Login refresh check don't pass")) {
                errorCode = ErrorCode.Prefix.NETWORK + "_" + ErrorCode.Code.LOGIN_REFRESH;
            }
        }
        MonitorLogHelper.putValue(transportContext.getDataContainer(), "U_ERR_CODE", errorCode);

    }

    @Override
    public boolean isNormalFlow() {
        if (getOriginRequest() instanceof DtnRequest && ((DtnRequest) getOriginRequest()).getDtnEnabled()) {
            return false;
        }
        return super.isNormalFlow();
    }

    /**
     * Returns true only if the global switch is on, the request is a non-GET RPC, self-encryption
     * is needed and the request is on the gateway whitelist. Then, in default-global mode, the
     * request is encrypted unless it disables encryption; otherwise it is encrypted only if it
     * enables it. Any exception yields false.
     */
    @Override
    public boolean isUseSelfEncrypt() {
        try {
            if (!SelfEncryptConfig.isSelfEncryptSwitchOn()) {
                NetLog.debug("HttpWorker", "rpcSelfEncryptSwitch is off");
                return false;
            }

            boolean isGetMethod = false;
            isGetMethod = TextUtils.equals(originRequest.getRequestMethod(), "GET");

            if (ApiEventDelegator.isDebugEnabled(context)) {
                NetLog.debug("HttpWorker", "isRpc: " + isRpc()
                        + " ,isGetMethod: " + isGetMethod
                        + " ,isNeedSelfEncrypt: " + SelfEncryptConfig.isNeedSelfEncrypt()
                        + " ,isInGwWhiteList: " + SelfEncryptConfig.isInGwWhiteList(originRequest)
                        + " ,isDefaultGlobalCrypt: " + SelfEncryptConfig.isDefaultGlobalCrypt());
            }

            if (!isRpc() // only for rpc
                    || isGetMethod // not for get rpc
                    || !SelfEncryptConfig.isNeedSelfEncrypt() // need self encrypt
                    || !SelfEncryptConfig.isInGwWhiteList(this.originRequest)) // in gw whitelist
            {
                return false;
            }

            boolean isNeedEncrypt = false;
            if (SelfEncryptConfig.isDefaultGlobalCrypt()) {
                // disable is first
                boolean isDisableEncrypt = false;
                isDisableEncrypt = originRequest.isDisableEncrypt();
                isNeedEncrypt = !isDisableEncrypt;
                NetLog.debug("HttpWorker", "isDisableEncrypt: " + originRequest.isDisableEncrypt()
                        + " ,result: " + isNeedEncrypt);
            } else {
                // enable is second
                boolean isEnableEncrypt = false;
                isEnableEncrypt = originRequest.isEnableEncrypt();
                isNeedEncrypt = isEnableEncrypt;
                NetLog.debug("HttpWorker", "isEnableEncrypt: " + originRequest.isEnableEncrypt()
                        + " ,result: " + isNeedEncrypt);
            }

            return isNeedEncrypt;
        } catch (Throwable t) {
            NetLog.error("HttpWorker", "isUseSelfEncrypt ex:" + t.toString());
        }

        return false;
    }

    /**
     * Only RPC responses with HTTP 200 are processed. Other codes leave the retry, attribute and
     * gateway-type state unchanged.
     */
    @Override
    public void processResponse(HttpUrlRequest request, HttpResponse response) {
        if (false == isRpc()) {
            return;
        }

        if (response == null) {
            return;
        }

        int httpCode = response.getStatusLine().getStatusCode();
        if (httpCode != 200) {
            return;
        }

        processRetryHeader(response);
        processServerAttr(request, response);
        processGwType(response);
    }

    /**
     * Stores a non-empty x-mgs-rpc-attr value under "<AppId>_<operation>" for
     * addRpcProtocolHeaders to look up. A request without an AppId header fails on getValue; that
     * is caught and logged, so nothing is stored.
     */
    public final void processServerAttr(HttpUrlRequest request, HttpResponse response) {
        try {
            // only for rpc
            String operation = getOperationType();
            if (TextUtils.isEmpty(operation)) {
                return;
            }

            Header serverAttr = response.getFirstHeader("x-mgs-rpc-attr");
            if (serverAttr == null) {
                return;
            }

            String serverAttrValue = serverAttr.getValue();
            if (TextUtils.isEmpty(serverAttrValue)) {
                return;
            }

            String appId = request.getHttpRequest().getFirstHeader("AppId").getValue();
            String key = appId + "_" + operation;
            RpcAttrStore.getInstance().put(key, serverAttrValue);
        } catch (Throwable t) {
            NetLog.error("HttpWorker", "processRpcServerAttr ex=" + t.toString());
        }
    }

    /**
     * Reads the server's Retryable2 header and, when the operation type is known, passes it to
     * applyRetryable. Errors are logged.
     */
    public final void processRetryHeader(HttpResponse response) {
        try {
            // only for rpc
            Header retryHeader = response.getFirstHeader("Retryable2");
            if (retryHeader == null) {
                return;
            }
            String headerValue = retryHeader.getValue();
            NetLog.debug("HttpWorker", "response header [retryable] = " + headerValue);

            String operation = getOperationType();
            if (TextUtils.isEmpty(operation)) {
                NetLog.debug("HttpWorker", "operationType is null,not rpc");
                return;
            }

            applyRetryable(headerValue, operation);
        } catch (Throwable e) {
            NetLog.errorWithCause("HttpWorker", "processRetry ", e);
        }
    }

    /**
     * "1" marks the operation retryable in RpcRetryManager, "0" removes that mark, and any other
     * value changes nothing.
     */
    public static void applyRetryable(String retryable, String operationType) {
        if (TextUtils.equals(retryable, "1")) {
            enableRetry(operationType);
        } else if (TextUtils.equals(retryable, "0")) {
            disableRetry(operationType);
        }
    }

    public static void enableRetry(String operationType) {
        try {
            RpcRetryManager.getInstance().addRetryable(operationType);
        } catch (Throwable e) {
            NetLog.printError("HttpWorker", e);
        }
    }

    public static void disableRetry(String operationType) {
        try {
            RpcRetryManager.getInstance().removeRetryable(operationType);
        } catch (Throwable e) {
            NetLog.printError("HttpWorker", e);
        }
    }

    /**
     * Records a gwType monitor value on every successful pass, "-" when the response lacks the
     * header.
     */
    public final void processGwType(HttpResponse response) {
        try {
            Header typeHeader = response.getFirstHeader("gwType");
            if (typeHeader == null) {
                MonitorLogHelper.putValue(transportContext.getDataContainer(), "gwType", "-");
                return;
            }
            String gwType = typeHeader.getValue();
            NetLog.debug("HttpWorker", "response header [gwType] = " + gwType);
            MonitorLogHelper.putValue(transportContext.getDataContainer(), "gwType", gwType);
        } catch (Throwable e) {
            NetLog.error("HttpWorker", "processGwType ex= " + e.toString());
        }
    }

    /**
     * Runs the three reporters in order. An exception escaping one skips the rest and is logged
     * here.
     */
    @Override
    public void reportSubCommonMonitor() {
        try {
            reportCommonMonitor();
            monitorResponseHeaders();
            reportErrorCode();
        } catch (Throwable t) {
            NetLog.error("HttpWorker", "putSubCommonMonitor ex=" + t.toString());
        }
    }
}

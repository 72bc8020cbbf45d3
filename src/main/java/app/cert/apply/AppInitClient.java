/*
 * Initializes the application and, when the network is up, takes its server-side status into
 * account. Offline, the parent's initialize does all the work. Online, the user and app id are
 * stored and the parent's initCheck yields a state. Unless that state is -2, a chain of nested
 * callbacks runs: downloadCertificate, then queryCertificate, then the parent's dispatchStatus
 * with the reported mkey and application states. Each failure branch answers the caller's callback
 * with a mapped ResultVo. A result of SAR_OK from dispatchStatus also starts the log upload
 * service before it is forwarded.
 */
package app.cert.apply;

import android.content.Context;
import android.content.Intent;

import app.mkey.bridge.NetApi;
import log.core.Logger2;
import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.netutil.NetUtils;
import app.config2.NetResultCode;
import app.config2.ResultCode;

import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.utils.log.LogTimeUploadService;

/**
 * 应用初始化：有网络时结合服务器返回的应用状态完成初始化
 */
public class AppInitClient extends SofMkeyLogicImpl {

    /**
     * Network bridge taken from the service locator once, at construction; both server requests of
     * the init chain go through it.
     */
    private final NetApi client;

    public AppInitClient(Context c) {
        super(c);
        this.client = ServiceLocator.getProvider().getNetApi();
    }

    /**
     * The outcome reaches the caller only through callback, never as a return value. When
     * initCheck returns -2, this method makes no server call and sends nothing to callback itself.
     */
    @Override
    public void initialize(String appId, String username,
                           String password,
                           final InitializeCallBack callback) {
        //初始化阶段的---无网络状态---就调用父类的初始化方法
        if (!NetUtils.isNetworkAvailable(this.context)) {
            // Without a network the parent performs the whole initialization, and the return keeps
            // the server chain below from running as well.
            super.initialize(appId, username, password, callback);
            return;
        }
        // 保存用户名和应用id
        this.businessNo = username;
        // These fields are read later by the nested callbacks (businessNo is passed to
        // queryCertificate), so they must be set before the chain starts.
        this.businessUserName = appId;
        //检测应用状态
        int state = super.initCheck(appId, username, password, callback);
        Logger2.log("----应用状态检测--->>>", "---->>>" + state);
        // Only -2 stops here; any other value, for example 0, leads to downloadCertificate with
        // that state kept in ServerResultCallback.
        if (state != -2) {
            this.client.downloadCertificate(username, appId, password, new ServerResultCallback(username, callback, state));
        }
    }

    /**
     * First link of the chain: it reacts to downloadCertificate and keeps the user name, the
     * caller's callback and the initCheck state for the next request.
     */
    private class ServerResultCallback implements NetResultCallBack {
        private final String userName;
        private final InitializeCallBack callback;
        private final int state;

        private ServerResultCallback(String userName, InitializeCallBack callback, int state) {
            super();
            this.userName = userName;
            this.callback = callback;
            this.state = state;
        }

        @Override
        public void getFailureResult(NetResultVo netResultVo) {
            // toResultVo maps known network codes. A null means there is no mapping, and the
            // caller then gets SAR_NOT_INITIALIZE instead, so it always receives an answer on this
            // path.
            ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
            if (resultVo != null) {
                this.callback.initializeCallBack(resultVo);
            } else {
                resultVo = new ResultVo();
                resultVo.setResultCode(ResultCode.SAR_NOT_INITIALIZE.getCode());
                resultVo.setResultDesc(ResultCode.SAR_NOT_INITIALIZE.getDescription());
                this.callback.initializeCallBack(resultVo);
            }
        }

        @Override
        public void getSuccessResult(final NetResultVo netResultVo) {
            // A successful download only triggers the status query; its own payload is not read.
            // businessNo and appName are AppInitClient fields, read at the moment this callback
            // fires.
            AppInitClient.this.client.queryCertificate(this.userName, businessNo, appName, new StateApplyCallback(this.state, this.callback));
        }

        /**
         * Second link: turns the outcome of the status query into a dispatchStatus call or a
         * mapped error.
         */
        private class StateApplyCallback implements NetResultCallBack {
            private final int state;
            private final InitializeCallBack callback;

            private StateApplyCallback(int state, InitializeCallBack callback) {
                super();
                this.state = state;
                this.callback = callback;
            }

            @Override
            public void getFailureResult(final NetResultVo netResultVo) {
                // NET_APP_TO_BE_EFFECTIVE arrives as a failure but still carries states, so it is
                // handled like a success, with the retry wrapper. The result code must be non-null
                // here, or equals throws.
                if (netResultVo.getResultCode().equals(NetResultCode.NET_APP_TO_BE_EFFECTIVE.getCode())) {
                    // Both states arrive as strings and are parsed as decimal ints. A non-numeric
                    // or null value throws NumberFormatException out of this callback.
                    int mkeyState = Integer.parseInt(netResultVo.getMkeyState());
                    int applicationState = Integer.parseInt(netResultVo.getApplicationState());
                    AppInitClient.this.dispatchStatus(mkeyState, applicationState, StateApplyCallback.this.state, new UploadOnOkRetryCallback(this, StateApplyCallback.this.callback));
                } else {
                    // Same mapping and SAR_NOT_INITIALIZE fallback as in
                    // ServerResultCallback.getFailureResult.
                    ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
                    if (resultVo != null) {
                        StateApplyCallback.this.callback.initializeCallBack(resultVo);
                    } else {
                        resultVo = new ResultVo();
                        resultVo.setResultCode(ResultCode.SAR_NOT_INITIALIZE.getCode());
                        resultVo.setResultDesc(ResultCode.SAR_NOT_INITIALIZE.getDescription());
                        StateApplyCallback.this.callback.initializeCallBack(resultVo);
                    }
                }
            }

            @Override
            public void getSuccessResult(final NetResultVo netResultVo) {
                int mkeyState = Integer.parseInt(netResultVo.getMkeyState());
                int applicationState = Integer.parseInt(netResultVo.getApplicationState());
                // The parent decides the final outcome from the two server states and the
                // initCheck state, and reports it through UploadOnOkCallback.
                AppInitClient.this.dispatchStatus(mkeyState, applicationState, StateApplyCallback.this.state, new UploadOnOkCallback(this, StateApplyCallback.this.callback));
            }

            /**
             * Wraps the caller's callback on the to-be-effective path. On SAR_OK it climbs the
             * getOwner links to AppInitClient and starts the log upload.
             */
            private class UploadOnOkRetryCallback implements InitializeCallBack {
                private final StateApplyCallback stateCallback;
                private final InitializeCallBack callback;

                private UploadOnOkRetryCallback(StateApplyCallback stateCallback, InitializeCallBack callback) {
                    super();
                    this.stateCallback = stateCallback;
                    this.callback = callback;
                }

                @Override
                public void initializeCallBack(ResultVo resultVo) {
                    if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        ServerResultCallback serverCallback = this.stateCallback.getOwner();
                        AppInitClient clientCallback = serverCallback.getOwner();
                        clientCallback.triggerUpload();
                    }
                    // Forwarding happens for every result; in the SAR_OK case it comes after the
                    // upload start.
                    this.callback.initializeCallBack(resultVo);
                }

            }

            /**
             * Behaves exactly like UploadOnOkRetryCallback; used on the plain success path of the
             * status query.
             */
            private class UploadOnOkCallback implements InitializeCallBack {
                private final StateApplyCallback stateCallback;
                private final InitializeCallBack callback;

                private UploadOnOkCallback(StateApplyCallback stateCallback, InitializeCallBack callback) {
                    super();
                    this.stateCallback = stateCallback;
                    this.callback = callback;
                }

                @Override
                public void initializeCallBack(ResultVo resultVo) {
                    if (resultVo.getResultCode() == ResultCode.SAR_OK.getCode()) {
                        ServerResultCallback serverCallback = this.stateCallback.getOwner();
                        AppInitClient clientCallback = serverCallback.getOwner();
                        clientCallback.triggerUpload();
                    }
                    this.callback.initializeCallBack(resultVo);
                }

            }

            /**
             * Exposes the enclosing ServerResultCallback so the wrapper classes can climb to
             * AppInitClient.
             */
            private ServerResultCallback getOwner() {
                return ServerResultCallback.this;
            }
        }

        private AppInitClient getOwner() {
            return AppInitClient.this;
        }
    }

    /**
     * Called only from the two wrappers, after a SAR_OK result.
     */
    private void triggerUpload() {
        this.startLogService();
    }

    private void startLogService() {
        // 启动日志上传服务
        Intent intent = new Intent(context, LogTimeUploadService.class);
        // Uses the stored context. If the service is already running, Android delivers the intent
        // to the running instance instead of creating a second one.
        this.context.startService(intent);
    }
}

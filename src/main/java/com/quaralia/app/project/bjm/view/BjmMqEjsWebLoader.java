/*
 * Hosts an embedded web page next to a video player that shows camera streams for a section GUID
 * passed in the launching intent. onCreate inflates the layout and calls initView, which fetches
 * the monitor list. The response replaces monitors, and playFirstEnabled starts the first enabled
 * stream and records its URL in ConfigStore under "now_show_url". EventBus messages are forwarded
 * to the page through javascript: calls, and live-control messages switch monitors on or off,
 * stopping or restarting playback when the affected stream is the one on screen. Lifecycle
 * callbacks pause, resume, release or reset the player, leaving it running in float mode.
 */
package com.quaralia.app.project.bjm.view;

import retrofit2.Call;
import okhttp3.ResponseBody;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.project.bjm.bean.BjmMonitorBean;
import com.quaralia.app.project.bjm.restapi.BjmApiCall;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.google.gson.JsonObject;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import androidx.fragment.app.FragmentTransaction;

import app.camera.dialog.CameraChooseDialog;
import app.event.MessageEvent;
import app.ejs.page.EjsPageFragment;
import app.core.callback.ResponseCallback;
import app.common.ConfigStore;
import app.network.offline.BaseEjsPage;
import lib.frame.view.binding.BjmMqWebLoaderBinding;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;


public class BjmMqEjsWebLoader extends EJSWebLoader implements SuperPlayerView.OnSuperPlayerViewCallback {


    //标段guid
    public String biaoduanGuid = "";
    //视频的Id
    public String monitorGuid = "";

    /**
     * Replaced wholesale by each successful loadMonitors response. Live-control messages later
     * flip the entries' enabled flags, and both playback helpers scan the list for an enabled
     * entry.
     */
    public List<BjmMonitorBean> monitors = new ArrayList<>();
    /**
     * Looked up in initView; the player methods here use it without null checks, so they rely on
     * initView having run.
     */
    public SuperPlayerView superPlayerView;
    public CameraChooseDialog monitorDialog;

    /**
     * Inflated in onCreate before initView, which sets the restart button listener through it.
     */
    public BjmMqWebLoaderBinding binding;


    /**
     * Builds a new dialog on every tap, handing it the current monitors list and the player.
     */
    private void showMonitorDialog() {
        monitorDialog = new CameraChooseDialog(getContext(), monitors, superPlayerView);
        monitorDialog.show();
    }

    //隐藏播放
    private void pausePlayerAndHide() {
        // Unlike stopPlayback, this does not call hidePlayer; it only pauses and sets the view
        // GONE.
        superPlayerView.onPause();
        superPlayerView.setVisibility(View.GONE);
    }

    //通知ejs页面重启Mq
    private void restartMq(View view) {
        // Calls the page's global onRestartMq function, then hides the restart button again; only
        // the "202104171" message in onReceiveMsg makes the button visible.
        ejsFragment.getWebView().loadUrl("javascript:onRestartMq()");
        binding.restartMqView.setVisibility(View.GONE);
    }


    @Override
    public void initEjsFragment(int replaceUserId) {
        // replaceUserId is not read; the fragment is built from ejsBean and added into frm_layout.
        ejsFragment = EjsPageFragment.newInstance(ejsBean);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(com.quaralia.mobileframenew.mshield.myt.upperversion.R.id.frm_layout, ejsFragment);
        // commitAllowingStateLoss lets the commit proceed even after the activity state has been
        // saved, instead of throwing.
        transaction.commitAllowingStateLoss();
    }


    /**
     * 根据标段id获取视频画面
     */
    public void loadMonitors(String biaoduanguid) {
        // When getMonitors returns null, no request is sent and hideLoading is not called.
        Call<ResponseBody> result = BjmApiCall.getMonitors(biaoduanguid);
        if (result != null) {
            new SimpleRequest(result, new ResponseCallback<List<BjmMonitorBean>>() {
                @Override
                public void onResponse(List<BjmMonitorBean> dataList) {
                    hideLoading();
                    // The old list is cleared before the field switches to dataList, so anything
                    // still holding the previous list sees it empty.
                    monitors.clear();
                    monitors = dataList;
                    playFirstEnabled();
                }

                @Override
                public void onFailure(int errorCode, String msg, JsonObject etag) {
                    hideLoading();
                    // The code and message are joined with no separator, so 404 and "Not Found"
                    // show as "404Not Found".
                    toast(errorCode + msg);
                }
            }).call();
        }
    }

    /**
     * Returns the GUID set by playFirstEnabled; live-control restarts in onReceiveMsg do not
     * update it.
     */
    public String getMonitorGuid2() {
        return monitorGuid;
    }

    //停止视频播放并隐藏掉
    public void stopPlayback() {
        // Called when the stream on screen is disabled; now_show_url keeps its old value.
        superPlayerView.hidePlayer();
        superPlayerView.onPause();
        superPlayerView.setVisibility(View.GONE);
    }

    //播放第一个状态可用的视频
    public void playFirstEnabled() {
        // With an empty list the player is paused and hidden, and now_show_url and monitorGuid are
        // left unchanged.
        if (monitors.size() == 0) {
            superPlayerView.onPause();
            superPlayerView.setVisibility(View.GONE);
            return;
        }
        // i is declared outside the loop so the check below can tell whether the loop broke on an
        // enabled monitor or ran past the end.
        int i;
        for (i = 0; i < monitors.size(); i++) {
            if (monitors.get(i).isEnabled()) {
                String path = monitors.get(i).getPlayUrl();
                // Records the playing URL so onReceiveMsg can match a disabled monitor against
                // what is on screen.
                ConfigStore.INSTANCE.putString("now_show_url", path);
                monitorGuid = monitors.get(i).getMonitorGuid();
                SuperPlayerModel model = new SuperPlayerModel();
                model.url = path;
                superPlayerView.playWithModel(model);
                break;
            }
        }

        // With entries [disabled, enabled] the loop breaks at i = 1 and the second stream plays.
        // With [disabled, disabled], i ends at 2, which equals the size, so the player is paused
        // and hidden.
        if (i >= monitors.size()) {
            superPlayerView.onPause();
            superPlayerView.setVisibility(View.GONE);
            return;
        }
        superPlayerView.setVisibility(View.VISIBLE);
    }

    //恢复播放
    public void resumePlayback() {
        // showPlayer runs before the enabled check, so it also happens when the method then
        // returns with a toast.
        superPlayerView.showPlayer();
        int i;
        // Only checks whether any monitor is enabled; it picks no stream, and onResume resumes
        // whatever the player already holds.
        for (i = 0; i < monitors.size(); i++) {
            if (monitors.get(i).isEnabled()) {
                break;
            }

        }
        if (i >= monitors.size()) {
            // With no enabled monitor the stored URL is cleared, so no later disable message
            // matches it.
            ConfigStore.INSTANCE.putString("now_show_url", "");
            toast(getResources().getString(R.string.bjm_you_have_no_pre));
            return;
        }
        superPlayerView.onResume();
        superPlayerView.setVisibility(View.VISIBLE);
    }

    //当不是小窗播放模式的时候我需要将其暂停操作
    public void pauseIfNotFloat() {
        // Same test as onPause; in FLOAT mode the floating window keeps playing.
        if (superPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            superPlayerView.onPause();
        }
    }

    public final void initView() {
        // Both extras are optional; biaoduanGuid stays "" when absent, and then no monitor request
        // is sent.
        if (getIntent().hasExtra("biaoduanguid")) {
            biaoduanGuid = getIntent().getStringExtra("biaoduanguid");
        }
        String pageUrl = "";
        if (getIntent().hasExtra("pageUrl")) {
            pageUrl = getIntent().getStringExtra("pageUrl");
        }
        if (!TextUtils.isEmpty(biaoduanGuid)) {
            loadMonitors(biaoduanGuid);
        }
        //获取播放器视图
        superPlayerView = findViewById(R.id.main_super_player_view);
        //设置回调
        superPlayerView.setPlayerViewCallback(this);
        //设置小窗的点击事件
        superPlayerView.mWindowPlayer.setOnItemClickLitener(() -> showMonitorDialog());
        // The two window-player item callbacks open the monitor picker and pause-and-hide the
        // player.
        superPlayerView.mWindowPlayer.setOnItemClickLitener1(() -> pausePlayerAndHide());

        // restartMq takes the clicked View, so the method reference fits OnClickListener.
        binding.restartMqView.setOnClickListener(this::restartMq);
    }

    /**
     * Hides the navigation bar, both its view-holder root and through hide(), while the player is
     * full screen.
     */
    @Override
    public void onStartFullScreenPlay() {
        //进入全屏
        pageControl.getNavBar().getViewHolder().root.setVisibility(View.GONE);
        pageControl.getNavBar().hide();
    }

    @Override
    public void onStopFullScreenPlay() {
        //退出全屏
        pageControl.getNavBar().show();
    }

    @Override
    public void onStartFloatWindowPlay() {

    }

    //点击悬浮窗关闭按钮
    @Override
    public void onClickFloatCloseBtn() {
        // Resets the player before finishing the activity, so closing the float window also closes
        // this screen.
        superPlayerView.resetPlayer();
        finish();
    }

    @Override
    public void onClickSmallReturnBtn() {

    }

    @Override
    public boolean enableSlidClose() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered first thing in onDestroy, so onReceiveMsg gets events
        // for the activity's lifetime.
        EventBus.getDefault().register(this);
        binding = BjmMqWebLoaderBinding.inflate(getLayoutInflater());
        // binding must exist before initView runs, because initView sets the restart button
        // listener on it.
        setLayout(binding.getRoot());
        pageControl.getNavBar().show();
        initView();

    }


    @Override
    public void onNbBack() {
        //导航栏返回被点击，ejs页面注册了OnClickBack时交给页面处理
        BaseEjsPage ejsPage = ejsFragment.getEjsPage();
        // When a page is loaded, back goes to the page: its own OnClickBack handler if one is
        // registered, otherwise page-level back navigation. Only with no page does the activity
        // handle back and release the player.
        if (ejsPage != null) {
            boolean hasHandle = ejsPage.callbacks.isRegistered("OnClickBack");
            if (hasHandle) {
                ejsPage.callbacks.onClickBack();
            } else {
                ejsFragment.pageBack();
            }
        } else {
            super.onNbBack();
            //退出界面释放播放器资源
            superPlayerView.onPause();
            superPlayerView.release();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Only a player in the PLAYING state is resumed, and a float window is switched back to
        // WINDOW mode when the activity returns.
        if (superPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING) {
            superPlayerView.onResume();
            if (superPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FLOAT) {
                superPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Float mode is left running so the floating window keeps playing while the activity is
        // paused.
        if (superPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            superPlayerView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops further EventBus deliveries before teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // release always runs, but resetPlayer is skipped in FLOAT mode.
        superPlayerView.release();
        if (superPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            superPlayerView.resetPlayer();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent data) {
        // type is compared through String.valueOf, so a non-string type matches by its string
        // form.
        if (TextUtils.equals("20210506", String.valueOf(data.type))) {
            // JSONObject.quote turns each value into a quoted, escaped JavaScript string literal,
            // passed to onReceiveMsg with the message first and the topic second.
            if (data.data != null) {
                // requireNonNull throws NullPointerException when "topic" or "message" is missing,
                // and this branch does not catch it.
                String topic = Objects.requireNonNull(data.data.get("topic")).toString();
                String data2 = Objects.requireNonNull(data.data.get("message")).toString();
                //通知ejs页面
                ejsFragment.getWebView().loadUrl("javascript:onReceiveMsg(" + JSONObject.quote(data2) + "," + JSONObject.quote(topic) + ")");
            }
        } else if (TextUtils.equals("LiveControl", String.valueOf(data.type))) {
            // Only JSONException is caught. The page is notified before the message is parsed, so
            // it still gets the message when parsing then fails.
            try {
                String topic = Objects.requireNonNull(data.data.get("topic")).toString();
                String data2 = Objects.requireNonNull(data.data.get("message")).toString();
                //通知ejs页面
                ejsFragment.getWebView().loadUrl("javascript:onReceiveMsg(" + JSONObject.quote(data2) + "," + JSONObject.quote(topic) + ")");
                // The message field is parsed and its content object taken, so
                // {"content":{"subType":"a","state":0}} gives subType "a" and state 0.
                // getJSONObject throws when content is absent, and optInt gives 0 when state is
                // absent.
                JSONObject jsonObject = new JSONObject(data.data);
                String json = jsonObject.optString("message");
                JSONObject content = new JSONObject(json).getJSONObject("content");
                //拿到对应的subType
                String subType = content.optString("subType");
                //拿到对应的状态
                int state = content.optInt("state");
                // The loop does not break, so every monitor with a matching subType is updated.
                for (int i = 0; i < monitors.size(); i++) {
                    //找到对应的播放器
                    if (TextUtils.equals(monitors.get(i).getSubType(), subType)) {
                        // Disabling stops playback only when this monitor's URL is the one
                        // recorded as on screen.
                        if (state == 0) {
                            monitors.get(i).setEnabled(false);
                            String urlNow = ConfigStore.INSTANCE.getString("now_show_url");
                            if (TextUtils.equals(urlNow, monitors.get(i).getPlayUrl())) {
                                stopPlayback();
                            }
                        } else if (state == 1) {
                            monitors.get(i).setEnabled(true);
                            // Because this monitor was just enabled, resumePlayback finds an
                            // enabled entry and resumes. The player is then reset and pointed at
                            // this monitor's URL, which becomes the recorded on-screen URL.
                            resumePlayback();
                            superPlayerView.resetPlayer();
                            superPlayerView.play(monitors.get(i).getPlayUrl());
                            ConfigStore.INSTANCE.putString("now_show_url", monitors.get(i).getPlayUrl());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (TextUtils.equals("202104171", String.valueOf(data.type))) {
            // Shows the restart button; tapping it runs restartMq.
            binding.restartMqView.setVisibility(View.VISIBLE);
        }
    }


}

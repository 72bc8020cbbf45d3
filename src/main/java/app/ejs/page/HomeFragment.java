/*
 * Builds the home screen: it inflates its layout, turns the first right nav-bar button into a scan
 * button and embeds an EjsWebFragment for the URL stored under "ejs_bidopening_homepage". A
 * scanned result is opened as a new EJS page through PluginRouter. Main-thread MessageEvents
 * either forward an MQ message to the page's onReceiveMsg or show a banner. Tapping the banner
 * asks the page to restart MQ and hides the banner again.
 */
package app.ejs.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import app.common.ConfigStore;
import app.core.callback.ResponseCallback;
import app.contact.fragment.NavBarBaseFragment;
import app.databinding.HomeLayoutBinding;
import androidx.fragment.app.FragmentTransaction;
import app.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
@Route(path = "/fragment/home")
public class HomeFragment extends NavBarBaseFragment {
    public HomeLayoutBinding binding;
    /**
     * Set only in addHomePage, so it stays null until that has run with an activity present.
     */
    public EjsWebFragment webFragment;

    @Override
    public void initView() {
        super.initView();
        // This uses binding, which onActivityCreated inflates just before it calls initView.
        binding.banner.setOnClickListener(this::onBannerClick);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        binding = HomeLayoutBinding.inflate(getLayoutInflater());
        setLayout(binding.getRoot());
        pageControl.getNavBar().getViewHolder().nbBack.setVisibility(View.GONE);
        // This button is the scan entry handled in onNbRight.
        pageControl.getNavBar().getViewHolder().nbRight[0].setBackgroundResource(R.mipmap.img_scan);
        pageControl.getNavBar().getViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        addHomePage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ScanCaptureActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // This assumes data is non-null whenever the result is RESULT_OK.
            String url = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
            Map<String, String> map = new HashMap<>();
            // The router reads the scanned text from the "pageurl" key.
            map.put("pageurl", url);
            PluginRouter.getInstance().callByPath(getContext(), "ejs.provider.openNewPage", map, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {

                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                    // Only failures surface to the user, as a toast with the router's message.
                    // Success is left silent.
                    HomeFragment.this.toast(errorMsg);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onNbRight(View view, int index) {
        super.onNbRight(view, index);
        // a fragment-hosted page scans as the fragment, whose onActivityResult opens the result
        if (pageControl.getFragment() != null) {
            ScanCaptureActivity.go(pageControl.getFragment());
        } else if (pageControl.getActivity() != null) {
            ScanCaptureActivity.go(pageControl.getActivity());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Only these two event types are handled; every other type is ignored.
        if (event.type == 20210506) { // 根据MQ获取主题名，推送到H5
            if (event.data != null) {
                // requireNonNull throws NullPointerException if the event lacks "topic" or
                // "message".
                String topic = Objects.requireNonNull(event.data.get("topic")).toString();
                String text = Objects.requireNonNull(event.data.get("message")).toString();
                // 参数转义为JS字符串字面量
                webFragment.getEjsWebView().loadUrl("javascript:onReceiveMsg(" + JSONObject.quote(text) + "," + JSONObject.quote(topic) + ")");
            }
        } else if (event.type == 202104172) {
            binding.banner.setVisibility(View.VISIBLE);
        }
    }

    private void onBannerClick(View v) {
        // This needs webFragment and its web view to exist, which addHomePage and its
        // onActivityCreated provide.
        webFragment.onRestartMq();
        binding.banner.setVisibility(View.GONE);
    }

    public final void addHomePage() {
        // Without an activity nothing is added and webFragment stays null.
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            webFragment = EjsWebFragment.newInstance(new EJSBean(ConfigStore.INSTANCE.getString("ejs_bidopening_homepage")));
            ft.add(R.id.fl_home_page, webFragment);
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost of the transaction possibly not being restored.
            ft.commitAllowingStateLoss();
        }
    }
}

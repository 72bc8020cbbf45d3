/*
 * Shows one chat button that opens a chat page for the signed-in user through a plugin call,
 * passing that user's sequence id and display name. In onActivityCreated the fragment inflates its
 * binding, then initView applies the page style and wires the click. A click runs the static
 * openChatting with the fragment's host page. If the plugin call fails, its message is shown as a
 * hint on that page.
 */
package app.contact.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import mobile.platform.app.databinding.ChatDeviceBinding;
import util.UserSession;
import platform.mobile.app.main.util.PageStyleUtil;
import app.core.callback.ResponseCallback;
import service.locator.ServiceLocator;
import mobile.platform.ui.frame.BaseFragment;
import ui.search.PageHost;

/**
 * 内嵌fragment，点击按钮后通过插件打开当前用户的聊天页面
 */
@Route(path = "/fragment/chatdevice")
public class ChatDeviceFragment extends BaseFragment {

    public ChatDeviceBinding binding;

    /**
     * Static, so a host page can open the chat without creating this fragment. It builds a string
     * map for the "openNewPage" call on "provider" under the current app id: method goChatting,
     * the user's sequenceid and displayname from the common info provider, and usertype fixed to
     * "7".
     */
    public static void openChatting(final PageHost pageControl) {
        String app_id = UserSession.getInstance().getAppId();
        Map<String, String> params = new HashMap<>();
        params.put("method", "goChatting");
        params.put("sequenceid", ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("sequenceid"));
        params.put("name", ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("displayname"));
        params.put("usertype", "7");
        // A successful response is ignored; only a failure produces visible output.
        PluginRouter.getInstance().callWithMap(pageControl.getActivity(), app_id, "provider", "openNewPage", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject data) {
                // The plugin's error text becomes a hint on the page that asked for the chat.
                pageControl.setHint(errorMsg);
            }
        });
    }

    public static ChatDeviceFragment newInstance() {
        // Built through PageRouter from this class's route with pageStyle -1 rather than by the
        // constructor; the cast holds because the path matches this class's @Route.
        return (ChatDeviceFragment) PageRouter.getsInstance().build("/fragment/chatdevice").withInt("pageStyle", -1).navigation();
    }

    /**
     * 初始化View
     */
    public void initView() {
        // Must run after binding is set, because setOnClickListeners reads binding.chatButton.
        PageStyleUtil.apply(pageControl);
        setOnClickListeners();
    }

    /**
     * 绑定点击事件
     */
    public void setOnClickListeners() {
        binding.chatButton.setOnClickListener(view -> onChatClick(view));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view is inflated here rather than in onCreateView, and setLayout hands its root to
        // BaseFragment.
        binding = ChatDeviceBinding.inflate(LayoutInflater.from(getContext()));
        setLayout(binding.getRoot());
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the fragment's reference to its host page once the fragment is destroyed.
        if (pageControl != null) {
            pageControl = null;
        }
    }

    private void onChatClick(View v) {
        // Passes this fragment's host page, so a failure hint appears on it.
        openChatting(pageControl);
    }
}

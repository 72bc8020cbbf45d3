/*
 * Fragment base for a mini-program page: subclasses must supply its title bar and its page data,
 * and the page data carries the app config with its appid.
 */
package lib.frame.bridge.view.fragment;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import platform.module.web.bridge.JsBridgeRequest;

/**
 * 承载小程序页面的 Fragment：带标题栏，页面数据中含小程序配置
 */
public abstract class EJSFragment extends Fragment implements JsBridgeRequest {

    public abstract TitleBar getTitleBar();

    public abstract PageData getPageData();

    public interface TitleBar {
        /**
         * 标题栏右侧“更多”按钮
         */
        ImageView getMoreIv();
    }

    public static class PageData {
        public AppConfig appConfig = new AppConfig();
    }

    public static class AppConfig {
        /**
         * appid starts as "" and PageData builds its AppConfig up front, so
         * getPageData().appConfig.getAppid() gives "" instead of failing before a value is set.
         */
        public String appid = "";

        public String getAppid() {
            return appid;
        }
    }
}

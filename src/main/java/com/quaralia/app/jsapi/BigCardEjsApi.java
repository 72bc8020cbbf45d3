/*
 * Lets a web card's page configure its footer "entrance" and the host's big card view, through
 * three bridge calls that callMethod dispatches by name. Each call first asks ICommonInfoProvider
 * whether the main activity is alive and fails the callback if not. The calls share state through
 * view tags on the WebCardView. showBigCardEntrance stores the entrance flag, which setCardHeight
 * reads to add the footer's height. setBigCardTitle stores the title, which the entrance click
 * listener reads when it is clicked, so showBigCardEntrance should run before setCardHeight, while
 * the title may be set at any time.
 */
package com.quaralia.app.jsapi;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.card.BigCardView;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.cardview.WebCardView;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.ui.widget.card.CardView;

import java.util.ArrayList;

import lib.platform.app.databinding.CardEntranceBinding;
import platform.module.web.bridge.JsBridgeRequest;
import app.common.device.DensityUtil;
import service.locator.ServiceLocator;
import com.quaralia.frame.common.DelegateServiceManager;
import log.core.Logger2;
import lib.platform.widget.card.base.ICardView;

import org.json.JSONObject;

public class BigCardEjsApi implements IBridgeImpl {
    public static String RegisterName = "basicCard";
    /**
     * Fetched once in the constructor from ServiceLocator; each public method checks it before
     * touching any view.
     */
    private final ICommonInfoProvider mCommonInfoProvider;

    public BigCardEjsApi() {
        mCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider.class);
    }

    @Override
    public void callMethod(String interfaceName, final JsBridgeRequest request, final EJSWebView webView,
                           final JSONObject params, final Callback callback) {
        // Unknown interface names hit the empty default branch, so their callback is never
        // invoked.
        switch (interfaceName) {
            case "showBigCardEntrance":
                showBigCardEntrance(request, webView, params, callback);
                break;
            case "setCardHeight":
                setCardHeight(request, webView, params, callback);
                break;
            case "setBigCardTitle":
                setBigCardTitle(request, webView, params, callback);
                break;
            default:
                break;
        }
    }

    @Override
    public ArrayList<String> provideMethodNames() {
        // Lists the same three names that the switch in callMethod handles.
        ArrayList<String> methodNames = new ArrayList<>();
        methodNames.add("showBigCardEntrance");
        methodNames.add("setBigCardTitle");
        methodNames.add("setCardHeight");
        return methodNames;
    }

    public void setBigCardTitle(JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        if (!mCommonInfoProvider.isMainActivityAlive()) {
            if (callback != null) {
                callback.applyFail("首页被销毁");
            }
            return;
        }
        if (webView != null) {
            Logger2.logLazy(webView::toString);
        }
        if (callback != null) {
            Logger2.logLazy(callback::toString);
        }
        // optString returns an empty string for a missing key, so a missing or empty "text" skips
        // both the tag write and the live update but still reports success.
        String title = params.optString("text");

        if (!TextUtils.isEmpty(title)) {
            ICardView card = request.getCard();
            // 将标题信息存入card的tag,以便showBigCardEntrance方法在大卡片展示时，显示标题
            if (card instanceof WebCardView) {
                ((WebCardView) card).setTag(R.id.card_view_big_card_title_txt, title);
            }

            // The title is applied at once only when the host is MainActivity and its big card
            // view is showing; otherwise it waits in the tag until the entrance is next clicked.
            Activity activity = request.getPageControl().getActivity();
            BigCardView bigCardView = activity instanceof MainActivity ? ((MainActivity) activity).getCardView() : null;
            if (bigCardView != null && bigCardView.getShowing()) {
                bigCardView.setTitle(title);
            }
        }
        if (callback != null) {
            callback.applySuccess();
        }
    }

    public void setCardHeight(final JsBridgeRequest request, final EJSWebView webView, JSONObject params, Callback callback) {
        if (!mCommonInfoProvider.isMainActivityAlive()) {
            if (callback != null) {
                callback.applyFail("首页被销毁");
            }
            return;
        }

        // -1 marks a missing or non-numeric "height"; 0 and any larger value are accepted, and any
        // negative value fails with 参数异常.
        int cardContentHeight = params.optInt("height", -1);
        if (cardContentHeight > -1) {
            cardContentHeight = DensityUtil.dpToPx(webView.getContext(), cardContentHeight);
            ICardView card = request.getCard();
            if (card instanceof WebCardView) {
                final WebCardView webCardView = (WebCardView) card;

                // Tag written by showBigCardEntrance; if it is absent because the entrance was
                // never configured, or if it is false, only the content height is used. Example:
                // 400 px of converted content plus a 120 px footer layout gives 520.
                Object isShowBigCardEntranceRet = webCardView.getTag(R.id.card_view_show_big_card_entrance);
                if (isShowBigCardEntranceRet instanceof Boolean && (Boolean) isShowBigCardEntranceRet) {
                    //获取底部入口高度和卡片高度一起传入
                    int viewHeight = webCardView.getFooterViewHolder().contentLayout.getHeight();
                    webCardView.setCardContentHeight(cardContentHeight + viewHeight);
                } else {
                    webCardView.setCardContentHeight(cardContentHeight);
                }
            }
            // Success is reported even when the card is not a WebCardView and nothing was resized.
            if (callback != null) {
                callback.applySuccess();
            }
        } else {
            if (callback != null) {
                callback.applyFail("参数异常");
            }
        }
    }

    public void showBigCardEntrance(final JsBridgeRequest request, EJSWebView webView, JSONObject params, Callback callback) {
        if (!mCommonInfoProvider.isMainActivityAlive()) {
            if (callback != null) {
                callback.applyFail("首页被销毁");
            }
            return;
        }
        if (webView != null) {
            Logger2.logLazy(webView::toString);
        }

        ICardView card = request.getCard();

        if (card instanceof WebCardView) {
            final WebCardView webCardView = (WebCardView) card;
            //是否显示底部入口
            boolean showEntrance = params.optBoolean("showEntrance", true);
            String bgColor = params.optString("bgColor", "#FFFFFF");
            String icon = params.optString("icon", "");

            CardView.FooterViewHolder footer = webCardView.getFooterViewHolder();
            //默认统一先隐藏title和入口
            footer.titleView.setVisibility(View.INVISIBLE);
            footer.arrowView.setVisibility(View.INVISIBLE);
            footer.iconView.setVisibility(View.INVISIBLE);
            footer.moreView.setVisibility(View.INVISIBLE);

            //将底部入口信息放入tag，供setCardHeight使用
            webCardView.setTag(R.id.card_view_show_big_card_entrance, showEntrance);

            if (showEntrance) {
                // Inflated with attachToRoot false; the parent only supplies layout params, and
                // the view is added explicitly below.
                CardEntranceBinding binding = CardEntranceBinding.inflate(LayoutInflater.from(webCardView.getContext()), footer.contentLayout, false);
                // Finds an entrance added by an earlier call, walks up to the direct child of
                // contentLayout and removes it, so repeated calls replace the entrance instead of
                // stacking copies.
                View oldEntrance = footer.contentLayout.findViewById(binding.entranceLayout.getId());
                while (oldEntrance != null && oldEntrance.getParent() != footer.contentLayout) {
                    oldEntrance = (View) oldEntrance.getParent();
                }
                if (oldEntrance != null) {
                    footer.contentLayout.removeView(oldEntrance);
                }
                footer.contentLayout.addView(binding.getRoot());

                footer.setVisibility(View.VISIBLE);
                // Color.parseColor throws IllegalArgumentException for an unknown colour string;
                // it is caught, so the entrance keeps its layout background.
                try {
                    binding.entranceLayout.setBackgroundColor(Color.parseColor(bgColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(icon)) {
                    binding.rightIv.setImageResource(R.mipmap.img_nav_pulldown);
                } else {
                    DelegateServiceManager.getDelegateService().loadPreview(request.getPageControl().getContext(), binding.rightIv, icon);
                }

                // The title tag is read when the entrance is clicked, not when the listener is
                // set, so a title from a later setBigCardTitle call still appears on the big card.
                binding.entranceLayout.setOnClickListener(view -> {
                    Activity activity = request.getPageControl().getActivity();
                    if (activity instanceof MainActivity) {
                        BigCardView bigCardView = ((MainActivity) activity).getCardView();

                        if (bigCardView != null) {
                            bigCardView.attachCard(webCardView);
                            Object titleTxtObj = webCardView.getTag(R.id.card_view_big_card_title_txt);
                            if (titleTxtObj != null) {
                                bigCardView.setTitle(titleTxtObj.toString());
                            }
                        }
                    }
                });
            } else {
                // GONE removes the footer from layout entirely, not just from view.
                footer.setVisibility(View.GONE);
            }
            if (callback != null) {
                callback.applySuccess();
            }
        } else {
            // Only a WebCardView can carry the footer and tags, so any other card fails with 设置失败.
            if (callback != null) {
                callback.applyFail("设置失败");
            }
        }
    }
}

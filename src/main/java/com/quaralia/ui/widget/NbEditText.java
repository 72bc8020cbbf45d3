/*
 * Edit text that reacts when its whole content becomes a URL whose host the user has not yet
 * approved: it either asks for confirmation or clears the field. The confirmation dialog appears
 * only when two things hold. The host must exactly match one of the semicolon-separated domains in
 * the "ejs-authorize-domains" config entry, and the view's context must be a FragmentActivity.
 * Every other case shows a toast and empties the text. Choosing to continue records the host in
 * approvedHosts, so later input from that host passes.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.ui.R;

import java.util.HashMap;
import java.util.Map;

import app.common.AppContext;
import app.common.ConfigStore;
import platform.core.base.common.ui.ToastUtil;
import shared.frame.app.support.view.ConfirmDialog;

public class NbEditText extends AppCompatEditText {
    public static boolean safeInputEnabled = true;

    static {
        // The check stays on unless a string resource named "safe_input_enable" exists and its
        // value differs from "1".
        int id = ResManager.getStringInt("safe_input_enable");
        if (id != 0) {
            safeInputEnabled = TextUtils.equals("1",
                    AppContext.getApplication().getString(id));
        }
    }

    /**
     * Hosts the user allowed, held per view instance.
     */
    public Map<String, Boolean> approvedHosts = new HashMap<>();
    /**
     * Filled by the first lookup that finds a non-empty config value and reused afterwards; an
     * empty value is read again on every call.
     */
    public String[] authorizedDomains = null;

    public NbEditText(Context context) {
        this(context, null);
    }

    public NbEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public NbEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void onPasteCancel(View v) {
        ToastUtil.show(getResources().getString(R.string.unsafe_input_tip));
        setText("");
    }

    private void approveHost(String host, View v) {
        approvedHosts.put(host, true);
    }


    public boolean isAuthorizedDomain(String host) {
        if (authorizedDomains == null) {
            String domains = ConfigStore.INSTANCE.getString("ejs-authorize-domains");
            if (TextUtils.isEmpty(domains)) {
                return false;
            }
            authorizedDomains = domains.split(";");
        }
        boolean res = false;
        // Matching is exact string equality, so a subdomain of a listed domain does not match.
        for (String domain : authorizedDomains) {
            if (TextUtils.equals(domain, host)) {
                res = true;
                break;
            }
        }
        return res;

    }

    public void clearUnsafeInput() {
        ToastUtil.show(getResources().getString(R.string.unsafe_input_tip));
        // Clearing re-enters onTextChanged with empty text, which is not a valid URL, so no
        // further check runs.
        setText("");
    }


    /**
     * 展示粘贴警告
     */
    public void showPasteWarning(Context context, String host, String url) {
        // Callers must pass a FragmentActivity; onTextChanged checks this before calling.
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager fm = activity.getSupportFragmentManager();

        ConfirmDialog popup = new ConfirmDialog();
        popup.setTitle(url);
        popup.setContent("你即将粘贴来自'" + host + "'的链接，请注意你的信息安全，建议谨慎操作。", 14.0F);
        // Back presses and outside touches do not dismiss the dialog, so the user must pick one of
        // the two buttons.
        popup.setCancelable(false);
        popup.setShowCancelButton(true);
        popup.setNegativeText("取消");
        popup.setPositiveText("继续粘贴");
        popup.setNegativeClickListener(this::onPasteCancel);
        popup.setPositiveClickListener(v -> approveHost(host, v));
        popup.show(fm, "safe_input_dialog");
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (NbEditText.safeInputEnabled) {
            String textContent = text.toString();
            boolean isValidUrl = URLUtil.isValidUrl(textContent) || URLUtil.isCookielessProxyUrl(textContent);
            if (isValidUrl) {
                String host = Uri.parse(textContent).getHost();
                Boolean isApprove = approvedHosts.get(host);
                // A null or false entry means the host is not approved; each such text change runs
                // the check again and may show another dialog.
                if (isApprove == null || !isApprove) {
                    boolean isAuthorized = isAuthorizedDomain(host);
                    if (isAuthorized) {
                        Context context = getContext();
                        if (context instanceof FragmentActivity) {
                            showPasteWarning(context, host, textContent);
                        } else {
                            clearUnsafeInput();
                        }
                    } else {
                        clearUnsafeInput();
                    }
                }
            }
        }
    }
}

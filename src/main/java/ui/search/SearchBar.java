/*
 * Wires an inflated search layout into a search box that reports queries to a
 * SearchModel.Listener. Typing feeds onTextChange, which debounces non-empty trimmed text for 500
 * ms through searchHandler, while Enter searches at once and emptying the box fires the clear
 * callback. One image button is shared: its tag is 0 when it acts as the voice button and 1 when
 * it clears the text, and voice results come back through onResponse as new text. The context must
 * be an AppCompatActivity for the microphone permission request.
 */
package ui.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.control.ThemeBean;
import com.google.gson.JsonObject;

import java.util.HashMap;

import app.common.device.KeyboardUtil;
import platform.core.base.common.ui.ToastUtil;
import app.common.util.MessageTipUtil;
import app.common.permission.PermissionRequester;
import app.core.callback.ResponseCallback;
import app.popup.DialogUtils;
import kotlin.Unit;
import log.core.Logger2;
import service.locator.ServiceLocator;

public class SearchBar implements View.OnClickListener, View.OnKeyListener, ResponseCallback<JsonObject> {
    /**
     * Set from whether the speech plugin is enabled; decides if the button shows while the box is
     * empty.
     */
    public boolean voiceEnabled;
    /**
     * Click guard for setClickListener: false for 500 ms after a tap so rapid repeats are dropped.
     */
    public boolean clickEnabled = true;
    public SearchModel.Listener listener;
    public Context context;
    public RelativeLayout searchContainer;
    public LinearLayout searchLayout;
    public ImageView clearButton;
    public EditText inputField;
    public View divider;
    /**
     * Image shown while the button is in voice mode (tag 0); setVoiceIcon changes it.
     */
    public int voiceIcon;

    // Delivers the debounced search text to the listener.
    public Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener != null) {
                // msg.obj is the trimmed text posted by onTextChange; the no-argument Handler
                // binds to the constructing thread's Looper, so a SearchBar must be built on a
                // thread that has one, such as the main thread.
                listener.onNbSearch(msg.obj.toString());
            }
        }
    };

    public SearchBar(PageHost pageHost) {
        this(pageHost.getContext(), pageHost.getView(), pageHost.getSearchListener());
    }

    public SearchBar(Context context, View view, SearchModel.Listener listener) {
        this.context = context;
        this.listener = listener;
        this.voiceIcon = R.mipmap.img_voice_search_btn;
        // Each lookup below is cast without a null check, so the view must contain all these ids
        // with these widget types.
        searchContainer = (RelativeLayout) view.findViewById(R.id.rl_search);
        searchLayout = (LinearLayout) view.findViewById(R.id.llSearch);
        inputField = (EditText) view.findViewById(R.id.etKeyWord);
        inputField.clearFocus();
        // onTextChanged runs before afterTextChanged, so when onTextChange reads the tag it still
        // holds the previous trimmed text.
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextChange(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remembers the trimmed text for the next edit's comparison in onTextChange.
                inputField.setTag(inputField.getText().toString().trim());
            }
        });
        clearButton = (ImageView) view.findViewById(R.id.ivClear);
        // Tag 0 marks voice mode and 1 marks clear mode; onClick and setVoiceIcon branch on it.
        clearButton.setTag(0);
        clearButton.setOnClickListener(this);
        divider = searchContainer.findViewById(R.id.line);
        inputField.setOnKeyListener(this);

        voiceEnabled = ServiceLocator.getService(ICommonInfoProvider.class).pluginEnable("speech");
        updateClearVisibility();
        // applyTheme only adjusts margins and padding from the current theme.
        ThemeBean theme = ThemeManager.getInstance().getTheme();
        applyTheme(theme);

    }

    public void showSearchBar() {
        searchContainer.setVisibility(View.VISIBLE);
    }

    public void hideSearchBar() {
        searchContainer.setVisibility(View.GONE);
    }

    public void clearText() {
        inputField.setText("");
    }

    public void hideDivider() {
        // The divider is looked up inside searchContainer and may be absent.
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(JsonObject data) {
        if (data != null) {
            // The recognized text is put in the box and the cursor moved to its end; setText
            // passes through the text watcher, so it starts the usual debounced search.
            String voiceString = data.get("voiceString").getAsString();
            inputField.setText(voiceString);
            inputField.setSelection(voiceString.length());
        }
    }

    /**
     * Returns Unit (here null) to fit the Kotlin callback type; on grant it calls the speech
     * plugin route with an empty parameter map and this bar as the callback for onResponse or
     * onFailure.
     */
    private Unit startVoiceRecognition(Boolean isGranted) {
        if (isGranted) {
            HashMap<String, String> map = new HashMap();
            PluginRouter.getInstance().callByPath(context, "speech.provider.recognize", map, this);

        } else {
            DialogUtils.showMessage(context, context.getString(R.string.permission_microphone));
        }
        return null;

    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            // Clearing re-enters onTextChange with empty text, which switches back to voice mode
            // and fires onNbSearchClear.
            if ((Integer) v.getTag() == 1) {
                clearText();
            } else if ((Integer) v.getTag() == 0) {
                // In voice mode the microphone permission is requested first; the cast means the
                // context must be an AppCompatActivity.
                PermissionRequester.INSTANCE.requestMicrophone(((AppCompatActivity)context).getSupportFragmentManager(), granted -> startVoiceRecognition(granted));
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg, JsonObject errorRaw) {
        ToastUtil.showError(errorMsg);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled, so one Enter press searches once rather than on both down and
        // up.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            KeyboardUtil.hideKeyboard(inputField);
            String inputText = inputField.getText().toString().trim();
            if (!TextUtils.isEmpty(inputText) && listener != null) {
                // Drops any pending debounced search so the same query is not sent twice.
                searchHandler.removeCallbacksAndMessages(null);
                listener.onNbSearch(inputText);
            }
        }
        // Returning false leaves the key to default handling as well.
        return false;
    }

    public void onTextChange(String inputText) {
        // Empty raw text switches the button back to voice mode; updateClearVisibility then
        // overrides INVISIBLE with VISIBLE or GONE by voiceEnabled.
        if (inputText.length() == 0) {
            clearButton.setVisibility(View.INVISIBLE);
            clearButton.setImageResource(voiceIcon);
            clearButton.setTag(0);
            updateClearVisibility();
        } else {
            clearButton.setImageResource(R.mipmap.img_empty_search_btn);
            clearButton.setTag(1);
            clearButton.setVisibility(View.VISIBLE);
        }
        // Whitespace-only edits don't restart the timer: going from "abc" to "abc " gives newText
        // "abc", equal to the tag, so nothing new is posted.
        String currentText = inputField.getTag() != null ? inputField.getTag().toString() : "";
        String newText = inputText.trim();
        // Text of only spaces counts as empty: "  " cancels the pending search and fires the clear
        // callback, while the button stays in clear mode because the raw length is 2.
        if (TextUtils.isEmpty(newText)) {
            searchHandler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onNbSearchClear();
            }
        } else if (!TextUtils.equals(currentText, newText)) {
            // Each changed query replaces the pending one, so only text left unchanged for 500 ms
            // reaches handleMessage.
            searchHandler.removeCallbacksAndMessages(null);
            Message searchMessage = new Message();
            searchMessage.obj = newText;
            searchHandler.sendMessageDelayed(searchMessage, 500);
        }
    }

    public void updateClearVisibility() {
        if (voiceEnabled) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the box into a tappable entry point: it can no longer take focus, taps go to the given
     * listener, and the button's clear/voice handling is replaced by a microphone-permission-gated
     * call to the same listener.
     */
    public void setClickListener(View.OnClickListener listener) {
        inputField.setFocusable(false);
        inputField.setOnClickListener(v -> {
            if (clickEnabled) {
                clickEnabled = false;
                // postDelayed re-arms the guard after 500 ms on the view's thread; a second tap
                // before then is ignored.
                inputField.postDelayed(this::resetClickGuard,500);
                if (listener != null) {
                    listener.onClick(v);
                }

            }
        });
        inputField.setOnLongClickListener(v -> {
            // Long clicks bypass the click guard.
            listener.onClick(v);
            return true;
        });
        clearButton.setOnClickListener(v -> {
            showVoiceDialog(listener, v);
        });
    }

    private void resetClickGuard() {
        clickEnabled = true;
    }
    private void showVoiceDialog(View.OnClickListener listener, View v) {
        PermissionRequester.INSTANCE.requestMicrophone(((AppCompatActivity)context).getSupportFragmentManager(), granted -> {
            // The listener runs only if the permission is granted; a denial does nothing here.
            if (granted) {
                listener.onClick(v);
            }
            return null;
        });
    }

    public void setRoundedCorners(boolean isRounded) {
        // Only a GradientDrawable background is changed; the radius of 50 is in pixels, and
        // passing false leaves the current radius as it is.
        if (searchLayout.getBackground() instanceof GradientDrawable) {
            GradientDrawable background = (GradientDrawable) searchLayout.getBackground();
            if (isRounded) {
                background.setCornerRadius(50);
            }
            searchLayout.setBackground(background);
        }
    }

    /**
     * Values that are neither Integer nor String have no effect.
     */
    public void setBackgroundValue(Object backgroundValue) {
        if (backgroundValue instanceof Integer) {
            int backgroundResource = (int) backgroundValue;
            // Resource ids are positive, while colors with a high alpha byte are negative ints,
            // e.g. opaque white 0xFFFFFFFF is -1, so the sign picks between color and resource.
            if (backgroundResource <= 0) {
                searchContainer.setBackgroundColor(backgroundResource);
            } else {
                searchContainer.setBackgroundResource(backgroundResource);
            }
        } else if (backgroundValue instanceof String) {
            String backgroundString = (String) backgroundValue;
            if (backgroundString.startsWith("#")) {
                try {
                    // Color.parseColor throws on a malformed string; the error is printed and the
                    // background left unchanged.
                    searchContainer.setBackgroundColor(Color.parseColor(backgroundString));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any string not starting with # is rejected with a log saying the bar background
                // accepts colors only, not images.
                Logger2.error(() -> "搜索栏背景只能设置颜色不能设置图片");
            }
        }
    }

    public void setLeftIcon(int iconRes) {
        // Zeros for the other sides mean no drawable there.
        inputField.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    public void applyTheme(ThemeBean theme) {
        // Negative values mean leave that setting unchanged; a null nbMarginBean skips all
        // adjustments.
        if (theme.nbMarginBean != null) {
            // If either side is non-negative both are written, keeping the current top and bottom
            // margins; the cast needs searchLayout's parent to be a RelativeLayout.
            if (theme.nbMarginBean.leftMargin >= 0 || theme.nbMarginBean.rightMargin >= 0) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) searchLayout.getLayoutParams();
                layoutParams.setMargins(theme.nbMarginBean.leftMargin, layoutParams.topMargin,
                        theme.nbMarginBean.rightMargin, layoutParams.bottomMargin);
            }
            if (theme.nbMarginBean.marginStart >= 0) {
                // This cast and the clear button's below need a LinearLayout parent.
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) inputField.getLayoutParams();
                layoutParams.setMarginStart(theme.nbMarginBean.marginStart);
            }
            if (theme.nbMarginBean.drawablePadding >= 0) {
                inputField.setCompoundDrawablePadding(theme.nbMarginBean.drawablePadding);
            }
            if (theme.nbMarginBean.clearMarginLeft >= 0 || theme.nbMarginBean.clearMarginRight >= 0) {
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) clearButton.getLayoutParams();
                layoutParams.setMargins(theme.nbMarginBean.clearMarginLeft, layoutParams.topMargin,
                        theme.nbMarginBean.clearMarginRight, layoutParams.bottomMargin);
            }
        }
    }

    public void setVoiceIcon(int voiceIcon) {
        this.voiceIcon = voiceIcon;
        // The new icon shows at once only in voice mode; otherwise it is used the next time the
        // text empties.
        if (MessageTipUtil.parseInt(clearButton.getTag(), -1) == 0) {
            clearButton.setImageResource(voiceIcon);
        }
    }
}

package app.framework.network.bridge.api;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A page's file chooser: it opens on the WebView's request, gets the picker's activity result
 * and is released with the page.
 */
public interface ChooserHost {
    void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                           WebChromeClient.FileChooserParams fileChooserParams);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}

package platform.module.web.bridge;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import lib.platform.widget.card.base.ICardView;

/**
 * What a JS API call gets to know about the page that made it: the page (its fragment, activity,
 * toast and loading indicator) and, for a page shown inside a card, that card.
 */
public interface JsBridgeRequest {

    PageControl getPageControl();

    /** The card that shows the page, or null for a full page. */
    ICardView getCard();

    /** The page that hosts the web view. */
    interface PageControl {
        Fragment getFragment();

        Activity getActivity();

        Context getContext();

        void showToast(String text);

        void showLoading();

        void hideLoading();

        void setStatusBarFontIconDark(boolean dark);
    }
}

package com.quaralia.app.presenter;

/**
 * Presenter of a person's detail page.
 */
public class ContactDetailPresenter {
    /** MessageEvent type telling the contact pages that the recent contacts changed */
    public static final int RecentUpdate = 4100;
}

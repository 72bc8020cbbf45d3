package com.quaralia.app.impl;

import java.util.Map;

/**
 * Contract of the organisation contacts page; its presenter is created by name
 * ("ContactPresenter").
 */
public interface IContact {
    interface IPresenter {
        void start();

        void updateData();

        void onDestroy();

        /** 2 when the page shows the user's own department */
        int getType();

        void locate2OU(Map<String, String> ou);

        /** true when the page moved up to the parent department */
        boolean locate2ParentOU();

        void refreshMyOu();

        void updateRecent();

        void longClickRecentContact(int position);
    }
}

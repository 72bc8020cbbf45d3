package com.quaralia.app.impl;

import android.content.Intent;

/**
 * Contract of the custom groups page; its presenter is created by name ("GroupPresenter").
 */
public interface IGroup {
    interface IPresenter {
        void start();

        void updateData();

        void changeTab(int position, boolean needUpdate);

        void clickItem(int groupPosition, int childPosition);

        void longClickItem(int groupPosition, int childPosition);

        void createGroup();

        void intentResult(int requestCode, Intent data);
    }
}

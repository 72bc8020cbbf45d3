package com.quaralia.app.project.impl;

/** Guide (start) page contract: what the page asks of its presenter. */
public interface IGuide {
    interface IPresenter {
        void start();

        void destroy();

        void goLogin();
    }
}

package com.quaralia.app.project.impl;

/** Guide (start) page contract: what the page and its presenter ask of each other. */
public interface IGuide {
    interface IView {
        void showError(String msg);

        void goLogin();

        void goMain();
    }

    interface IPresenter {
        void start();

        void destroy();

        void goLogin();
    }
}

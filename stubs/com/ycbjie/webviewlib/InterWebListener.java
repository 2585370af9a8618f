package com.ycbjie.webviewlib;

/**
 * Stand-in for the X5 web view library's page listener (not served).
 */
public interface InterWebListener {
    void hindProgressBar();

    void showErrorView();

    void startProgress(int newProgress);
}

/*
 * Declares one callback that receives a card fragment's newly made CardWebView.
 */
package com.branoro.msmartsdk.middleware.plugin;

/**
 * Told when a card fragment has made its web view, before the page loads.
 */
public interface CardFragmentEventCallback {

    void onViewCreated(CardWebView view);
}

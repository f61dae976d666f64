/*
 * Runnable that finishes starting playback from TvRowsFragment using a prepared Intent, an item
 * name and an Item listener.
 */
package com.jalritra.plus.tv;

import android.content.Intent;

import app.ads2.Item;

public final class RowIntentTask implements Runnable {
    public final int selector;

    public final String name;
    public final TvRowsFragment fragment;
    public final Item listener;
    public final Intent intent;

    /**
     * The two constructors differ only in parameter order, and that order fixes the selector. This
     * one sets 0, so run calls putPlayUrlAndStart.
     */
    public RowIntentTask(Intent intent, String name, TvRowsFragment fragment, Item listener) {
        this.selector = 0;
        this.intent = intent;
        this.name = name;
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * This ordering sets selector 1, so run calls resolvePlayUrlAndStart instead. Swapping the
     * arguments to match the other signature silently changes which path runs.
     */
    public RowIntentTask(String name, Item listener, Intent intent, TvRowsFragment fragment) {
        this.selector = 1;
        this.name = name;
        this.listener = listener;
        this.intent = intent;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (selector) {
            case 0:
                TvRowsFragment.putPlayUrlAndStart(intent, name, fragment, listener);
                break;
            default:
                TvRowsFragment.resolvePlayUrlAndStart(intent, name, fragment, listener);
                break;
        }
    }
}

package com.jalritra.plus.tv;

/**
 * Lets a screen intercept the back button. Return {@code true} if the back press was consumed;
 * return {@code false} to let it be handled normally.
 */
public interface TvBackHandler {
    boolean onBackPressed();
}

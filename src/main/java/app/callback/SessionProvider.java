package app.callback;

import k5.c_2;

/**
 * Callers depend only on this accessor, not on how the session is built.
 */
public interface SessionProvider {
    c_2 getSession();
}

package app.callback;

import gc.f_2;

import ac.c_2;

public abstract class LazyHolder implements f_2 {

    /**
     * Single shared instance, built once with argument 1 when the class initializes.
     */
    public static final c_2 INSTANCE = new c_2(1);

}

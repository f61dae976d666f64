/*
 * Turns a Void-typed task result into a call to one of five UsersRepository success handlers, each
 * given the stored no-argument callback. Kinds 0 to 3 pick a specific handler, and every other
 * value goes to onUpdatePremiumSuccessCallback.
 */
package com.jalritra.plus.repository;

public final class UsersCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final kotlin.jvm.functions.Function0 callback;

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Every branch casts to Void, so only a null result passes, and a non-null result
                // of any type throws ClassCastException.
                return UsersRepository.onDeleteUserDocSuccessCallback(this.callback, (Void) obj);
            case 1:
                return UsersRepository.onUpdatePremiumWithExpirySuccessCallback(this.callback, (Void) obj);
            case 2:
                return UsersRepository.onUpdateBlockedSuccessCallback(this.callback, (Void) obj);
            case 3:
                return UsersRepository.onUpdatePremiumWithExpiryAndTestSuccessCallback(this.callback, (Void) obj);
            default:
                return UsersRepository.onUpdatePremiumSuccessCallback(this.callback, (Void) obj);
        }
    }

    public UsersCallback(int kind, kotlin.jvm.functions.Function0 function0) {
        this.kind = kind;
        this.callback = function0;
    }
}

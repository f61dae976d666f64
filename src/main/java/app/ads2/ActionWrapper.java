/*
 * Adapts a Callback2 to a Kotlin Function0: invoke calls the action exactly once and returns Unit.
 * Every switch branch makes the same call, so the type value stored by the constructor never
 * changes the outcome.
 */
package app.ads2;

import app.ads.Callback2;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class ActionWrapper implements Function0 {
   public final int type;
   public final Callback2 action;

   public ActionWrapper(Callback2 action, int type) {
      this.type = type;
      this.action = action;
   }

   @Override
   public final Object invoke() {
      switch(this.type) {
      case 0:
         this.action.invoke();
         break;
      case 1:
         this.action.invoke();
         break;
      default:
         this.action.invoke();
         break;
      }
      return Unit.INSTANCE;
   }
}

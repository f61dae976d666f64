/*
 * Kotlin function callback that receives a loaded list. It then starts a RecommendationLoader on a
 * new thread with that list, the stored movie list, the activity and an index. It always returns
 * Unit, so callers get no result back.
 */
package app.callbacks;

import com.jalritra.plus.InicioActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InicioLoadCallback implements Function1<Object, Object> {
    private final int variant;
    private final List filmes;
    private final InicioActivity activity;
    private final int index;

    public InicioLoadCallback(List list, InicioActivity inicioActivity, int index, int variant) {
        this.variant = variant;
        this.filmes = list;
        this.activity = inicioActivity;
        this.index = index;
    }

    @Override
    public final Object invoke(Object object) {
        // The mode passed to RecommendationLoader is the reverse of the variant: variant 0 falls
        // through and passes 1, and any other variant passes 0.
        switch (this.variant) {
            default: {
                List list = (List)object;
                // Each call creates a new Thread, so loading stays off the caller's thread;
                // nothing here joins or tracks that thread.
                new Thread(new RecommendationLoader(this.filmes, list, this.activity, this.index, 0)).start();
                return Unit.INSTANCE;
            }
            case 0: 
        }
        List list = (List)object;
        new Thread(new RecommendationLoader(this.filmes, list, this.activity, this.index, 1)).start();
        return Unit.INSTANCE;
    }
}

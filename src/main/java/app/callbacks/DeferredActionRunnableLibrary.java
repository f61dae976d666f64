package app.callbacks;

import android.os.Handler;
import android.widget.TextView;

import com.jalritra.plus.PlayerExoActivity;

/** Runnables diversos (6 variantes, discriminadas por kind):
 *  - 0 atualiza os textos de posicao/duracao do player e se reagenda
 *    a cada 500 ms;
 *  - 1 fecha o submenu aberto e abre o do item, se habilitado;
 *  - 2 a 4 repassam status e metadados a um listener;
 *  - o padrao libera um recurso compartilhado quando nao ha mais
 *    referencias a ele, encerrando o executor quando fica vazio. */
public final class DeferredActionRunnableLibrary implements Runnable {

    public final int kind;
    public final Object handler;
    public final Object target;
    public final Object view1;
    public final Object view2;

    /**
     * This generic constructor takes view2 first. For kind 0, use the four-argument constructor.
     */
    public DeferredActionRunnableLibrary(Object view2, Object handler, Object target, Object view1, int kind) {
        this.kind = kind;
        this.view2 = view2;
        this.handler = handler;
        this.target = target;
        this.view1 = view1;
    }

    public DeferredActionRunnableLibrary(Handler handler, PlayerExoActivity target, TextView view1, TextView view2) {
        this.kind = 0;
        this.handler = handler;
        this.target = target;
        this.view1 = view1;
        this.view2 = view2;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1 -> {
                m.g_2 overflowPopupMenu = (m.g_2) ((l2.t_2) view2).b;
                m.o_2 menuItemView = (m.o_2) target;
                m.f_2 subMenuBuilder = (m.f_2) handler;
                if (subMenuBuilder != null) {
                    // P is true only while c(false) runs.
                    overflowPopupMenu.P = true;
                    subMenuBuilder.b.c(false);
                    overflowPopupMenu.P = false;
                }
                // The open submenu is closed first. A disabled item, or one without a submenu,
                // stops there and nothing new opens.
                if (!menuItemView.isEnabled() || !menuItemView.hasSubMenu()) {
                    return;
                }
                ((m.m_2) view1).q(menuItemView, null, 4);
            }
            case 2 -> ((sb.a_2) view2).b(
                    (qb.t1_2) handler,
                    (sb.v_2) target,
                    (qb.f1_2) view1
            );
            case 3 -> ((sb.q0_2) view2).a.b(
                    (qb.t1_2) handler,
                    (sb.v_2) target,
                    (qb.f1_2) view1
            );
            case 4 -> {
                sb.h2_2 listenerState = (sb.h2_2) view2;
                // z is set before b(...) is called, so it is already true while the listener runs.
                listenerState.z = true;
                listenerState.u.b(
                        (qb.t1_2) handler,
                        (sb.v_2) target,
                        (qb.f1_2) view1
                );
            }
            default -> {
                // The count check, the close, the removal and the shutdown all hold the lock on
                // the g5_2. Nothing happens while b is not 0.
                synchronized ((sb.g5_2) view2) {
                    if (((sb.e5_2) handler).b == 0) {
                        // The removal sits in finally, so the entry leaves the collection even if
                        // close throws.
                        try {
                            ((sb.f5_2) target).close(view1);
                        } finally {
                            ((sb.g5_2) view2).a.remove((sb.f5_2) target);
                            // When the last entry is gone, the executor is shut down and c is set
                            // to null.
                            if (((sb.g5_2) view2).a.isEmpty()) {
                                ((sb.g5_2) view2).c.shutdown();
                                ((sb.g5_2) view2).c = null;
                            }
                        }
                    }
                }
            }
        }
    }
}

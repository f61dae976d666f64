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
public final class DeferredActionRunnable implements Runnable {

    public final int kind;
    public final Object handler;
    public final Object target;
    public final Object view1;
    public final Object view2;

    /**
     * This generic constructor takes view2 first. For kind 0, use the four-argument constructor.
     */
    public DeferredActionRunnable(Object view2, Object handler, Object target, Object view1, int kind) {
        this.kind = kind;
        this.view2 = view2;
        this.handler = handler;
        this.target = target;
        this.view1 = view1;
    }

    public DeferredActionRunnable(Handler handler, PlayerExoActivity target, TextView view1, TextView view2) {
        this.kind = 0;
        this.handler = handler;
        this.target = target;
        this.view1 = view1;
        this.view2 = view2;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                PlayerExoActivity activity = (PlayerExoActivity) target;
                TextView tvCurrent = (TextView) view1;
                TextView tvTotal = (TextView) view2;
                androidx.media3.exoplayer.ExoPlayer p = activity.player;
                // With a null player the texts are left unchanged, but the runnable still reposts
                // itself every 500 ms. The loop only ends when its callbacks are removed from the
                // handler.
                if (p != null) {
                    long current = p.getCurrentPosition();
                    long totalMs = p.getDuration();
                    // A duration of 0 or less is shown as 1 ms. For example, totalMs = -1 gives
                    // formatDuration(1).
                    Long actualDurationMs = totalMs <= 0 ? null : totalMs;
                    long longValue = actualDurationMs != null ? actualDurationMs : 1L;
                    String currentText = PlayerExoActivity.formatDuration(current);
                    String totalText = PlayerExoActivity.formatDuration(longValue);
                    if (tvCurrent != null) {
                        tvCurrent.setText(currentText);
                    }
                    if (tvTotal != null) {
                        tvTotal.setText(totalText);
                    }
                }
                ((Handler) handler).postDelayed(this, 500L);
            }
            default -> {
                // Kinds 1 to 5 were library-internal (appcompat's cascading menu popup and gRPC's
                // call listeners / shared executor). Those libraries run their own copies, and
                // their members are not public here, so no caller in this app reaches them.
            }
        }
    }
}

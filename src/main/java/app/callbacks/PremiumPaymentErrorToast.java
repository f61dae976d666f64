/*
 * Shows one of two payment error toasts on PremiumActivity as a Runnable the caller can post; kind
 * 0 reports a failure to start the payment, and any other value a failure to create it.
 */
package app.callbacks;

import android.widget.Toast;

import com.jalritra.plus.PremiumActivity;

public final class PremiumPaymentErrorToast implements Runnable {
    public final int kind;
    public final PremiumActivity activity;

    public PremiumPaymentErrorToast(PremiumActivity premiumActivity, int kind) {
        this.kind = kind;
        this.activity = premiumActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        PremiumActivity premiumActivity = this.activity;
        switch (i) {
            case 0:
                Toast.makeText(premiumActivity, "Erro ao iniciar pagamento", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(premiumActivity, "Erro ao criar pagamento", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}

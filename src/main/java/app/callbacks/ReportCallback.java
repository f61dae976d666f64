/*
 * Handles the Boolean result of sending a report. On true it shows a thank-you toast and dismisses
 * the captured dialog. On false it shows a failure toast and leaves the dialog open so the user
 * can retry. kind 0 uses the general text and any other kind the episode text.
 */
package app.callbacks;

import android.widget.Toast;

import com.jalritra.plus.DetalhesSeriesActivity;

/** Callbacks do resultado do envio de reporte na
 *  DetalhesSeriesActivity (2 variantes, discriminadas por kind): em
 *  caso de sucesso avisam e fecham o dialog, senao avisam a falha. */
public final class ReportCallback implements kotlin.jvm.functions.Function1 {

    public final int kind;
    public final DetalhesSeriesActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ReportCallback(DetalhesSeriesActivity activity, androidx.appcompat.app.AlertDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public Object invoke(Object result) {
        switch (kind) {
            case 0 -> {
                // result is unboxed in the if. A null result throws NullPointerException and a
                // non-Boolean throws ClassCastException, both before any toast.
                var success = (Boolean) result;
                if (success) {
                    Toast.makeText(activity, "Reporte enviado. Obrigado!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    Toast.makeText(activity, "Falha ao enviar reporte.", Toast.LENGTH_SHORT).show();
                }
                return kotlin.Unit.INSTANCE;
            }
            // Apart from the success text, this branch is identical to kind 0, including the
            // failure message.
            default -> {
                var success2 = (Boolean) result;
                if (success2) {
                    Toast.makeText(activity, "Reporte do episódio enviado. Obrigado!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    Toast.makeText(activity, "Falha ao enviar reporte.", Toast.LENGTH_SHORT).show();
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}

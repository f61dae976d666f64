package app.callbacks;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.jalritra.plus.PairingAcceptActivity;

import java.util.Arrays;
import java.util.HashMap;

/** Click listener for PairingAcceptActivity options dialog items. */
public final class PairingOptionsClickListener implements View.OnClickListener {
    public final int index;
    public final h.i dialog;
    public final PairingAcceptActivity activity;

    public PairingOptionsClickListener(h.i dialog, PairingAcceptActivity activity, int index) {
        this.index = index;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int u = PairingAcceptActivity.DEFAULT_FLAG;
        int i = this.index;
        PairingAcceptActivity activity = this.activity;
        h.c0_2 dialog = this.dialog;
        // The options dialog is dismissed first in every branch, before the next step runs.
        switch (i) {
            case 0:
                dialog.dismiss();
                za.r_2 scanOptions = new za.r_2();
                // The scan is limited to QR codes, with a prompt, no beep and a locked
                // orientation.
                scanOptions.b = Arrays.asList("QR_CODE");
                HashMap extras = scanOptions.a;
                extras.put("PROMPT_MESSAGE", "Aponte para o QR da TV");
                extras.put("BEEP_ENABLED", Boolean.FALSE);
                extras.put("SCAN_ORIENTATION_LOCKED", Boolean.TRUE);
                activity.qrScanLauncher.a(scanOptions);
                break;
            case 1:
                dialog.dismiss();
                EditText input = new EditText(activity);
                input.setHint("Código da TV (6 caracteres)");
                // Input is forced to upper case and capped at 8 characters.
                input.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(8)});
                h.h_2 builder = new h.h_2(activity);
                builder.setTitle("Conectar TV").c("Digite o código exibido na TV").setView(input)
                        .f("Conectar", new DialogClickHandler(9, input, activity))
                        .setNegativeButton(android.R.string.cancel, new PairingDialogClickListener(activity, 4)).i();
                break;
            // Any index other than 0 or 1 closes the activity.
            default:
                dialog.dismiss();
                activity.finish();
                break;
        }
    }
}

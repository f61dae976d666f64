/*
 * Reacts to the options shown while pairing with a TV. The chosen index starts a QR scan through
 * the activity's registered scan launcher, opens a second dialog for typing the code by hand, or
 * closes the pairing screen. Each branch dismisses the options dialog first so it does not stay
 * behind whatever comes next.
 */
package app.callbacks;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.jalritra.plus.PairingAcceptActivity;

import java.util.Arrays;

/** Click listener for PairingAcceptActivity options dialog items. */
public final class PairingOptionsClickListener implements View.OnClickListener {
    public final int index;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final PairingAcceptActivity activity;

    public PairingOptionsClickListener(androidx.appcompat.app.AlertDialog dialog, PairingAcceptActivity activity, int index) {
        this.index = index;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        PairingAcceptActivity activity = this.activity;
        androidx.appcompat.app.AlertDialog dialog = this.dialog;
        switch (i) {
            case 0:
                dialog.dismiss();
                com.journeyapps.barcodescanner.ScanOptions scanOptions = new com.journeyapps.barcodescanner.ScanOptions();
                // Limits the scanner to QR codes. The extras set the prompt text, turn off the
                // beep and lock the scan screen's orientation.
                scanOptions.setDesiredBarcodeFormats(Arrays.asList("QR_CODE"));
                scanOptions.addExtra("PROMPT_MESSAGE", "Aponte para o QR da TV");
                scanOptions.addExtra("BEEP_ENABLED", Boolean.FALSE);
                scanOptions.addExtra("SCAN_ORIENTATION_LOCKED", Boolean.TRUE);
                activity.qrScanLauncher.launch(scanOptions);
                break;
            case 1:
                dialog.dismiss();
                EditText input = new EditText(activity);
                input.setHint("Código da TV (6 caracteres)");
                // Typed text is forced to upper case and capped at 8 characters before the
                // positive handler reads it.
                input.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(8)});
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle("Conectar TV").setMessage("Digite o código exibido na TV").setView(input)
                        .setPositiveButton("Conectar", new DialogClickHandler(9, input, activity))
                        .setNegativeButton(android.R.string.cancel, new PairingDialogClickListener(activity, 4)).show();
                break;
            default:
                dialog.dismiss();
                activity.finish();
                break;
        }
    }
}

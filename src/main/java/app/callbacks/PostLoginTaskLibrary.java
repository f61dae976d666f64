package app.callbacks;

import android.util.Log;
import android.util.Pair;

import com.jalritra.plus.InicioActivity;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/** Tarefas em segundo plano (2 variantes, discriminadas por kind):
 *  - variante 0 - daily login da InicioActivity: loga o payload,
 *    executa o Request no OkHttpClient e loga o codigo HTTP e o
 *    tamanho do corpo; qualquer falha so e logada.
 *  - variante 1 - repassa ao i2.g_2 do h2.t0_2 os dados de uma carga
 *    que falhou com IOException (indice e id vindos do Pair). */
public final class PostLoginTaskLibrary implements Runnable {

    /**
     * The fields are Object because the variants store unrelated types. The names fit variant 0
     * only. In variant 1 they hold an h2.t0_2, a Pair, a t2.v_2, a t2.a0_2 and an IOException, in
     * that order.
     */
    public final int kind;
    public final Object payload;
    public final Object macHash;
    public final Object deviceId;
    public final Object client;
    public final Object request;
    public final boolean isEmulator;

    /**
     * The constructor chosen fixes kind: this one always gives 1 and the other always gives 0.
     */
    public PostLoginTaskLibrary(h2.t0_2 payload, Pair macHash, t2.v_2 deviceId, t2.a0_2 client, IOException request, boolean isEmulator) {
        this.kind = 1;
        this.payload = payload;
        this.macHash = macHash;
        this.deviceId = deviceId;
        this.client = client;
        this.request = request;
        this.isEmulator = isEmulator;
    }

    public PostLoginTaskLibrary(JSONObject payload, String macHash, String deviceId, boolean isEmulator, OkHttpClient client, Request request) {
        this.kind = 0;
        this.payload = payload;
        this.macHash = macHash;
        this.deviceId = deviceId;
        this.isEmulator = isEmulator;
        this.client = client;
        this.request = request;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                Log.d("PostLoginTask", "daily login payload: " + this.payload);
                try (Response response = ((OkHttpClient) this.client).newCall((Request) this.request).execute()) {
                    ResponseBody body = response.body();
                    String text = body != null ? body.string() : "";
                    Log.d("PostLoginTask", "daily login HTTP " + response.code() + ", body length " + text.length());
                } catch (Exception e) {
                    Log.e("PostLoginTask", "daily login failed", e);
                }
            }
            default -> {
                // pair.first must be an Integer and pair.second a t2.e0_2. The isEmulator field
                // supplies the boolean argument in this variant too.
                h2.t0_2 holder = (h2.t0_2) this.payload;
                Pair pair = (Pair) this.macHash;
                t2.v_2 info = (t2.v_2) this.deviceId;
                t2.a0_2 errorInfo = (t2.a0_2) this.client;
                IOException request2 = (IOException) this.request;
                ((i2.g_2) holder.b.i).d(
                        (Integer) pair.first,
                        (t2.e0_2) pair.second,
                        info,
                        errorInfo,
                        request2,
                        isEmulator
                );
            }
        }
    }
}

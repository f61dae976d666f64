/*
 * Builder for ReadOnlyOptions; each setter copies the held message on write, then passes its value
 * to the matching static setter.
 */
package app.rpc;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.s2_2;
import com.google.protobuf.v1_2;

public final class ReadOnlyOptionsBuilder extends
        GeneratedMessageLite.Builder
        implements
        v1_2 {

    public final void setRetryable(boolean value) {
        // Copying first keeps a message already built from this builder from seeing the change.
        copyOnWrite();
        ReadOnlyOptions.setRetryable((ReadOnlyOptions) instance, value);
    }

    public final void setReadOnly(s2_2 value) {
        copyOnWrite();
        ReadOnlyOptions.setReadOnly((ReadOnlyOptions) instance, value);
    }

    public ReadOnlyOptionsBuilder(GeneratedMessageLite message) {
        super(message);
    }

}

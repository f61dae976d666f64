/*
 * Builder for TransactionOptions; each of its three setters copies the held message on write, then
 * hands its value to the matching static setter.
 */
package app.rpc;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.v1_2;

public final class TransactionOptionsBuilder extends
        GeneratedMessageLite.Builder
        implements
        v1_2 {

    public final void setReadOnly(Field2 value) {
        copyOnWrite();
        TransactionOptions.setReadOnly((TransactionOptions) instance, value);
    }

    public final void setReadWrite(ReadWriteOptions value) {
        copyOnWrite();
        TransactionOptions.setReadWrite((TransactionOptions) instance, value);
    }

    public final void setReadTime(Column value) {
        copyOnWrite();
        TransactionOptions.setReadTime((TransactionOptions) instance, value);
    }

    /**
     * The setters above cast the held instance to TransactionOptions, so the message passed here
     * must be one.
     */
    public TransactionOptionsBuilder(GeneratedMessageLite message) {
        super(message);
    }

}

/*
 * Builder for a Record message: setField and setGroup each copy the instance on write, then pass
 * the value to Record's static setters.
 */
package app.rpc;

public final class RecordBuilder extends com.google.protobuf.GeneratedMessageLite.Builder implements com.google.protobuf.MessageLiteOrBuilder {
    public RecordBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }

    public final void setField(Field value) {
        copyOnWrite();
        Record.setField((Record) this.instance, value);
    }

    public final void setGroup(RowGroup value) {
        copyOnWrite();
        Record.setGroup((Record) this.instance, value);
    }
}

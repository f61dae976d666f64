/*
 * Builder whose single setter copies its FieldHolder instance on write, then stores the given
 * Field through FieldHolder's static setter.
 */
package app.rpc;

public final class FieldBuilder extends com.google.protobuf.GeneratedMessageLite.Builder implements com.google.protobuf.MessageLiteOrBuilder {
    public FieldBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }

    public final void setField(Field value) {
        copyOnWrite();
        FieldHolder.setField((FieldHolder) this.instance, value);
    }
}

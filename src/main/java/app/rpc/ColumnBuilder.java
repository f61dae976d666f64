/*
 * Builder that edits a ColumnSpec message: each setter first detaches the instance from any shared
 * copy, then hands the value to ColumnSpec's static setter.
 */
package app.rpc;

public final class ColumnBuilder extends com.google.protobuf.GeneratedMessageLite.Builder implements com.google.protobuf.MessageLiteOrBuilder {
    public ColumnBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }

    public final void setValue(ColumnKind value) {
        // copyOnWrite must run before the setter so that a message already returned by build is
        // never altered.
        copyOnWrite();
        ColumnSpec.setValue((ColumnSpec) this.instance, value);
    }

    public final void setName(String value) {
        copyOnWrite();
        ColumnSpec.setName((ColumnSpec) this.instance, value);
    }

    public final void setData(com.google.protobuf.o_2 value) {
        copyOnWrite();
        ColumnSpec.setData((ColumnSpec) this.instance, value);
    }
}

/*
 * Builder that treats its instance as a RequestAdapter and exposes its repeated Column list. Reads
 * go straight to the instance, while each mutator calls copyOnWrite before delegating to
 * RequestAdapter's static helpers.
 */
package app.rpc;

import java.util.Collections;
import java.util.List;

public final class TableBuilder extends com.google.protobuf.GeneratedMessageLite.Builder implements TableOrBuilder {
    @Override // app.rpc.TableOrBuilder
    public final List<Column> getFieldsList() {
        // Wrapped as unmodifiable so callers cannot change the list without going through
        // copyOnWrite.
        return Collections.unmodifiableList(((RequestAdapter) this.instance).getFieldsList());
    }

    public final void addAllFields(Iterable<? extends Column> iterable) {
        copyOnWrite();
        RequestAdapter.addAllFields((RequestAdapter) this.instance, iterable);
    }

    public final void addFields(Column column) {
        copyOnWrite();
        RequestAdapter.addFields((RequestAdapter) this.instance, column);
    }

    public final Column getFields(int i) {
        // No copy is made here because nothing is changed.
        return ((RequestAdapter) this.instance).getFields(i);
    }

    public final int getFieldsCount() {
        return ((RequestAdapter) this.instance).getFieldsCount();
    }

    public final void removeFields(int i) {
        copyOnWrite();
        RequestAdapter.removeFields((RequestAdapter) this.instance, i);
    }

    public TableBuilder(com.google.protobuf.GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}

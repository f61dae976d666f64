/*
 * Read access to the repeated Column list, implemented by TableBuilder.
 */
package app.rpc;

import java.util.List;

public interface TableOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
    List<Column> getFieldsList();
}

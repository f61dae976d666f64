/*
 * Fills in a DatabaseRequest through a builder: its setter first copies the held message on write,
 * then passes the value to DatabaseRequest's static setter.
 */
package app.rpc;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.v1_2;

public final class DatabaseRequestBuilder extends
        GeneratedMessageLite.Builder implements
        v1_2 {
    public final void setDatabase(String value) {
        copyOnWrite();
        DatabaseRequest.setDatabase((DatabaseRequest) instance, value);
    }

    public DatabaseRequestBuilder(GeneratedMessageLite message) {
        super(message);
    }
}

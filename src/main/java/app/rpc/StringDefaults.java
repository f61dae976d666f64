/*
 * Holds one static constant, built once at class load from two STRING kinds and an empty text.
 */
package app.rpc;

import com.google.protobuf.l3_2;

public abstract class StringDefaults {
    public static final com.google.protobuf.o1_2 EMPTY_STRING = new com.google.protobuf.o1_2(l3_2.STRING, l3_2.STRING, "");
}

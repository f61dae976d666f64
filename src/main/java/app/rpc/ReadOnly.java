package app.rpc;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.f_2;
import com.google.protobuf.s2_2;
import com.google.protobuf.v1_2;

/**
 * Message holding a single oneof, {@code consistencySelector_}.
 */
public final class ReadOnly extends
        GeneratedMessageLite implements
        v1_2 {
    private static final ReadOnly DEFAULT_INSTANCE;
    public static final int READ_TIME_FIELD_NUMBER = 2;
    private static volatile Parser PARSER;
    private int consistencySelectorCase_ = 0;
    private Object consistencySelector_;

    static {
        DEFAULT_INSTANCE = new ReadOnly();
        GeneratedMessageLite.registerDefaultInstance(ReadOnly.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ReadOnly();
            }
            case NEW_BUILDER: {
                return new f_2(DEFAULT_INSTANCE);
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{"consistencySelector_", "consistencySelectorCase_", s2_2.class};
                String info = "\u0000\u0001\u0001\u0000\u0002\u0002\u0001\u0000\u0000\u0000\u0002<\u0000";
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (ReadOnly.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

}

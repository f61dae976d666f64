package app.rpc;

import com.google.protobuf.l3_2;
import com.google.protobuf.o1_2;

/** Default map entry with string keys and {@link Column} message values. */
public abstract class MapEntryDefaults {
  /**
   * Keys are STRING and values are MESSAGE, with Column's default instance as the value default.
   */
  public static final o1_2 mapEntryDefault = new o1_2(l3_2.STRING, l3_2.MESSAGE, Column.getDefaultInstance());
}

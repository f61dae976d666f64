package app.feed;

/** Three shared instances of this class. */
public final class Instances {
    /**
     * Three distinct instances; the class has no fields, so they hold no state.
     */
    public static final Instances FIRST = new Instances();
    public static final Instances SECOND = new Instances();
    public static final Instances THIRD = new Instances();
}

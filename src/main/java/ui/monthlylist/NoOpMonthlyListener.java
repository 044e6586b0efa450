package ui.monthlylist;

/**
 * Shared stateless instance; the class adds no members of its own.
 */
public final class NoOpMonthlyListener implements d.c.a.c.b0.c_2.b_2 {
    public static final NoOpMonthlyListener INSTANCE = new NoOpMonthlyListener();

    public NoOpMonthlyListener() {
    }
}

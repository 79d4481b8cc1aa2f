// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** How a variable's listeners are fed: by the device's pushes (EVENT) or by cyclic reads. */
public final class DARefreshInstruction {

    /** Subscribe at the device; it pushes each new value. */
    public static final DARefreshInstruction EVENT = new DARefreshInstruction(0);

    private final int cycleTime;

    private DARefreshInstruction(int cycleTime) {
        this.cycleTime = cycleTime;
    }

    /** Read the variable every {@code milliseconds} while the connection is online. */
    public static DARefreshInstruction getCyclicInstance(int milliseconds) {
        if (milliseconds <= 0) {
            throw new IllegalArgumentException("cycle time must be positive: " + milliseconds);
        }
        return new DARefreshInstruction(milliseconds);
    }

    /** The poll period in milliseconds; 0 for EVENT. */
    public int getCycleTime() {
        return cycleTime;
    }

    @Override
    public String toString() {
        return cycleTime == 0 ? "EVENT" : "CYCLIC(" + cycleTime + " ms)";
    }
}

// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** User levels of a device, ordered by their numeric value. */
public enum DAUserLevel {
    RUN(0), OPERATOR(1), MAINTENANCE(2), AUTHORIZED_CLIENT(3), SERVICE(4);

    private final int value;

    DAUserLevel(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /** @throws IllegalArgumentException for a value that names no level */
    public static DAUserLevel fromInteger(int value) {
        for (DAUserLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        throw new IllegalArgumentException("unknown user level: " + value);
    }
}

// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** Helpers of the device access API. */
public final class DAUtils {

    private DAUtils() {
    }

    /**
     * Converts a number to the given boxed (or primitive) number class.
     *
     * @throws DAInvalidTypeException for a class that is not Long, Integer, Short, Byte, Double or Float
     * @throws DAInvalidValueException when an integral target cannot hold the value
     */
    public static Number convertNumber(Number value, Class<?> type) throws DAInvalidTypeException, DAInvalidValueException {
        if (type == Double.class || type == double.class) {
            return value.doubleValue();
        }
        if (type == Float.class || type == float.class) {
            return value.floatValue();
        }
        long v = value.longValue();
        Number n;
        if (type == Long.class || type == long.class) {
            n = v;
        } else if (type == Integer.class || type == int.class) {
            n = (int) v;
        } else if (type == Short.class || type == short.class) {
            n = (short) v;
        } else if (type == Byte.class || type == byte.class) {
            n = (byte) v;
        } else {
            throw new DAInvalidTypeException("cannot convert a number to " + (type == null ? "null" : type.getName()));
        }
        double d = value.doubleValue();
        if (n.longValue() != v || (value instanceof Double || value instanceof Float) && d != Math.rint(d)) {
            throw new DAInvalidValueException(value + " does not fit " + type.getSimpleName());
        }
        return n;
    }
}

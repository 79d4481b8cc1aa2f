// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** Type attributes of a number node; min, max and default are physical values (Long or Double). */
public interface IDANumberAttributes {

    /** Base of a fixed point number: value = raw / base^position. */
    enum FixedPointBase { DECIMAL, BINARY }

    /** DECIMAL (position 0) for an integer number. */
    FixedPointBase getFixedPointBase();

    Number getDefaultValue();

    boolean isFixedPointNumber();

    int getFixedPointPosition();

    Number getMaxValue();

    Number getMinValue();

    String getPhysicalUnit();
}

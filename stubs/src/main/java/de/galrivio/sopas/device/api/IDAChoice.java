// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** One value/label pair of an enumeration. */
public interface IDAChoice {

    String getLabel();

    int getValue();
}

// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** Type attributes of an array node. */
public interface IDAArrayAttributes {

    int getDefaultLength();

    boolean isFixedLength();

    int getMaxLength();
}

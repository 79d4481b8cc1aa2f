// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** Type attributes of a string node. */
public interface IDAStringAttributes {

    String getCharset();

    String getDefaultValue();

    boolean isFixedLength();

    int getMaxLength();
}

// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** The choices of a choice type. */
public interface IDAEnum {

    IDAChoice[] getChoices();

    /** @return the choice with this value, or null */
    IDAChoice getChoice(int value);

    /** @return the choice with this label, or null */
    IDAChoice getChoice(String label);
}

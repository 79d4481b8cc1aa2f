// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

import java.io.IOException;
import java.io.OutputStream;

/** Uploads the description file from the device. */
public interface ISDDReader {

    /** Copies the description's bytes to {@code out} and flushes it (the stream stays open). */
    void readSDD(OutputStream out) throws IOException;
}

// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.device.api;

/** The device model of a connection: its variables, methods and events, and the login. */
public interface IDADevice {

    /** @return the variable, or null for an unknown name */
    IDAVariable getVariable(String name);

    /** @return the method, or null for an unknown name */
    IDAMethod getMethod(String name);

    /** @return the event, or null for an unknown name */
    IDAEvent getEvent(String name);

    /** The connection's current user level (RUN after each connect). */
    DAUserLevel getUserLevel();

    /** @return false for a wrong password */
    boolean login(DAUserLevel level, String password) throws DAException;

    /** Back to RUN. */
    void logout() throws DAException;
}

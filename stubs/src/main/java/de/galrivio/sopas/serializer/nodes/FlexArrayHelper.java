// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANode;

/** Edits the elements of a flexible array node. */
public class FlexArrayHelper {

    private final IDANode array;

    public FlexArrayHelper(IDANode array) {
        this.array = array;
    }

    /** Empties the array. */
    public void removeAll() throws DAInvalidTypeException, DAInvalidValueException {
        node().expectFlexible();
        node().resize(0);
    }

    /**
     * Inserts a new element at index 0.
     *
     * @param initialize true: the element default; false: a blank element (zero or the nearest bound,
     *                   false, the first choice, empty or space-filled text, empty flexible arrays)
     */
    public void createFirst(boolean initialize) throws DAInvalidTypeException, DAInvalidValueException {
        node().insertFirst(initialize);
    }

    private DANode node() throws DAInvalidTypeException {
        if (!(array instanceof DANode)) {
            throw new DAInvalidTypeException("not an array node of this library: " + array);
        }
        return (DANode) array;
    }
}

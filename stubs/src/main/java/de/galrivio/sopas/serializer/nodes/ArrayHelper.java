// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANode;

import java.util.List;

/** Copies bytes into and out of an array of numbers (0..255, or -128..127 when the element minimum is negative). */
public class ArrayHelper {

    /** Sets the first {@code length} elements of {@code array} from {@code src[offset..]}. */
    public void setArrayValue(byte[] src, IDANode array, int offset, int length)
            throws DAInvalidTypeException, DAInvalidValueException {
        List<DANode> elements = numberElements(array, length);
        for (int i = 0; i < length; i++) {
            DANode e = elements.get(i);
            e.num = e.type.checkRaw(e.type.min < 0 ? src[offset + i] : src[offset + i] & 0xFF);
        }
    }

    /** Copies the first {@code length} element values of {@code array} into {@code dst[offset..]}. */
    public void getArrayValue(IDANode array, byte[] dst, int offset, int length)
            throws DAInvalidTypeException, DAInvalidValueException {
        List<DANode> elements = numberElements(array, length);
        for (int i = 0; i < length; i++) {
            dst[offset + i] = (byte) elements.get(i).num;
        }
    }

    private static List<DANode> numberElements(IDANode array, int length)
            throws DAInvalidTypeException, DAInvalidValueException {
        if (!(array instanceof DANode) || !array.isArray()) {
            throw new DAInvalidTypeException((array == null ? null : array.getName()) + " is not an array");
        }
        DANode node = (DANode) array;
        if (node.type.element.kind != TypeDef.Kind.NUMBER || node.type.element.base != null) {
            throw new DAInvalidTypeException(node.getName() + " is not an array of integer numbers");
        }
        if (length < 0 || length > node.children.size()) {
            throw new DAInvalidValueException(node.getName() + " has " + node.children.size()
                    + " elements, " + length + " asked");
        }
        return node.children;
    }
}

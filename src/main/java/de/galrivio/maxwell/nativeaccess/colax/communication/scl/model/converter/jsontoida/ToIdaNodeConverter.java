package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.jsontoida;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.ConvertException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.FlexArrayHelper;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * convert a json to a idanode
 */
public class ToIdaNodeConverter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ToIdaNodeConverter.class);

    /**
     * Blocks instantiation; the throw also stops creation through reflection.
     */
    private ToIdaNodeConverter() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * parse a string to a jsonnode
     * @param json string to be parsed
     * @return parsed json
     * @throws ConvertException in case of an parsing error
     */
    public static JsonNode fromJSON(String json) throws ConvertException {
        try {
            // A new mapper is made on every call, so no mapper state is shared between calls.
            final ObjectMapper objectMapper = new ObjectMapper();
            return objectMapper.readTree(json);
        } catch (final JsonProcessingException e) {
            LOGGER.error(e.getMessage(), e);
            throw new ConvertException(e);
        }
    }

    /**
     * read a json and copy to a existing idanode template
     * @param json json string to be parsed
     * @param template template for parsed json
     * @return parsed json as IDA Node
     * @throws ConvertException in case of any parsing error
     */
    public static IDANode fromJSON(String json, IDANode template) throws ConvertException {

        try {
            final ObjectMapper objectMapper = new ObjectMapper();
            // The template is filled in place and the same instance is returned. A failure partway
            // leaves the fields converted before it already written.
            JsonNode jsonNode = objectMapper.readTree(json);

            toIdaNode(jsonNode, template);
            return template;
        } catch (final JsonProcessingException | DAException e ) {
            LOGGER.error(e.getMessage(), e);
            throw new ConvertException(e);
        }
    }

    /**
     * Fill an existing idanode template with data of an Object
     * @param object object with data to be written into idanode
     * @param template template to be filled
     * @return idanode
     * @throws ConvertException if a conversion error occurs
     */
    public static IDANode fromObject(Object object, IDANode template) throws ConvertException {
        try {
            final ObjectMapper objectMapper = new ObjectMapper();
            // The object is serialized and then parsed again, so its JSON form must use the
            // nodeType, name and value layout read below.
            final String jsonStr = objectMapper.writeValueAsString(object);

            return fromJSON(jsonStr, template);
        } catch (final IOException e) {
            LOGGER.error(e.getMessage(), e);
            // ConvertException thrown by fromJSON is not an IOException, so it passes through
            // without a second log entry.
            throw new ConvertException(e);
        }
    }

    /* private helper methods*/

    private static void toIdaNode(final JsonNode jsonNode, final IDANode currentNode) throws DAException, ConvertException {

        // leaf node conversions
        if (!jsonNode.has("nodeType")) {
            // Input without nodeType is accepted only as text; a bare number or boolean here is
            // rejected.
            toIdaString(jsonNode, currentNode);
        } else {
            // container node conversion
            final String nodeType = jsonNode.get("nodeType").asText();
            // name only feeds the error messages of struct and array conversion.
            final String name = jsonNode.get("name").asText();
            final JsonNode value = jsonNode.get("value");

            switch(nodeType) {
                case "array":
                    toIdaArray(jsonNode, currentNode, name, value);
                    break;
                case "struct":
                    toIdaStruct(currentNode, name, value);
                    break;
                default:
                   // in case of unknown nodetype assume primitives json types like number, boolean or text
                   toIdaNode(value, currentNode, nodeType);
                   break;
            }
        }
    }

    /* Abstracted functions for primitive json types like number, string, boolean and choice, and for array elements */

    private static void toIdaNode(final JsonNode value, final IDANode currentNode, final String nodeType) throws DAException, ConvertException {
        switch (nodeType) {
            case "number":
                toIdaNumber(value, currentNode);
                break;
            case "boolean":
                toIdaBoolean(value, currentNode);
                break;
            case "string":
                toIdaString(value, currentNode);
                break;
            case "choice":
                toIdaChoice(value, currentNode);
                break;
            case "struct":
            case "array":
                // an element of container type comes as a node, or as the list of its children as it is read
                if (value.has("nodeType")) {
                    toIdaNode(value, currentNode);
                } else {
                    // The node's own name stands in for the missing name field in error messages.
                    toIdaStruct(currentNode, currentNode.getName(), value);
                }
                break;
            default:
                throw new ConvertException("Unexpected value: " + nodeType);
        }
    }

    private static void toIdaString(final JsonNode value, final IDANode currentNode) throws ConvertException, DAInvalidTypeException, DAInvalidValueException {
        if (!value.isTextual()) {
            throw new ConvertException(value + " is not a String");
        }

        final String stringValue = value.asText();
        currentNode.setString(stringValue);
    }

    private static void toIdaBoolean(final JsonNode value, final IDANode currentNode) throws ConvertException, DAInvalidTypeException {
        if (!value.isBoolean()) {
            throw new ConvertException(value + " is not a boolean");
        }

        final boolean booleanValue = value.asBoolean();
        currentNode.setBoolean(booleanValue);
    }

    private static void toIdaNumber(final JsonNode value, final IDANode currentNode) throws ConvertException, DAInvalidTypeException, DAInvalidValueException {
        if (!value.isNumber()) {
            throw new ConvertException(value + " is not a number");
        }

        final Number numberValue = value.numberValue();
        currentNode.setNumber(numberValue);
    }

    private static void toIdaChoice(final JsonNode value, final IDANode currentNode) throws ConvertException, DAInvalidTypeException, DAInvalidValueException {

        if (!value.isNumber() && !value.isTextual()) {
            throw new ConvertException(value + " is not an String or Number");
        }

        if (value.isNumber()) {
            // Fractional numbers are truncated, e.g. 2.7 selects choice 2.
            final int choiceValue = value.intValue();

            if (currentNode.isChoice()) {
                currentNode.setChoice(currentNode.getChoiceAttributes().getEnum().getChoice(choiceValue));
            }
            else {
                // A non-choice node must already hold a number, whose class sets the target type
                // of the value.
                currentNode.setNumber(DAUtils.convertNumber(choiceValue, currentNode.getNumber().getClass()));
            }
        } else if (value.isTextual()) {
            final String choiceLabel = value.textValue();

            if (currentNode.isChoice()) {
                currentNode.setChoice(currentNode.getChoiceAttributes().getEnum().getChoice(choiceLabel));
            }
            else {
                // The label is resolved to its numeric value through the choice attributes' enum,
                // then stored as a number of the node's current class.
                currentNode.setNumber(DAUtils.convertNumber(currentNode.getChoiceAttributes().getEnum().getChoice(choiceLabel).getValue(), currentNode.getNumber().getClass()));
            }
        }
    }

    /* Methods for specific nodetype like struct, array etc. where some additional logic occurs */

    private static void toIdaStruct(final IDANode currentNode, final String name, final JsonNode value) throws ConvertException, DAException {
        if (!value.isContainerNode()) {
            throw new ConvertException(name + " is not an struct");
        }

        // JSON elements map to children by position, not by name. A value with more elements than
        // children fails on get; with fewer, the remaining children keep their data.
        List<IDANode> children = currentNode.getChildren();
        for (int i = 0; i < value.size(); i++) {
            IDANode child = children.get(i);
            toIdaNode(value.get(i), child);
        }
    }

    private static void toIdaArray(final JsonNode jsonNode, final IDANode currentNode, final String name, final JsonNode value) throws ConvertException, DAException {
        if (!value.isArray() || !jsonNode.has("arrayType")) {
            throw new ConvertException(name +  " is not an array");
        }
        // arrayType gives the node type used for every element.
        final String arrayType = jsonNode.get("arrayType").textValue();

        // Flex array backdoor magic for changing number of simple children
        if (!currentNode.getArrayAttributes().isFixedLength()) {
            FlexArrayHelper helper = new FlexArrayHelper(currentNode);
            // Clearing first makes the child count equal the JSON length, e.g. three elements give
            // exactly three children however many existed before.
            helper.removeAll();

            for (int i = 0; i < value.size(); i++) {
                helper.createFirst(true);
            }
        }

        for (int i = 0; i < value.size(); i++) {
            // Elements are looked up by index name "0", "1" and so on. On a fixed-length array,
            // slots beyond the JSON length keep their values.
            IDANode child = currentNode.getChild(Integer.toString(i));
            toIdaNode(value.get(i), child, arrayType);
        }
    }
}

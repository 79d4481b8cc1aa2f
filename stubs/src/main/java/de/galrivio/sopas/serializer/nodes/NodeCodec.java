// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Internal: the wire codec shared by the client library and the device stand-in.
 *
 * <p>One telegram per line, tokens separated by one space:
 * request {@code <id> <COMMAND> <args>}, answer {@code <id> OK <values>} or {@code <id> ERR <text>},
 * push {@code * VAR <variable> <value>} or {@code * EVT <event> <value>}.
 * A value is flattened in the order of its type tree: a struct gives its members, an array its length
 * and then its elements, a number its raw value (value * base^position), a boolean 0 or 1, a choice its
 * value, a string a text token: {@code "} followed by the text with {@code \\ \s \n \r \t} escapes.
 */
public final class NodeCodec {

    private NodeCodec() {
    }

    /** Splits a telegram line into its tokens. */
    public static List<String> split(String line) {
        List<String> tokens = new ArrayList<>();
        for (String t : line.split(" ")) {
            if (!t.isEmpty()) {
                tokens.add(t);
            }
        }
        return tokens;
    }

    /** Joins tokens (or already joined token groups) to a telegram line, skipping empty groups. */
    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!p.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : " ").append(p);
            }
        }
        return sb.toString();
    }

    /** A text token. */
    public static String text(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case ' ': sb.append("\\s"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The text of a text token. */
    public static String untext(String token) throws DAInvalidValueException {
        if (!token.startsWith("\"")) {
            throw new DAInvalidValueException("not a text token: " + token);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < token.length(); i++) {
            char c = token.charAt(i);
            if (c == '\\' && i + 1 < token.length()) {
                char e = token.charAt(++i);
                sb.append(e == 's' ? ' ' : e == 'n' ? '\n' : e == 'r' ? '\r' : e == 't' ? '\t' : e);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Flattens a value that must be a node of the given type (as made by its newNode).
     *
     * @throws DAInvalidTypeException for a node of another type
     */
    public static String encode(TypeDef type, IDANode value) throws DAInvalidTypeException {
        if (!(value instanceof DANode) || ((DANode) value).type != type) {
            throw new DAInvalidTypeException("value " + (value == null ? null : value.getName())
                    + " is not a node of the expected type");
        }
        List<String> tokens = new ArrayList<>();
        flatten((DANode) value, tokens);
        return String.join(" ", tokens);
    }

    private static void flatten(DANode node, List<String> out) {
        switch (node.type.kind) {
            case ARRAY:
                out.add(Integer.toString(node.children.size()));
                node.children.forEach(c -> flatten(c, out));
                break;
            case STRUCT:
                node.children.forEach(c -> flatten(c, out));
                break;
            case STRING:
                out.add(text(node.text));
                break;
            default:
                out.add(Long.toString(node.num));
        }
    }

    /**
     * Fills a node (made by TypeDef.newNode) from tokens[from..], checking every value against its type.
     *
     * @throws DAInvalidValueException for a value that does not fit, too few or too many tokens
     */
    public static void decode(List<String> tokens, int from, IDANode target) throws DAInvalidValueException {
        Iterator<String> in = tokens.subList(from, tokens.size()).iterator();
        try {
            fill(in, (DANode) target);
        } catch (NumberFormatException e) {
            throw new DAInvalidValueException("bad number in telegram: " + e.getMessage());
        }
        if (in.hasNext()) {
            throw new DAInvalidValueException("telegram has more values than " + target.getName() + " takes");
        }
    }

    private static void fill(Iterator<String> in, DANode node) throws DAInvalidValueException {
        TypeDef type = node.type;
        switch (type.kind) {
            case STRUCT:
                for (DANode c : node.children) {
                    fill(in, c);
                }
                break;
            case ARRAY:
                int length = Integer.parseInt(next(in));
                if (length < 0 || length > type.maxLength || type.fixedLength && length != type.maxLength) {
                    throw new DAInvalidValueException(node.getName() + ": bad array length " + length);
                }
                node.resize(length);
                for (DANode c : node.children) {
                    fill(in, c);
                }
                break;
            case STRING:
                node.text = type.checkText(untext(next(in)));
                break;
            case NUMBER:
                node.num = type.checkRaw(Long.parseLong(next(in)));
                break;
            case BOOLEAN:
                long b = Long.parseLong(next(in));
                if (b != 0 && b != 1) {
                    throw new DAInvalidValueException(node.getName() + ": bad boolean " + b);
                }
                node.num = b;
                break;
            default:
                long v = Long.parseLong(next(in));
                if (type.option(v) == null) {
                    throw new DAInvalidValueException(node.getName() + ": " + v + " is none of " + type.options);
                }
                node.num = v;
        }
    }

    private static String next(Iterator<String> in) throws DAInvalidValueException {
        if (!in.hasNext()) {
            throw new DAInvalidValueException("telegram ends before the value is complete");
        }
        return in.next();
    }
}

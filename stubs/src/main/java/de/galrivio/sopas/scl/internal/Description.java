// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDANumberAttributes.FixedPointBase;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.serializer.nodes.TypeDef;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Internal: a parsed device description, read for .xml and .sdd drivers alike (format: see the comment at
 * the top of mount/scl/driver/SampleSensor.xml). Root {@code <device name version>} holds
 * {@code <password level value>}, {@code <variable name read write event>TYPE</variable>} (no write level:
 * read-only; initial value: the type's defaults), {@code <method name level><args>..</args><result>..</result>}
 * and {@code <event name variable>}. TYPE is one of struct, array, number, string, bool, choice.
 */
public final class Description implements IDeviceDescription {

    /** writeLevel null: read-only. */
    public record VariableDef(String name, TypeDef type, DAUserLevel readLevel, DAUserLevel writeLevel,
            boolean eventProvided) {
    }

    public record MethodDef(String name, DAUserLevel level, TypeDef args, TypeDef result) {
    }

    /** Fired when {@code variable} is written; the value has the variable's type. */
    public record EventDef(String name, String variable, TypeDef type) {
    }

    private static final String NAME = "[A-Za-z_][A-Za-z0-9_]*";

    private final String name;
    private final String version;
    private final Map<String, VariableDef> variables = new LinkedHashMap<>();
    private final Map<String, MethodDef> methods = new LinkedHashMap<>();
    private final Map<String, EventDef> events = new LinkedHashMap<>();
    private final Map<DAUserLevel, String> passwords = new EnumMap<>(DAUserLevel.class);

    private Description(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public VariableDef variable(String name) {
        return variables.get(name);
    }

    public MethodDef method(String name) {
        return methods.get(name);
    }

    public EventDef event(String name) {
        return events.get(name);
    }

    public Collection<VariableDef> variables() {
        return variables.values();
    }

    public Collection<MethodDef> methods() {
        return methods.values();
    }

    public Collection<EventDef> events() {
        return events.values();
    }

    /** @return the password of a level, or null when the description gives none */
    public String password(DAUserLevel level) {
        return passwords.get(level);
    }

    @Override
    public String toString() {
        return "Description " + name + " " + version + ": " + variables.keySet() + ", " + methods.keySet()
                + ", " + events.keySet();
    }

    /** Parses a description. */
    public static Description parse(InputStream in) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = f.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("invalid description: " + e.getMessage(), e);
        }
        try {
            return read(root);
        } catch (IllegalArgumentException e) {
            throw new IOException("invalid description: " + e.getMessage(), e);
        }
    }

    private static Description read(Element root) {
        if (!root.getTagName().equals("device")) {
            throw new IllegalArgumentException("root element must be <device>");
        }
        Description d = new Description(required(root, "name"), required(root, "version"));
        for (Element e : elements(root)) {
            String name = e.getTagName().equals("password") ? null : name(e);
            switch (e.getTagName()) {
                case "password":
                    d.passwords.put(DAUserLevel.valueOf(required(e, "level")), required(e, "value"));
                    break;
                case "variable":
                    String write = optional(e, "write", null);
                    d.variables.put(name, new VariableDef(name, type(single(e), null),
                            DAUserLevel.valueOf(optional(e, "read", "RUN")),
                            write == null ? null : DAUserLevel.valueOf(write),
                            Boolean.parseBoolean(optional(e, "event", "false"))));
                    break;
                case "method":
                    d.methods.put(name, new MethodDef(name, DAUserLevel.valueOf(optional(e, "level", "RUN")),
                            members(e, "args"), members(e, "result")));
                    break;
                case "event":
                    VariableDef v = d.variables.get(required(e, "variable"));
                    if (v == null) {
                        throw new IllegalArgumentException("event " + name + " names an unknown variable");
                    }
                    d.events.put(name, new EventDef(name, v.name(), v.type()));
                    break;
                default:
                    throw new IllegalArgumentException("unknown element <" + e.getTagName() + ">");
            }
        }
        return d;
    }

    /** The struct of the members inside the child element {@code tag} of a method (empty without it). */
    private static TypeDef members(Element method, String tag) {
        List<TypeDef> members = new ArrayList<>();
        for (Element part : elements(method)) {
            if (!part.getTagName().equals(tag)) {
                continue;
            }
            for (Element m : elements(part)) {
                members.add(type(m, name(m)));
            }
        }
        return TypeDef.struct(null, members);
    }

    private static TypeDef type(Element e, String name) {
        switch (e.getTagName()) {
            case "struct":
                List<TypeDef> members = new ArrayList<>();
                for (Element m : elements(e)) {
                    members.add(type(m, name(m)));
                }
                return TypeDef.struct(name, members);
            case "array":
                TypeDef element = type(single(e), null);
                String length = optional(e, "length", null);
                if (length != null) {
                    return TypeDef.array(name, element, true, Integer.parseInt(length), Integer.parseInt(length));
                }
                return TypeDef.array(name, element, false, Integer.parseInt(optional(e, "defaultLength", "0")),
                        Integer.parseInt(required(e, "maxLength")));
            case "number":
                String base = optional(e, "fixedPoint", null);
                BigDecimal min = new BigDecimal(optional(e, "min", "-2147483648"));
                BigDecimal max = new BigDecimal(optional(e, "max", "2147483647"));
                BigDecimal zero = BigDecimal.ZERO.max(min).min(max);
                return TypeDef.number(name, min, max, new BigDecimal(optional(e, "default", zero.toPlainString())),
                        base == null ? null : FixedPointBase.valueOf(base),
                        Integer.parseInt(optional(e, "position", "0")), optional(e, "unit", null));
            case "string":
                String fixed = optional(e, "length", null);
                return TypeDef.string(name, Integer.parseInt(fixed != null ? fixed : required(e, "maxLength")),
                        fixed != null, optional(e, "charset", null), optional(e, "default", ""));
            case "bool":
                return TypeDef.bool(name, Boolean.parseBoolean(optional(e, "default", "false")));
            case "choice":
                Map<Integer, String> options = new LinkedHashMap<>();
                for (Element o : elements(e)) {
                    options.put(Integer.parseInt(required(o, "value")), required(o, "label"));
                }
                if (options.isEmpty()) {
                    throw new IllegalArgumentException("choice " + name + " has no options");
                }
                String def = optional(e, "default", null);
                return TypeDef.choice(name, options,
                        def == null ? options.keySet().iterator().next() : Integer.parseInt(def));
            default:
                throw new IllegalArgumentException("unknown type <" + e.getTagName() + ">");
        }
    }

    private static List<Element> elements(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element single(Element parent) {
        List<Element> list = elements(parent);
        if (list.size() != 1) {
            throw new IllegalArgumentException("<" + parent.getTagName() + " " + parent.getAttribute("name")
                    + "> needs exactly one type element");
        }
        return list.get(0);
    }

    private static String name(Element e) {
        String name = required(e, "name");
        if (!name.matches(NAME)) {
            throw new IllegalArgumentException("bad name '" + name + "'");
        }
        return name;
    }

    private static String required(Element e, String attribute) {
        if (!e.hasAttribute(attribute)) {
            throw new IllegalArgumentException("<" + e.getTagName() + "> needs attribute " + attribute);
        }
        return e.getAttribute(attribute);
    }

    private static String optional(Element e, String attribute, String fallback) {
        return e.hasAttribute(attribute) ? e.getAttribute(attribute) : fallback;
    }
}

// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDABooleanAttributes;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDAEnum;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDANumberAttributes.FixedPointBase;
import de.galrivio.sopas.device.api.IDAStringAttributes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Internal: one type tree of a device description (struct, array, number, string, boolean, choice).
 * Built once by the description parser through the factories below and never changed afterwards.
 * Numbers are carried as raw longs: value = raw / base^position (an integer has position 0).
 */
public final class TypeDef {

    enum Kind { STRUCT, ARRAY, NUMBER, STRING, BOOLEAN, CHOICE }

    /** One value/label pair of a choice type. */
    record Option(int value, String label) implements IDAChoice {
        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return label + "(" + value + ")";
        }
    }

    final Kind kind;
    /** Member name inside a struct; null for a root or element type. */
    final String name;
    List<TypeDef> members = List.of();
    TypeDef element;
    boolean fixedLength;
    int defaultLength;
    int maxLength;
    FixedPointBase base;
    int position;
    BigDecimal scale = BigDecimal.ONE;
    long min;
    long max;
    /** Number: raw default; boolean: 0 or 1; choice: the default choice's value. */
    long defaultRaw;
    String unit;
    String charset;
    String defaultText;
    List<Option> options = List.of();

    private TypeDef(Kind kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    public static TypeDef struct(String name, List<TypeDef> members) {
        TypeDef t = new TypeDef(Kind.STRUCT, name);
        Set<String> names = new HashSet<>();
        for (TypeDef m : members) {
            if (m.name == null || !names.add(m.name)) {
                throw new IllegalArgumentException("struct members need distinct names, got " + m.name);
            }
        }
        t.members = List.copyOf(members);
        return t;
    }

    /** A fixed array has defaultLength == maxLength == its length. */
    public static TypeDef array(String name, TypeDef element, boolean fixed, int defaultLength, int maxLength) {
        if (defaultLength < 0 || defaultLength > maxLength || fixed && defaultLength != maxLength) {
            throw new IllegalArgumentException("bad array lengths: default " + defaultLength + ", max " + maxLength);
        }
        TypeDef t = new TypeDef(Kind.ARRAY, name);
        t.element = element;
        t.fixedLength = fixed;
        t.defaultLength = defaultLength;
        t.maxLength = maxLength;
        return t;
    }

    /** A number; base null for an integer. Min, max and default are physical values. */
    public static TypeDef number(String name, BigDecimal min, BigDecimal max, BigDecimal defaultValue,
            FixedPointBase base, int position, String unit) {
        if (base == null ? position != 0 : position < 0 || position > 18) {
            throw new IllegalArgumentException("bad fixed point position " + position);
        }
        TypeDef t = new TypeDef(Kind.NUMBER, name);
        t.base = base;
        t.position = position;
        t.scale = (base == FixedPointBase.BINARY ? BigDecimal.valueOf(2) : BigDecimal.TEN).pow(position);
        t.unit = unit;
        t.min = t.exactRaw(min);
        t.max = t.exactRaw(max);
        t.defaultRaw = t.exactRaw(defaultValue);
        if (t.min > t.max || t.defaultRaw < t.min || t.defaultRaw > t.max) {
            throw new IllegalArgumentException("default " + defaultValue + " not in [" + min + ", " + max + "]");
        }
        return t;
    }

    /** A string; a fixed length string has maxLength as its length. Charset null: any text. */
    public static TypeDef string(String name, int maxLength, boolean fixed, String charset, String defaultValue) {
        TypeDef t = new TypeDef(Kind.STRING, name);
        t.maxLength = maxLength;
        t.fixedLength = fixed;
        t.charset = charset == null ? null : Charset.forName(charset).name();
        try {
            t.defaultText = t.checkText(defaultValue == null ? "" : defaultValue);
        } catch (DAInvalidValueException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return t;
    }

    public static TypeDef bool(String name, boolean defaultValue) {
        TypeDef t = new TypeDef(Kind.BOOLEAN, name);
        t.defaultRaw = defaultValue ? 1 : 0;
        return t;
    }

    /** A choice of value/label pairs, in the given order. */
    public static TypeDef choice(String name, Map<Integer, String> options, int defaultValue) {
        TypeDef t = new TypeDef(Kind.CHOICE, name);
        List<Option> list = new ArrayList<>();
        options.forEach((value, label) -> list.add(new Option(value, label)));
        t.options = List.copyOf(list);
        t.defaultRaw = defaultValue;
        if (t.option(defaultValue) == null) {
            throw new IllegalArgumentException("default " + defaultValue + " is none of the choices");
        }
        return t;
    }

    /** A node of this type holding the type's defaults. */
    public IDANode newNode(String nodeName) {
        return new DANode(this, nodeName, true);
    }

    // ---- value rules used by DANode and NodeCodec ----

    private long exactRaw(BigDecimal v) {
        return v.multiply(scale).setScale(0, RoundingMode.HALF_UP).longValueExact();
    }

    Number value(long raw) {
        return base == null ? (Number) raw : (Number) (raw / scale.doubleValue());
    }

    /** Raw value of a physical number: rounded to the fixed point grid, checked against min and max. */
    long toRaw(Number n) throws DAInvalidValueException {
        BigDecimal v;
        try {
            v = new BigDecimal(n.toString()).multiply(scale);
        } catch (NumberFormatException e) {
            throw new DAInvalidValueException(n + " is not a number");
        }
        if (base == null && v.stripTrailingZeros().scale() > 0) {
            throw new DAInvalidValueException(n + " is not an integer");
        }
        BigDecimal raw = v.setScale(0, RoundingMode.HALF_UP);
        if (raw.compareTo(BigDecimal.valueOf(min)) < 0 || raw.compareTo(BigDecimal.valueOf(max)) > 0) {
            throw outOfRange(n);
        }
        return raw.longValue();
    }

    long checkRaw(long raw) throws DAInvalidValueException {
        if (raw < min || raw > max) {
            throw outOfRange(value(raw));
        }
        return raw;
    }

    private DAInvalidValueException outOfRange(Number n) {
        return new DAInvalidValueException(n + " is out of range [" + value(min) + ", " + value(max) + "]");
    }

    /** Checks length and charset; pads a fixed length string with spaces. */
    String checkText(String s) throws DAInvalidValueException {
        if (s == null) {
            throw new DAInvalidValueException("null is no string value");
        }
        if (s.length() > maxLength) {
            throw new DAInvalidValueException("\"" + s + "\" is longer than " + maxLength + " characters");
        }
        if (charset != null && !Charset.forName(charset).newEncoder().canEncode(s)) {
            throw new DAInvalidValueException("\"" + s + "\" has characters outside " + charset);
        }
        return fixedLength ? s + " ".repeat(maxLength - s.length()) : s;
    }

    Option option(long value) {
        for (Option o : options) {
            if (o.value == value) {
                return o;
            }
        }
        return null;
    }

    /** The value of a node that is not filled with the default: zero (or the nearest bound), false, first choice. */
    long blankRaw() {
        switch (kind) {
            case NUMBER:
                return Math.max(min, Math.min(max, 0));
            case CHOICE:
                return options.get(0).value;
            default:
                return 0;
        }
    }

    String label() {
        return kind.name().toLowerCase();
    }

    // ---- attribute views ----

    IDAArrayAttributes arrayAttributes() {
        return new IDAArrayAttributes() {
            public int getDefaultLength() {
                return defaultLength;
            }

            public boolean isFixedLength() {
                return fixedLength;
            }

            public int getMaxLength() {
                return maxLength;
            }
        };
    }

    IDANumberAttributes numberAttributes() {
        return new IDANumberAttributes() {
            public FixedPointBase getFixedPointBase() {
                return base == null ? FixedPointBase.DECIMAL : base;
            }

            public Number getDefaultValue() {
                return value(defaultRaw);
            }

            public boolean isFixedPointNumber() {
                return base != null;
            }

            public int getFixedPointPosition() {
                return position;
            }

            public Number getMaxValue() {
                return value(max);
            }

            public Number getMinValue() {
                return value(min);
            }

            public String getPhysicalUnit() {
                return unit;
            }
        };
    }

    IDAStringAttributes stringAttributes() {
        return new IDAStringAttributes() {
            public String getCharset() {
                return charset == null ? "UTF-8" : charset;
            }

            public String getDefaultValue() {
                return defaultText;
            }

            public boolean isFixedLength() {
                return fixedLength;
            }

            public int getMaxLength() {
                return maxLength;
            }
        };
    }

    IDABooleanAttributes booleanAttributes() {
        return () -> defaultRaw != 0;
    }

    IDAChoiceAttributes choiceAttributes() {
        IDAEnum choices = new IDAEnum() {
            public IDAChoice[] getChoices() {
                return options.toArray(new IDAChoice[0]);
            }

            public IDAChoice getChoice(int value) {
                return option(value);
            }

            public IDAChoice getChoice(String label) {
                return options.stream().filter(o -> o.label.equals(label)).findFirst().orElse(null);
            }
        };
        return new IDAChoiceAttributes() {
            public IDAChoice getDefaultValue() {
                return option(defaultRaw);
            }

            public IDAEnum getEnum() {
                return choices;
            }
        };
    }
}

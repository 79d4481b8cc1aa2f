package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter;

import java.util.Arrays;

/** The user levels of a device, as the REST interface names them. */
public enum UserlevelEnum {
    RUN(0),
    OPERATOR(1),
    MAINTENANCE(2),
    AUTHORIZED_CLIENT(3),
    SERVICE(4);

    private final int value;

    UserlevelEnum(int value) {
        this.value = value;
    }

    public static UserlevelEnum getEnumByValue(int value) {
        return Arrays.stream(values()).filter(level -> level.value == value).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown userlevel: " + value));
    }
}

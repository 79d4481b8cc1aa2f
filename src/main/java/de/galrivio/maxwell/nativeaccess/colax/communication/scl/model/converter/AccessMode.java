/*
 * User level plus password, read by Jackson into private fields and exposed read-only through
 * getters; unknown keys are skipped.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessMode {

    /**
     * Its JSON key is mode, not userlevel.
     */
    @JsonProperty("mode")
    private int userlevel;
    @JsonProperty("password")
    private String password;

    public AccessMode() {
    }

    public AccessMode(int userlevel, String password) {
        this.userlevel = userlevel;
        this.password = password;
    }

    public int getUserlevel() {
        return userlevel;
    }

    public String getPassword() {
        return password;
    }
}

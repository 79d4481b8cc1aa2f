/*
 * Exposes one POST endpoint that takes a password hash as the raw request body and hands it to the
 * shared AuthService.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.controller;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.AuthService;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.MethodExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AuthController {

    /**
     * Spring matches the endpoint only for requests whose Content-Type is this vendor media type;
     * other content types are refused before the method runs.
     */
    private static final String MIME_TYPE_V_1_0_JSON = "application/de.galrivio.maxwell-v1.0+json";

    private AuthService authService;

    @Autowired
    public AuthController(AuthService authService) {
        this.authService = authService;
    }

    /*
Description:
	Sets the password hash of the auth service
Body:
	The password hash; surrounding quotes are removed
Returns:
	200 OK - If the password was set.
	 */
    @PostMapping(value = "/auth", consumes = MIME_TYPE_V_1_0_JSON, produces = MIME_TYPE_V_1_0_JSON)
    public ResponseEntity<Object> setAuthPassword(@RequestBody String password) throws MethodExecutionException {
        // Every double quote is stripped, not only the outer pair, so a JSON string body "ab\"c"
        // becomes ab\c.
        authService.setHash(password.replaceAll("\"", ""));
        // Success returns an empty 200 body.
        return ResponseEntity.ok().build();
    }

}

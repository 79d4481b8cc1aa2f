/*
 * Guards Spring MVC handlers with HTTP Basic credentials. It decodes the header, compares
 * AuthService.sha256 of the password with AuthService.getHash, and either lets the request on or
 * throws UnauthorizedException.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.controller;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.AuthService;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.UnauthorizedException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Lets a request through only when the password of its HTTP Basic credentials has the hash of the {@link AuthService}.
 */
@Component
public class BasicAuthInterceptor implements HandlerInterceptor, WebMvcConfigurer {

    private static final String BASIC_PREFIX = "Basic ";

    /**
     * Registers this same bean with no path patterns, so preHandle runs before every handler.
     */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(this);
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String authorization = request.getHeader(HttpHeaders.AUTHORIZATION);
        // The prefix check is case-sensitive. Any other scheme, or a missing header, falls
        // straight through to the exception.
        if (authorization != null && authorization.startsWith(BASIC_PREFIX)) {
            try {
                String credentials = new String(Base64.getDecoder().decode(authorization.substring(BASIC_PREFIX.length()).trim()), StandardCharsets.UTF_8);
                // Only the text after the first colon is compared, and the user name plays no
                // part: user:secret gives secret and a:b:c gives b:c. With no colon, indexOf is
                // -1, so the whole string is taken.
                String password = credentials.substring(credentials.indexOf(':') + 1);
                if (AuthService.sha256(password).equals(AuthService.getHash())) {
                    return true;
                }
            } catch (IllegalArgumentException e) {
                // not Base64: no credentials
            }
        }
        // Failing by exception instead of returning false lets RestExceptionHandler answer with a
        // 401 JSON body.
        throw new UnauthorizedException("Missing or wrong credentials");
    }
}

/*
 * Turns MethodExecutionException and UnauthorizedException from any controller into a response
 * with the exception's HTTP status and JSON body. Unauthorized cases are rewrapped so both share
 * one path.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.controller;

import com.fasterxml.jackson.databind.node.ObjectNode;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.MethodExecutionException;
import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.UnauthorizedException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers failed requests with the status and JSON body of their exception.
 */
@RestControllerAdvice
public class RestExceptionHandler {

    @ExceptionHandler(MethodExecutionException.class)
    public ResponseEntity<ObjectNode> handleMethodExecutionException(MethodExecutionException e, HttpServletRequest request) {
        // The request URI is set on the exception before getJSONBody is called, so a body that
        // includes the path sees this request's URI.
        e.setPath(request.getRequestURI());
        return ResponseEntity.status(e.getHttpStatus()).body(e.getJSONBody());
    }

    @ExceptionHandler(UnauthorizedException.class)
    public ResponseEntity<ObjectNode> handleUnauthorizedException(UnauthorizedException e, HttpServletRequest request) {
        // Wraps the message in a MethodExecutionException with status 401 and reuses the handler
        // above, so the response has the same shape.
        return handleMethodExecutionException(new MethodExecutionException(HttpStatus.UNAUTHORIZED, e.getMessage()), request);
    }
}

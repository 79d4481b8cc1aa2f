/*
 * Checked exception that carries an HTTP status and can render itself as a JSON error body. The
 * controllers throw it with a status such as 400, and setPath lets a caller attach the request
 * path before getJSONBody builds the body.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.concurrent.ExecutionException;

import org.springframework.http.HttpStatus;

public class MethodExecutionException extends ExecutionException {
    /**
     * Captured when the exception is constructed, not when the body is rendered.
     */
    private String timestamp = Instant.now().toString();
    /**
     * Constructors that take no status leave this at 500.
     */
    private HttpStatus httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
    private String path;

    public MethodExecutionException() {
    }

    public MethodExecutionException(String s) {
        super(s);
    }

    public MethodExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Through this(cause), the message becomes the cause's toString, as Throwable defines.
     */
    public MethodExecutionException(HttpStatus httpStatus, Throwable cause) {
        this(cause);
        this.httpStatus = httpStatus;
    }

    public MethodExecutionException(HttpStatus httpStatus, String s) {
        this(s);
        this.httpStatus = httpStatus;
    }

    public MethodExecutionException(HttpStatus httpStatus, String message, Throwable cause) {
        this(message, cause);
        this.httpStatus = httpStatus;
    }

    public MethodExecutionException(Throwable cause) {
        super(cause);
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    /**
     * Builds {"error":{timestamp,status,error,message,path}}; for example, BAD_REQUEST gives
     * status 400 and error "Bad Request". Path stays null unless setPath was called first.
     */
    public ObjectNode getJSONBody() {
        JsonNodeFactory factory = JsonNodeFactory.instance;
        ObjectNode root = factory.objectNode();

        ObjectNode error = root.putObject("error");
        error.put("timestamp", this.timestamp);
        error.put("status", this.httpStatus.value());
        error.put("error", this.httpStatus.getReasonPhrase());
        error.put("message", this.getMessage());
        error.put("path", this.path);

        return root;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

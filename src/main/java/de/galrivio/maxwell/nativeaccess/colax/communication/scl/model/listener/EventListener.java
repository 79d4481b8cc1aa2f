/*
 * Receives device events, converts each event value to JSON through the node converter, and posts
 * it to one callback URL with a JSON content type header. The UUID, given at construction or
 * chosen at random, is the listener's only identity for equality and hashing.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.listener;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.idatojson.IDANodeConverter;
import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class EventListener extends DAEventListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(EventListener.class);

    /**
     * Only field used by equals and hashCode, so two listeners with the same UUID are equal even
     * when their callback URLs differ.
     */
    private final UUID uuid;
    private final String callbackURL;
    private AtomicReference<IDANode> previousValue = new AtomicReference<>();
    private RestTemplate restTemplate = new RestTemplate();
    /**
     * Built once per listener and set to the JSON content type by both constructors, so every post
     * reuses the same header object.
     */
    private HttpHeaders headers = new HttpHeaders();
    private IDANodeConverter converter = new IDANodeConverter();


    public EventListener(String callbackURL) {
        uuid = UUID.randomUUID();
        this.callbackURL = callbackURL;
        headers.setContentType(MediaType.APPLICATION_JSON);
    }

    /**
     * Lets a caller supply the UUID, so a listener can be built that compares equal to an earlier
     * one carrying that UUID.
     */
    public EventListener(String callbackURL, UUID uuid) {
        this.uuid = uuid;
        this.callbackURL = callbackURL;
        headers.setContentType(MediaType.APPLICATION_JSON);
    }

    public void eventReceived(IDAEvent source, IDANode value) {

        try {
            LOGGER.debug("Eventsource: " + source);
            // Reading a string value can raise DAInvalidTypeException, which the outer catch logs;
            // other values are logged through toString.
            LOGGER.debug("Event recveived! Value: " + (value.isString() ? value.getString() : value.toString()));

            // post to callback
            try {
                Object o = converter.convertNode(value, false);
                // The converted result is sent as its toString text, not as an object for
                // RestTemplate to serialize.
                HttpEntity<String> request = new HttpEntity<>(o.toString(), headers);
                // The returned location is ignored; HTTP failures come as RestTemplate runtime
                // exceptions, which these catch blocks do not handle.
                restTemplate.postForLocation(callbackURL, request);
                LOGGER.debug("event change posted to: " + callbackURL);
            } catch (DAException e) {
                // A conversion failure is logged and the event is dropped without a post, so the
                // exception does not reach the event source.
                LOGGER.error(e.getMessage(), e);
            }
        } catch (DAInvalidTypeException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EventListener that = (EventListener) o;
        return uuid.equals(that.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }
}

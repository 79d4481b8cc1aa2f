/*
 * Watches a device variable and, when its value changes, converts the new value to JSON and posts
 * it to one callback URL. A notification whose value equals the last one seen is dropped, so the
 * callback receives only changes. Listener equality rests on the UUID alone, given at construction
 * or chosen at random.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.listener;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.model.converter.idatojson.IDANodeConverter;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class VariableListener extends DAVariableListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(VariableListener.class);
    private final UUID uuid;
    private final String callbackURL;
    /**
     * Holds the last value that passed the change check; it is empty until the first notification,
     * so that first value is always posted.
     */
    private AtomicReference<IDANode> previousValue = new AtomicReference<>();
    private RestTemplate restTemplate = new RestTemplate();
    private HttpHeaders headers = new HttpHeaders();
    private IDANodeConverter converter = new IDANodeConverter();


    public VariableListener(String callbackURL) {
        uuid = UUID.randomUUID();
        this.callbackURL = callbackURL;
        headers.setContentType(MediaType.APPLICATION_JSON);
    }

    public VariableListener(String callbackURL, UUID uuid) {
        this.uuid = uuid;
        this.callbackURL = callbackURL;
        headers.setContentType(MediaType.APPLICATION_JSON);
    }

    public void valueChanged(IDAVariable source, IDANode value) {

        // value has changed if there is no previous value or it differs from the actual value
        if (previousValue.get() != null && previousValue.get().equals(value)) {
            return;
        }

        LOGGER.info("value has changed! new Value: " + value.toString());
        // The value is recorded before the post, so if the post fails the same value arriving
        // again is still skipped; for notifications A, A, B only A and B are posted.
        previousValue.set(value);

        // post to callback
        try {

            final Object convertedValue = converter.convertNode(value, false);
            // The converted object itself is the body, so RestTemplate picks a message converter
            // to serialize it for the JSON content type.
            final HttpEntity<Object> request = new HttpEntity<>(convertedValue, headers);
            // HTTP errors are RestTemplate runtime exceptions and are not caught by the
            // DAException handler below.
            restTemplate.postForLocation(callbackURL, request);
            LOGGER.debug("event change posted to: " + callbackURL);
        }
        catch (DAException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VariableListener that = (VariableListener) o;
        // Only the UUID is compared, matching hashCode, so the callback URL and the stored
        // previous value do not affect equality.
        return uuid.equals(that.uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }
}

/*
 * Keeps a SHA-256 hex hash in a file under mount/auth, resolved against the working directory, and
 * mirrors it in a static field read by getHash. Construction creates the file with DEFAULT_HASH if
 * it is absent, then reads it into that field. setHash hashes a plain string and overwrites both
 * the file and the field, but only when the file exists. Because the field is static, every caller
 * sees the last value loaded or set.
 */
package de.galrivio.maxwell.nativeaccess.colax.communication.scl;

import de.galrivio.maxwell.nativeaccess.colax.communication.scl.exception.MethodExecutionException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class AuthService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthService.class);
    private static final String BASIC_AUTH_FILE = "mount/auth/basic_auth.hash";
    private static final String DEFAULT_HASH = "cf407fe3eab1561eb2b4a360d21248f4b24bd33770eceb59b11d9e5469bfbfbb";
    private static String hash = "";

    @Autowired
    public AuthService() {
        // Failures are only logged. If creating or reading fails, hash stays empty. It equals
        // DEFAULT_HASH when the file was just created but could not be read back.
        try {
            createEmptyAuthFile();
            hash = new String(readAuthFile(), "UTF-8");
            LOGGER.debug("hash loaded");
        } catch (IOException e) {
            LOGGER.error("Could not create Hash File:" + e.getMessage());
        }

    }

    private static void createEmptyAuthFile() throws IOException {
        File authFile = new File(BASIC_AUTH_FILE).getAbsoluteFile();
        authFile.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so a stored hash is never
        // overwritten here.
        if (authFile.createNewFile()) {
            Files.write(Paths.get(authFile.getPath()), DEFAULT_HASH.getBytes());
            hash = DEFAULT_HASH;
        }
    }

    public byte[] readAuthFile() throws IOException {
        File authFile = new File(BASIC_AUTH_FILE).getAbsoluteFile();
        if (!authFile.exists()) {
            throw new FileNotFoundException(BASIC_AUTH_FILE + "could not be found");
        }
        // The existence check uses the absolute path and the read uses the relative one; both
        // resolve against the same working directory.
        return Files.readAllBytes(Paths.get(BASIC_AUTH_FILE));
    }

    public static void setHash(String unhashed) throws MethodExecutionException {
        try {
            File authFile = new File(BASIC_AUTH_FILE).getAbsoluteFile();
            if (!authFile.exists()) {
                throw new MethodExecutionException(HttpStatus.NOT_FOUND, (BASIC_AUTH_FILE + "could not be found"));
            }
            // This local shadows the static field, hence the qualified AuthService.hash below.
            String hash = sha256(unhashed);
            Files.write(authFile.toPath(), hash.getBytes());
            AuthService.hash = hash;
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new MethodExecutionException(e);
        }
    }

    public static String sha256(String input) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return toHexString(digest.digest(input.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Signum 1 makes the digest read as a non-negative number, and toString(16) drops leading zero
     * digits, which is why the loop below prepends zeros.
     */
    private static String toHexString(byte[] hash) {
        // Convert byte array into signum representation
        BigInteger number = new BigInteger(1, hash);

        // Convert message digest into hex value
        StringBuilder hexString = new StringBuilder(number.toString(16));

        // Pad with leading zeros
        while (hexString.length() < 32) {
            hexString.insert(0, '0');
        }

        return hexString.toString();
    }

    public static String getHash() {
        return hash;
    }

    public static String getDefaultHash() {
        return DEFAULT_HASH;
    }
}

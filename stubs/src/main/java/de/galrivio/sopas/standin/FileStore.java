// Stand-in: device simulator for NativeAccess ColaX (in-memory file system of the device stand-in); not the maker's code.
package de.galrivio.sopas.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The device's files and directories, in memory. Paths look like {@code ram://PARA/appid.xml}: a
 * partition prefix (up to "://", may be empty) and segments separated by "/"; a partition root always
 * exists. Results are the device's file states: 0 success, negative error codes as below.
 */
final class FileStore {

    static final int GENERAL_ERROR = -1;
    static final int FILE_EXISTS = -3;
    static final int PERMISSION_DENIED = -4;
    static final int BAD_HANDLE = -6;
    static final int NOT_FOUND = -8;
    static final int BAD_MESSAGE = -11;

    private final Set<String> directories = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();

    /** The canonical form: partition prefix plus non-empty segments joined by "/". */
    static String normalize(String path) {
        int i = path.indexOf("://");
        String partition = i < 0 ? "" : path.substring(0, i + 3);
        List<String> segments = new ArrayList<>();
        for (String s : path.substring(i < 0 ? 0 : i + 3).split("/")) {
            if (!s.trim().isEmpty()) {
                segments.add(s.trim());
            }
        }
        return partition + String.join("/", segments);
    }

    private static String parent(String normalized) {
        int start = normalized.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int slash = normalized.lastIndexOf('/');
        return slash >= start ? normalized.substring(0, slash) : normalized.substring(0, start);
    }

    private boolean isDirectory(String normalized) {
        return normalized.isEmpty() || normalized.endsWith("://") || directories.contains(normalized);
    }

    private static String child(String directory, String name) {
        return directory.isEmpty() || directory.endsWith("://") ? directory + name : directory + "/" + name;
    }

    /** Creates {@code name} in {@code path}; an existing directory is fine, a missing parent is not. */
    synchronized int createDirectory(String path, String name) {
        String dir = normalize(path);
        String n = name.trim();
        if (n.isEmpty() || n.contains("/")) {
            return GENERAL_ERROR;
        }
        if (!isDirectory(dir)) {
            return NOT_FOUND;
        }
        String full = child(dir, n);
        if (files.containsKey(full)) {
            return FILE_EXISTS;
        }
        directories.add(full);
        return 0;
    }

    /** Creates an empty file or empties an existing one. */
    synchronized int truncate(String path) {
        String p = normalize(path);
        if (isDirectory(p)) {
            return FILE_EXISTS;
        }
        if (!isDirectory(parent(p))) {
            return NOT_FOUND;
        }
        files.put(p, new byte[0]);
        return 0;
    }

    /** @return the content of a file, or null when there is none */
    synchronized byte[] read(String path) {
        return files.get(normalize(path));
    }

    synchronized void append(String path, byte[] data) {
        String p = normalize(path);
        byte[] old = files.getOrDefault(p, new byte[0]);
        byte[] joined = new byte[old.length + data.length];
        System.arraycopy(old, 0, joined, 0, old.length);
        System.arraycopy(data, 0, joined, old.length, data.length);
        files.put(p, joined);
    }
}

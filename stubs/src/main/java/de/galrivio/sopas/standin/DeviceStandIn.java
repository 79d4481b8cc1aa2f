// Stand-in: device simulator for NativeAccess ColaX (a TCP server in place of a sensor); not the maker's code.
package de.galrivio.sopas.standin;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.internal.Description;
import de.galrivio.sopas.scl.internal.Description.EventDef;
import de.galrivio.sopas.scl.internal.Description.MethodDef;
import de.galrivio.sopas.scl.internal.Description.VariableDef;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;
import de.galrivio.sopas.serializer.nodes.NodeCodec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * A device stand-in: serves the variables, methods and events of a description file over TCP with the
 * telegrams of NodeCodec, to any number of clients. Variable values live in memory (initialised from the
 * description's defaults on each start) and are shared; each client has its own user level (RUN after
 * connecting), subscriptions and open files. The file methods work on an in-memory FileStore.
 *
 * <p>Requests: IDENT, SDD, READ v, WRITE v value, CALL m args, LOGIN level "password, LOGOUT,
 * SUBVAR v, UNSUBVAR v, SUBEVT e, UNSUBEVT e.
 */
public final class DeviceStandIn implements Closeable {

    /** Largest file chunk GenReadFile returns. */
    private static final int CHUNK = 400;

    private final Description description;
    private final byte[] descriptionBytes;
    private final ServerSocket server;
    private final Map<String, IDANode> values = new HashMap<>();
    private final FileStore files = new FileStore();
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicLong handles = new AtomicLong();
    private final Thread acceptor;

    private DeviceStandIn(byte[] descriptionBytes, ServerSocket server) throws IOException {
        this.descriptionBytes = descriptionBytes;
        this.description = Description.parse(new ByteArrayInputStream(descriptionBytes));
        this.server = server;
        description.variables().forEach(v -> values.put(v.name(), v.type().newNode(v.name())));
        acceptor = new Thread(this::accept, "standin-accept-" + server.getLocalPort());
        acceptor.setDaemon(true);
    }

    /** Usage: {@code DeviceStandIn <description file> <port> [host]}; serves until killed. */
    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 2 || args.length > 3) {
            System.err.println("usage: java de.galrivio.sopas.standin.DeviceStandIn <description file> <port> [host]");
            System.exit(2);
        }
        String host = args.length > 2 ? args[2] : "127.0.0.1";
        DeviceStandIn device = start(Path.of(args[0]), host, Integer.parseInt(args[1]));
        System.out.println("DeviceStandIn " + device.description.getName() + " " + device.description.getVersion()
                + " listening on " + device.server.getInetAddress().getHostAddress() + ":" + device.getPort());
        System.out.flush();
        device.acceptor.join();
    }

    /** Starts a stand-in serving the description file; port 0 takes any free port. */
    public static DeviceStandIn start(Path descriptionFile, String host, int port) throws IOException {
        byte[] bytes = Files.readAllBytes(descriptionFile);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host));
        try {
            DeviceStandIn device = new DeviceStandIn(bytes, server);
            device.acceptor.start();
            return device;
        } catch (IOException | RuntimeException e) {
            server.close();
            throw e;
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Closes the server socket and every client socket. */
    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        sessions.forEach(Session::close);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Session s = new Session(server.accept());
                sessions.add(s);
                Thread t = new Thread(s, "standin-client-" + s.socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // server closed, or one failed accept: the loop condition decides
            }
        }
    }

    private VariableDef variable(String name) throws DAException {
        VariableDef v = description.variable(name);
        if (v == null) {
            throw new DAException("no variable " + name);
        }
        return v;
    }

    private static void needLevel(DAUserLevel needed, Session s, String what) throws DAException {
        if (s.level.intValue() < needed.intValue()) {
            throw new DAException(what + " needs user level " + needed + ", client has " + s.level);
        }
    }

    /** Stores a written value; pushes it to the variable's subscribers and fires the events naming it. */
    private void store(VariableDef v, IDANode value) throws DAException {
        String encoded = NodeCodec.encode(v.type(), value);
        synchronized (values) {
            values.put(v.name(), value);
            if (v.eventProvided()) {
                push(s -> s.variables.contains(v.name()), NodeCodec.join("* VAR", v.name(), encoded));
            }
            for (EventDef e : description.events()) {
                if (e.variable().equals(v.name())) {
                    push(s -> s.events.contains(e.name()), NodeCodec.join("* EVT", e.name(), encoded));
                }
            }
        }
    }

    private void push(Predicate<Session> to, String line) {
        for (Session s : sessions) {
            if (to.test(s)) {
                s.send(line);
            }
        }
    }

    /** One client. */
    private final class Session implements Runnable {
        final Socket socket;
        private final Writer out;
        volatile DAUserLevel level = DAUserLevel.RUN;
        final Set<String> variables = ConcurrentHashMap.newKeySet();
        final Set<String> events = ConcurrentHashMap.newKeySet();
        private final Map<Long, OpenFile> openFiles = new HashMap<>();

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    List<String> t = NodeCodec.split(line);
                    if (t.size() < 2) {
                        continue;
                    }
                    String answer;
                    try {
                        answer = NodeCodec.join(t.get(0), "OK", answer(t.get(1), t));
                    } catch (DAException | RuntimeException e) {
                        answer = t.get(0) + " ERR " + NodeCodec.text(String.valueOf(e.getMessage()));
                    }
                    send(answer);
                }
            } catch (IOException e) {
                // client gone
            } finally {
                close();
            }
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        /** The values of the OK answer to a request (t: id, command, arguments). */
        private String answer(String command, List<String> t) throws DAException {
            String name = t.size() > 2 ? t.get(2) : "";
            switch (command) {
                case "IDENT":
                    return NodeCodec.text(description.getName()) + " " + NodeCodec.text(description.getVersion());
                case "SDD":
                    return NodeCodec.text(Base64.getEncoder().encodeToString(descriptionBytes));
                case "READ": {
                    VariableDef v = variable(name);
                    needLevel(v.readLevel(), this, "reading " + name);
                    synchronized (values) {
                        return NodeCodec.encode(v.type(), values.get(name));
                    }
                }
                case "WRITE": {
                    VariableDef v = variable(name);
                    if (v.writeLevel() == null) {
                        throw new DAException(name + " is read-only");
                    }
                    needLevel(v.writeLevel(), this, "writing " + name);
                    IDANode value = v.type().newNode(name);
                    NodeCodec.decode(t, 3, value);
                    store(v, value);
                    return "";
                }
                case "CALL": {
                    MethodDef m = description.method(name);
                    if (m == null) {
                        throw new DAException("no method " + name);
                    }
                    needLevel(m.level(), this, "calling " + name);
                    IDANode args = m.args().newNode(name);
                    NodeCodec.decode(t, 3, args);
                    IDANode result = m.result().newNode(name);
                    result.getChild("State").setNumber(call(name, args, result));
                    return NodeCodec.encode(m.result(), result);
                }
                case "LOGIN": {
                    DAUserLevel wanted = DAUserLevel.fromInteger(Integer.parseInt(name));
                    String password = description.password(wanted);
                    boolean ok = wanted == DAUserLevel.RUN
                            || password != null && t.size() > 3 && password.equals(NodeCodec.untext(t.get(3)));
                    if (ok) {
                        level = wanted;
                    }
                    return ok ? "1" : "0";
                }
                case "LOGOUT":
                    level = DAUserLevel.RUN;
                    return "";
                case "SUBVAR": {
                    VariableDef v = variable(name);
                    needLevel(v.readLevel(), this, "subscribing " + name);
                    if (!v.eventProvided()) {
                        throw new DAException(name + " is not event-provided");
                    }
                    variables.add(name);
                    return "";
                }
                case "UNSUBVAR":
                    variables.remove(name);
                    return "";
                case "SUBEVT":
                    if (description.event(name) == null) {
                        throw new DAException("no event " + name);
                    }
                    events.add(name);
                    return "";
                case "UNSUBEVT":
                    events.remove(name);
                    return "";
                default:
                    throw new DAException("unknown request " + command);
            }
        }

        /** Runs a method; returns its State. */
        private long call(String method, IDANode args, IDANode result) throws DAException {
            switch (method) {
                case "OpenFile":
                    return openFile(args.getChild("Path").getString(), args.getChild("Mode").getString(), result);
                case "GenReadFile":
                    return readFile(args.getChild("FileHandle").getNumber().longValue(),
                            args.getChild("SequenceNumber").getNumber().longValue(), result.getChild("Data"));
                case "GenWriteFile":
                    return writeFile(args.getChild("FileHandle").getNumber().longValue(),
                            args.getChild("SequenceNumber").getNumber().longValue(), args.getChild("Data"));
                case "GenCloseFile":
                    return openFiles.remove(args.getChild("FileHandle").getNumber().longValue()) == null
                            ? FileStore.BAD_HANDLE : 0;
                case "CreateDirectory":
                    return files.createDirectory(args.getChild("Path").getString(),
                            args.getChild("DirName").getString());
                case "DPForceRunlevelChange":
                    return 0;
                default:
                    throw new DAException("method " + method + " is described but the stand-in does not run it");
            }
        }

        private long openFile(String path, String mode, IDANode result) throws DAException {
            boolean write = mode.trim().equals("w");
            if (!write && !mode.trim().equals("r")) {
                return FileStore.GENERAL_ERROR;
            }
            byte[] content = write ? null : files.read(path);
            if (!write && content == null) {
                return FileStore.NOT_FOUND;
            }
            int state = write ? files.truncate(path) : 0;
            if (state != 0) {
                return state;
            }
            long handle = handles.incrementAndGet();
            openFiles.put(handle, new OpenFile(path, write, content));
            result.getChild("FileHandle").setNumber(handle);
            return 0;
        }

        private long readFile(long handle, long sequence, IDANode data) throws DAException {
            OpenFile f = openFiles.get(handle);
            long state = f == null ? FileStore.BAD_HANDLE : f.write ? FileStore.PERMISSION_DENIED
                    : sequence != f.nextSequence ? FileStore.BAD_MESSAGE : 0;
            if (state != 0) {
                return state;
            }
            int n = Math.min(Math.min(CHUNK, data.getArrayAttributes().getMaxLength()), f.content.length - f.position);
            data.setArrayLength(n);
            new ArrayHelper().setArrayValue(f.content, data, f.position, n);
            f.position += n;
            f.nextSequence++;
            return n;
        }

        private long writeFile(long handle, long sequence, IDANode data) throws DAException {
            OpenFile f = openFiles.get(handle);
            long state = f == null ? FileStore.BAD_HANDLE : !f.write ? FileStore.PERMISSION_DENIED
                    : sequence != f.nextSequence ? FileStore.BAD_MESSAGE : 0;
            if (state != 0) {
                return state;
            }
            byte[] bytes = new byte[data.getChildren().size()];
            new ArrayHelper().getArrayValue(data, bytes, 0, bytes.length);
            files.append(f.path, bytes);
            f.nextSequence++;
            return 0;
        }
    }

    /** A file opened by one client: "r" reads a snapshot taken at opening, "w" appends to the store. */
    private static final class OpenFile {
        final String path;
        final boolean write;
        final byte[] content;
        int position;
        long nextSequence;

        OpenFile(String path, boolean write, byte[] content) {
            this.path = path;
            this.write = write;
            this.content = content;
        }
    }
}

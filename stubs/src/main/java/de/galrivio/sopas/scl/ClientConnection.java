// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.internal.Description;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.serializer.nodes.NodeCodec;
import de.galrivio.sopas.utils.HubAddress;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Internal: a TCP connection to a device speaking the line telegrams of NodeCodec. Requests from any
 * thread are serialized (one request/answer pair at a time); a reader thread per socket matches answers
 * to the waiting request and hands pushed values to the device model, whose listeners run on one
 * listener thread of this connection.
 */
final class ClientConnection implements IConnection {

    private static final int ANSWER_TIMEOUT_MS = 5000;
    private static final System.Logger LOG = System.getLogger(ClientConnection.class.getName());

    private final DescriptionProvider provider;
    private final Settings settings;
    private final Object requestLock = new Object();
    private final ExecutorService listenerThread = Executors.newSingleThreadExecutor(daemon("listener"));
    private final ScheduledExecutorService pollThread = Executors.newSingleThreadScheduledExecutor(daemon("poll"));
    private final AtomicReference<Link> link = new AtomicReference<>();
    private volatile DAUserLevel userLevel = DAUserLevel.RUN;
    private volatile RemoteDevice device;
    private volatile Pending pending;
    private int nextId;

    /** The request waiting for its answer. */
    private record Pending(Link link, String id, CompletableFuture<List<String>> answer) {
    }

    ClientConnection(DescriptionProvider provider, Settings settings) {
        this.provider = provider;
        this.settings = settings;
    }

    @Override
    public synchronized void connect() throws IOException {
        if (link.get() != null) {
            return;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(settings.address, settings.port), settings.connectTimeout);
            socket.setTcpNoDelay(true);
        } catch (IOException e) {
            socket.close();
            throw new IOException("cannot connect to " + settings.address.getHostAddress() + ":" + settings.port
                    + ": " + e.getMessage(), e);
        }
        Link l = new Link(socket);
        userLevel = DAUserLevel.RUN;
        link.set(l);
        Thread reader = new Thread(l, "scl-reader-" + settings.port);
        reader.setDaemon(true);
        reader.start();
        RemoteDevice d = device;
        if (d != null) {
            d.resubscribe();
        }
    }

    @Override
    public void disconnect() throws IOException {
        Link l = link.get();
        if (l != null) {
            l.close("disconnected");
        }
    }

    @Override
    public State getState() {
        return link.get() != null ? State.ONLINE : State.OFFLINE;
    }

    @Override
    public synchronized IDADevice getRootDevice() throws IOException {
        if (device == null) {
            connect();
            DeviceIdent ident = identify();
            IDeviceDescription d = provider.getDescription(() -> ident, this::readSDD);
            if (!(d instanceof Description)) {
                throw new IOException("not a description of this library: " + d);
            }
            device = new RemoteDevice(this, (Description) d);
        }
        return device;
    }

    @Override
    public DeviceIdent checkConnection(HubAddress address) throws IOException {
        return identify();
    }

    @Override
    public String toString() {
        return "connection to " + settings + " (" + getState() + ")";
    }

    private DeviceIdent identify() throws IOException {
        List<String> v = ask("IDENT");
        try {
            return new DeviceIdent(NodeCodec.untext(v.get(0)), NodeCodec.untext(v.get(1)));
        } catch (DAException | IndexOutOfBoundsException e) {
            throw new IOException("bad identity answer " + v, e);
        }
    }

    private void readSDD(OutputStream out) throws IOException {
        List<String> v = ask("SDD");
        try {
            out.write(Base64.getDecoder().decode(NodeCodec.untext(v.get(0))));
        } catch (DAException | IllegalArgumentException | IndexOutOfBoundsException e) {
            throw new IOException("bad description upload", e);
        }
        out.flush();
    }

    /** A request whose refusal is an IOException too. */
    private List<String> ask(String command) throws IOException {
        try {
            return request(command);
        } catch (DAException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Sends a request and waits for its answer.
     *
     * @return the values after OK
     * @throws IOException when not online, the connection drops or no answer comes
     * @throws DAException when the device refuses (ERR)
     */
    List<String> request(String command) throws IOException, DAException {
        synchronized (requestLock) {
            Link l = link.get();
            if (l == null) {
                throw new IOException("not online");
            }
            Pending p = new Pending(l, Integer.toString(++nextId), new CompletableFuture<>());
            pending = p;
            try {
                if (l.closed) {
                    throw new IOException("connection lost");
                }
                l.send(p.id + " " + command);
                List<String> answer = p.answer.get(ANSWER_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                if (answer.size() >= 2 && answer.get(1).equals("OK")) {
                    return answer.subList(2, answer.size());
                }
                throw new DAException(answer.size() > 2 ? NodeCodec.untext(answer.get(2)) : "refused: " + answer);
            } catch (ExecutionException e) {
                throw new IOException(e.getCause().getMessage(), e.getCause());
            } catch (TimeoutException e) {
                throw new IOException("no answer within " + ANSWER_TIMEOUT_MS + " ms to " + command);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("interrupted while waiting for " + command);
            } finally {
                pending = null;
            }
        }
    }

    DAUserLevel userLevel() {
        return userLevel;
    }

    void setUserLevel(DAUserLevel level) {
        userLevel = level;
    }

    ScheduledExecutorService poller() {
        return pollThread;
    }

    /** Runs a listener call on the listener thread; a failing listener does not stop the others. */
    void dispatch(Runnable listenerCall) {
        listenerThread.execute(() -> {
            try {
                listenerCall.run();
            } catch (RuntimeException e) {
                LOG.log(System.Logger.Level.WARNING, "listener failed", e);
            }
        });
    }

    private static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, "scl-" + name);
            t.setDaemon(true);
            return t;
        };
    }

    /** One TCP session; each connect makes a new one. */
    private final class Link implements Runnable {
        private final Socket socket;
        private final Writer out;
        private volatile boolean closed;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }

        void send(String line) throws IOException {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                close("connection lost: " + e.getMessage());
                throw e;
            }
        }

        @Override
        public void run() {
            String why = "connection closed by the device";
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    List<String> t = NodeCodec.split(line);
                    RemoteDevice d = device;
                    Pending p = pending;
                    if (t.isEmpty()) {
                        continue;
                    } else if (t.get(0).equals("*")) {
                        if (d != null) {
                            d.pushed(t);
                        }
                    } else if (p != null && p.link == this && p.id.equals(t.get(0))) {
                        p.answer.complete(t);
                    }
                }
            } catch (IOException e) {
                why = "connection lost: " + e.getMessage();
            }
            close(why);
        }

        /** Closes the socket, goes offline and fails a waiting request. */
        void close(String why) {
            closed = true;
            try {
                socket.close();
            } catch (IOException e) {
                LOG.log(System.Logger.Level.DEBUG, "closing socket", e);
            }
            link.compareAndSet(this, null);
            Pending p = pending;
            if (p != null && p.link == this) {
                p.answer.completeExceptionally(new IOException(why));
            }
        }
    }
}

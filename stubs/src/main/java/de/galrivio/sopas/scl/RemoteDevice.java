// Stand-in: replacement of the SOPAS SCL client library, written for NativeAccess ColaX; not the maker's code.
package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.internal.Description;
import de.galrivio.sopas.scl.internal.Description.EventDef;
import de.galrivio.sopas.scl.internal.Description.MethodDef;
import de.galrivio.sopas.scl.internal.Description.VariableDef;
import de.galrivio.sopas.serializer.nodes.NodeCodec;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Internal: the device model of a connection, built from its description; every access goes to the device. */
final class RemoteDevice implements IDADevice {

    private static final System.Logger LOG = System.getLogger(RemoteDevice.class.getName());

    private final ClientConnection conn;
    private final Description description;
    private final Map<String, Variable> variables = new HashMap<>();
    private final Map<String, Method> methods = new HashMap<>();
    private final Map<String, Event> events = new HashMap<>();

    RemoteDevice(ClientConnection conn, Description description) {
        this.conn = conn;
        this.description = description;
        description.variables().forEach(v -> variables.put(v.name(), new Variable(v)));
        description.methods().forEach(m -> methods.put(m.name(), new Method(m)));
        description.events().forEach(e -> events.put(e.name(), new Event(e)));
    }

    @Override
    public IDAVariable getVariable(String name) {
        return variables.get(name);
    }

    @Override
    public IDAMethod getMethod(String name) {
        return methods.get(name);
    }

    @Override
    public IDAEvent getEvent(String name) {
        return events.get(name);
    }

    @Override
    public DAUserLevel getUserLevel() {
        return conn.userLevel();
    }

    @Override
    public boolean login(DAUserLevel level, String password) throws DAException {
        List<String> v = call(NodeCodec.join("LOGIN", Integer.toString(level.intValue()),
                NodeCodec.text(password == null ? "" : password)));
        boolean accepted = !v.isEmpty() && v.get(0).equals("1");
        if (accepted) {
            conn.setUserLevel(level);
        }
        return accepted;
    }

    @Override
    public void logout() throws DAException {
        call("LOGOUT");
        conn.setUserLevel(DAUserLevel.RUN);
    }

    @Override
    public String toString() {
        return "device " + description.getName() + " " + description.getVersion();
    }

    private List<String> call(String command) throws DAException {
        try {
            return conn.request(command);
        } catch (IOException e) {
            throw new DAException(description.getName() + " is not reachable: " + e.getMessage(), e);
        }
    }

    /** Sends the subscriptions held by listeners again; called by connect(). */
    void resubscribe() {
        variables.values().stream().filter(v -> v.subscribed).forEach(v -> trySend("SUBVAR " + v.def.name()));
        events.values().stream().filter(e -> !e.listeners.isEmpty()).forEach(e -> trySend("SUBEVT " + e.def.name()));
    }

    /** (Un)subscribes now when online; a subscription is sent again by the next connect(). */
    private void trySend(String command) {
        if (conn.getState() == IConnection.State.ONLINE) {
            try {
                conn.request(command);
            } catch (IOException | DAException e) {
                LOG.log(System.Logger.Level.WARNING, command + " failed: " + e.getMessage());
            }
        }
    }

    /** A pushed telegram: {@code * VAR name value} or {@code * EVT name value}; called by the reader thread. */
    void pushed(List<String> t) {
        try {
            Variable v = t.size() > 2 && t.get(1).equals("VAR") ? variables.get(t.get(2)) : null;
            Event e = t.size() > 2 && t.get(1).equals("EVT") ? events.get(t.get(2)) : null;
            if (v != null) {
                IDANode value = v.createValue();
                NodeCodec.decode(t, 3, value);
                v.listeners.forEach(l -> conn.dispatch(() -> l.valueChanged(v, value)));
            } else if (e != null) {
                IDANode value = e.def.type().newNode(e.def.name());
                NodeCodec.decode(t, 3, value);
                e.listeners.forEach(l -> conn.dispatch(() -> l.eventReceived(e, value)));
            }
        } catch (DAException ex) {
            LOG.log(System.Logger.Level.WARNING, "bad push " + t + ": " + ex.getMessage());
        }
    }

    private final class Variable implements IDAVariable {
        final VariableDef def;
        final List<DAVariableListener> listeners = new CopyOnWriteArrayList<>();
        volatile boolean subscribed;
        private ScheduledFuture<?> poll;

        Variable(VariableDef def) {
            this.def = def;
        }

        @Override
        public String getName() {
            return def.name();
        }

        @Override
        public IDANode read() throws DAException {
            List<String> v = call("READ " + def.name());
            IDANode value = createValue();
            NodeCodec.decode(v, 0, value);
            return value;
        }

        @Override
        public void write(IDANode value) throws DAException {
            call(NodeCodec.join("WRITE", def.name(), NodeCodec.encode(def.type(), value)));
        }

        @Override
        public IDANode createValue() {
            return def.type().newNode(def.name());
        }

        @Override
        public boolean isWritable() {
            return def.writeLevel() != null && def.writeLevel().intValue() <= conn.userLevel().intValue();
        }

        @Override
        public DAUserLevel getUserLevel() {
            return def.writeLevel() != null ? def.writeLevel() : def.readLevel();
        }

        @Override
        public DAUserLevel getVisibilityUserLevel() {
            return def.readLevel();
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public boolean isEventProvided() {
            return def.eventProvided();
        }

        @Override
        public boolean isConsistent() {
            return true;
        }

        @Override
        public boolean isModified() {
            return false;
        }

        @Override
        public boolean isReplayActive() {
            return false;
        }

        @Override
        public boolean isSynchron() {
            return true;
        }

        @Override
        public synchronized void addRefreshInstruction(DARefreshInstruction instruction)
                throws DAInvalidTypeException {
            int cycle = instruction.getCycleTime();
            if (cycle == 0) {
                if (!def.eventProvided()) {
                    throw new DAInvalidTypeException(def.name() + " is not event-provided");
                }
                if (!subscribed) {
                    subscribed = true;
                    trySend("SUBVAR " + def.name());
                }
            } else {
                if (poll != null) {
                    poll.cancel(false);
                }
                poll = conn.poller().scheduleAtFixedRate(this::poll, cycle, cycle, TimeUnit.MILLISECONDS);
            }
        }

        /** One cyclic read; skipped while offline. */
        private void poll() {
            if (conn.getState() != IConnection.State.ONLINE) {
                return;
            }
            try {
                IDANode value = read();
                listeners.forEach(l -> conn.dispatch(() -> l.valueChanged(this, value)));
            } catch (DAException | RuntimeException e) {
                LOG.log(System.Logger.Level.DEBUG, "poll of " + def.name() + " failed: " + e.getMessage());
            }
        }

        @Override
        public void addVariableListener(DAVariableListener listener) {
            listeners.add(listener);
        }

        /** The last listener going stops polling and unsubscribes. */
        @Override
        public synchronized void removeVariableListener(DAVariableListener listener) {
            if (listeners.remove(listener) && listeners.isEmpty()) {
                if (poll != null) {
                    poll.cancel(false);
                    poll = null;
                }
                if (subscribed) {
                    subscribed = false;
                    trySend("UNSUBVAR " + def.name());
                }
            }
        }

        @Override
        public String toString() {
            return "variable " + def.name() + " of " + description.getName();
        }
    }

    private final class Method implements IDAMethod {
        final MethodDef def;

        Method(MethodDef def) {
            this.def = def;
        }

        @Override
        public IDANode createArgs() {
            return def.args().newNode(def.name());
        }

        @Override
        public IDANode invoke(IDANode args) throws DAException {
            List<String> v = call(NodeCodec.join("CALL", def.name(),
                    NodeCodec.encode(def.args(), args == null ? createArgs() : args)));
            IDANode result = def.result().newNode(def.name());
            NodeCodec.decode(v, 0, result);
            return result;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public DAUserLevel getUserLevel() {
            return def.level();
        }

        @Override
        public String toString() {
            return "method " + def.name() + " of " + description.getName();
        }
    }

    private final class Event implements IDAEvent {
        final EventDef def;
        final List<DAEventListener> listeners = new CopyOnWriteArrayList<>();

        Event(EventDef def) {
            this.def = def;
        }

        @Override
        public synchronized void addEventListener(DAEventListener listener) {
            listeners.add(listener);
            if (listeners.size() == 1) {
                trySend("SUBEVT " + def.name());
            }
        }

        @Override
        public synchronized void removeEventListener(DAEventListener listener) {
            if (listeners.remove(listener) && listeners.isEmpty()) {
                trySend("UNSUBEVT " + def.name());
            }
        }

        @Override
        public String toString() {
            return "event " + def.name() + " of " + description.getName();
        }
    }
}

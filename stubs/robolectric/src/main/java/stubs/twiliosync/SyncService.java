/*
 * Part of the stand-in for the native layer of the Twilio Sync SDK (no native library runs on the JVM): the
 * in-process Sync service the shadowed clients talk to. It keeps the documents (sid, unique name, data, ttl,
 * time of the last change) and the documents' open handles with their observers, and tells every observer
 * of a document about each change, on the main thread. The server's side of a call is joined by the host:
 * it creates a call's document through createDocument and hears every write to a document through
 * onChange, as a server hears its Sync service's changes, and plays the caller's app through writeDocument.
 */
package stubs.twiliosync;

import android.os.Handler;
import android.os.Looper;

import com.twilio.sync.EventContext;
import com.twilio.sync.SyncDocumentObserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

public final class SyncService {
    static final int ERROR_NOT_FOUND = 54100;
    static final int ERROR_ALREADY_EXISTS = 54301;

    private static final Map<String, Document> documents = new LinkedHashMap<>();
    private static volatile BiConsumer<String, JSONObject> changeHook = (name, data) -> { };

    private SyncService() {
    }

    /** One shared document. */
    static final class Document {
        final String sid = "ET" + UUID.randomUUID().toString().replace("-", "");
        final String uniqueName;
        JSONObject data;
        Date dateUpdated = new Date();
        int ttl;
        final List<Handle> handles = new ArrayList<>();

        Document(String uniqueName, JSONObject data) {
            this.uniqueName = uniqueName;
            this.data = data;
        }
    }

    /** A document opened by a client, with the observer given to openDocument. */
    static final class Handle {
        final Document document;
        final Object client;
        final SyncDocumentObserver observer;

        Handle(Document document, Object client, SyncDocumentObserver observer) {
            this.document = document;
            this.client = client;
            this.observer = observer;
        }
    }

    /** The server creates a document; returns its sid. */
    public static synchronized String createDocument(String uniqueName, JSONObject data) {
        return create(uniqueName, data).sid;
    }

    /** Another client (the caller's app, played by the host) writes a document's data. */
    public static synchronized void writeDocument(String sidOrUniqueName, JSONObject data) {
        Document d = find(sidOrUniqueName);
        if (d != null) {
            write(d, data, null);
        }
    }

    /** The host hears each write to a document (its unique name and new data), on the main thread. */
    public static void onChange(BiConsumer<String, JSONObject> hook) {
        changeHook = hook;
    }

    static synchronized Document create(String uniqueName, JSONObject data) {
        Document d = new Document(uniqueName, data == null ? new JSONObject() : copy(data));
        documents.put(d.sid, d);
        return d;
    }

    static synchronized Document find(String sidOrUniqueName) {
        if (sidOrUniqueName == null) {
            return null;
        }
        Document d = documents.get(sidOrUniqueName);
        if (d != null) {
            return d;
        }
        for (Document each : documents.values()) {
            if (sidOrUniqueName.equals(each.uniqueName)) {
                return each;
            }
        }
        return null;
    }

    /** Stores the data and tells every observer: new data first, then the previous data. */
    static synchronized void write(Document d, JSONObject data, Object writer) {
        JSONObject previous = d.data;
        d.data = copy(data);
        d.dateUpdated = new Date();
        for (Handle h : new ArrayList<>(d.handles)) {
            EventContext context = new EventContext(h.client == writer);
            JSONObject current = copy(d.data);
            JSONObject before = copy(previous);
            post(() -> h.observer.onUpdated(context, current, before));
        }
        JSONObject written = copy(d.data);
        post(() -> changeHook.accept(d.uniqueName, written));
    }

    static synchronized void remove(Document d, Object writer) {
        documents.remove(d.sid);
        for (Handle h : new ArrayList<>(d.handles)) {
            EventContext context = new EventContext(h.client == writer);
            JSONObject before = copy(d.data);
            post(() -> h.observer.onRemoved(context, before));
        }
        d.handles.clear();
    }

    static synchronized void close(Handle h) {
        h.document.handles.remove(h);
    }

    static synchronized void closeAll(Object client) {
        for (Document d : documents.values()) {
            d.handles.removeIf(h -> h.client == client);
        }
    }

    static synchronized void reset() {
        documents.clear();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

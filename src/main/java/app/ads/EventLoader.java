/*
 * Serves two unrelated callbacks through one object whose dao and filter fields are cast
 * differently per entry point. As an EventStore database function, apply loads a batch of
 * persisted events for a transport context, tops it up from the same backend's other priorities,
 * then attaches each event's rows from the event_metadata table. As a critical section, execute
 * reports per-key dropped-event counts to the uploader's metrics store.
 */
package app.ads;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.constraintlayout.core.state.a_2;

import metrics.LogEventDropped;

import persistence.EventStore;
import persistence.PersistedEvent;
import persistence.StoreConfig;
import persistence.StoredEvent;

import priority.Priority;

import sync.Synchronizer;

import transport.Event;
import transport.TransportContext;
import transport.TransportContextImpl;

import upload.Uploader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public final class EventLoader implements Synchronizer.CriticalSection, EventStore.DatabaseFunction {
    /**
     * An EventStore in apply and an Uploader in execute; a mismatch fails with ClassCastException.
     */
    public final Object dao;
    /**
     * A TransportContext in apply and a map of key to dropped count in execute.
     */
    public final Object filter;
    public EventLoader(Object dao, Object filter) {
        this.dao = dao;
        this.filter = filter;
    }
    @Override
    public final Object apply(Object object) {
        EventStore loader = (EventStore) this.dao;
        TransportContext priority = (TransportContext) this.filter;
        SQLiteDatabase db = (SQLiteDatabase) object;
        StoreConfig config = loader.config;
        ArrayList<PersistedEvent> events = loader.loadEvents(db, priority, config.getLoadBatchSize());
        Priority[] priorities = Priority.values();
        // E.g. batch size 50 with 30 loaded first: the next priority in enum order may add up to
        // 20, and once the batch is full the loop breaks and later priorities are never queried.
        for (Priority p : priorities) {
            if (p != priority.getPriority()) {
                int limit = config.getLoadBatchSize() - events.size();
                if (limit > 0) {
                    TransportContextImpl.Builder backendFilter = TransportContext.builder();
                    backendFilter.setBackendName(priority.getBackendName());
                    backendFilter.setPriority(p);
                    // Extras are copied so the top-up reads only events with the same backend and
                    // extras.
                    backendFilter.extras = priority.getExtras();
                    TransportContext lowerPriorityFilter = backendFilter.build();
                    events.addAll(loader.loadEvents(db, lowerPriorityFilter, limit));
                } else {
                    break;
                }
            }
        }
        Map<Long, Set<EventStore.Metadata>> eventMap = new HashMap();
        StringBuilder eventIds = new StringBuilder();
        // Builds the selection over the loaded ids, e.g. event_id IN (4,7,9).
        eventIds.append("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            eventIds.append(((PersistedEvent) events.get(i)).getId());
            if (i < (events.size() - 1)) {
                eventIds.append(',');
            }
        }
        eventIds.append(')');
        Cursor cursor =
            db.query(
                "event_metadata", new String[]{"event_id", "name", "value"}, eventIds.toString(), null, null,
                null, null);
        // Afterwards eventMap is read as event id to its metadata entries.
        EventStore.readCursor(cursor, new a_2(eventMap, 5));
        // Events with metadata are replaced in place through the iterator, keeping the loaded
        // order; events without any keep their original object.
        ListIterator<PersistedEvent> iterator = events.listIterator();
        while (iterator.hasNext()) {
            PersistedEvent original = iterator.next();
            if (eventMap.containsKey(original.getId())) {
                Event.Builder jobBuilder = original.getEvent().toBuilder();
                for (EventStore.Metadata entry : eventMap.get(original.getId())) {
                    jobBuilder.addMetadata(entry.name, entry.value);
                }
                Event job = jobBuilder.build();
                iterator.set(new StoredEvent(original.getId(), original.getTransportContext(), job));
            }
        }
        return events;
    }
    @Override
    public final Object execute() {
        Uploader aggregator = (Uploader) this.dao;
        Map<String, Integer> filter = (Map<String, Integer>) this.filter;
        // An empty map records nothing; this method always returns null.
        for (Map.Entry<String, Integer> entry : filter.entrySet()) {
            aggregator.metricsStore.recordDropped(
                entry.getValue().intValue(), LogEventDropped.Reason.INVALID_PAYLOD, entry.getKey());
        }
        return null;
    }
}

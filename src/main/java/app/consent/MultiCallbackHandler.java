package app.consent;

import a2.h_2;
import a2.n_2;
import a2.s_2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.applovin.impl.b0_2;
import com.applovin.impl.c0_2;
import com.applovin.impl.cc;
import com.applovin.impl.d9;
import com.applovin.impl.hb;
import com.applovin.impl.ic;
import com.applovin.impl.o5_2;
import com.applovin.impl.pd;
import com.applovin.impl.qo;
import com.applovin.impl.r_2;
import com.applovin.impl.s0_2;
import com.applovin.impl.sdk.k_2;
import com.applovin.impl.uo;
import com.applovin.impl.yb;
import com.applovin.impl.z_2;
import com.applovin.impl.zb;
import com.applovin.mediation.MaxDebuggerWaterfallKeywordsActivity;
import com.galnero.diff.MainActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import h2.m_2;

import i4.i_2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.diff.util.AdGateCallback;

/**
 * One class serves many callback interfaces. Each callback casts the three stored arguments to the
 * types its caller passed, so a mismatched constructor call fails with a ClassCastException only
 * when the callback fires.
 */
public final class MultiCallbackHandler implements ConsentInformation.OnConsentInfoUpdateSuccessListener, ConsentInformation.OnConsentInfoUpdateFailureListener, r_2.b_2, zb.a_2, cc.a_2, m_2.a_2, Continuation {
    public final int mode;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    /**
     * Always sets mode 1. The activity goes into secondArg and the callback into thirdArg, which
     * is the layout that onConsentInfoUpdateFailure reads.
     */
    public MultiCallbackHandler(ConsentManager manager, MainActivity activity, AdGateCallback callback) {
        this.mode = 1;
        this.firstArg = manager;
        this.secondArg = activity;
        this.thirdArg = callback;
    }

    /**
     * The second argument goes into thirdArg and the third into secondArg. Every reader depends on
     * this swapped order, so keep it when adding modes.
     */
    public MultiCallbackHandler(Object obj, Object obj2, Object obj3, int i2) {
        this.mode = i2;
        this.firstArg = obj;
        this.thirdArg = obj2;
        this.secondArg = obj3;
    }

    @Override
    public final void a(Activity activity) {
        b0_2.b((z_2) this.firstArg, (hb) this.thirdArg, (k_2) this.secondArg, (MaxDebuggerWaterfallKeywordsActivity) activity);
    }

    @Override
    public final void a(hb hbVar, yb ybVar) {
        c0_2.a((c0_2) this.firstArg, (List) this.thirdArg, (k_2) this.secondArg, hbVar, ybVar);
    }

    @Override
    public final void a(Object obj) {
        int i2 = this.mode;
        Object obj2 = this.secondArg;
        Object obj3 = this.thirdArg;
        Object obj4 = this.firstArg;
        // Mode 4 forwards to S, mode 5 to g, and every other mode to d.
        switch (i2) {
            case 4:
                com.applovin.impl.r0_2.S((s0_2.a_2) obj4, (qo) obj3, (uo) obj2, (s0_2) obj);
                return;
            case 5:
                com.applovin.impl.r0_2.g((s0_2.a_2) obj4, (d9) obj3, (o5_2) obj2, (s0_2) obj);
                return;
            default:
                com.applovin.impl.r0_2.d((s0_2.a_2) obj4, (ic) obj3, (pd) obj2, (s0_2) obj);
                return;
        }
    }

    @Override
    public final Object apply(Object obj) {
        Integer num = 0;
        int i2 = this.mode;
        Object obj2 = this.secondArg;
        Object obj3 = this.thirdArg;
        Object obj4 = this.firstArg;
        int i3 = 1;
        // Mode 7 stores an event, mode 8 runs a cleanup pass, and every other mode reads events
        // from a cursor into a list.
        switch (i2) {
            case 7:
                m_2 eventStore = (m_2) obj4;
                n_2 eventInternal = (n_2) obj3;
                s_2 transportContext = (s_2) obj2;
                SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
                x1.b_2 encoding = m_2.g;
                // The value compared is l() multiplied by the database page size, not a count of
                // pages.
                long pageCount = eventStore.l() * eventStore.k().compileStatement("PRAGMA page_size").simpleQueryForLong();
                h2.e_2 eventStoreConfig = eventStore.d;
                // At or above the configured limit, one CACHE_FULL drop is recorded for this
                // transport and -1 is returned, so no row is written.
                if (pageCount >= eventStoreConfig.e()) {
                    eventStore.a(1L, d2.c_2.a_2.CACHE_FULL, eventInternal.g());
                    return -1L;
                }
                // Reuses an existing context row. Otherwise a new one is inserted with
                // next_request_ms 0 and extras as Base64 (flag 0 is DEFAULT), but only when extras
                // are present.
                Long findContextId = m_2.m(sQLiteDatabase, transportContext);
                long longValue;
                if (findContextId != null) {
                    longValue = findContextId.longValue();
                } else {
                    ContentValues contextValues = new ContentValues();
                    contextValues.put("backend_name", transportContext.b());
                    contextValues.put("priority", Integer.valueOf(k2.a_2.a(transportContext.d())));
                    contextValues.put("next_request_ms", num);
                    if (transportContext.c() != null) {
                        contextValues.put("extras", Base64.encodeToString(transportContext.c(), 0));
                    }
                    longValue = sQLiteDatabase.insert("transport_contexts", null, contextValues);
                }
                int maxBlobSize = eventStoreConfig.d();
                byte[] bytes = eventInternal.d().b;
                // A payload up to maxBlobSize is stored inline. A larger one leaves an empty blob
                // in events and is split into event_payloads rows.
                boolean z = bytes.length <= maxBlobSize;
                ContentValues contentValues = new ContentValues();
                contentValues.put("context_id", Long.valueOf(longValue));
                contentValues.put("transport_name", eventInternal.g());
                contentValues.put("timestamp_ms", Long.valueOf(eventInternal.e()));
                contentValues.put("uptime_ms", Long.valueOf(eventInternal.h()));
                contentValues.put("payload_encoding", eventInternal.d().a.a);
                contentValues.put("code", eventInternal.c());
                contentValues.put("num_attempts", num);
                contentValues.put("inline", Boolean.valueOf(z));
                contentValues.put("payload", z ? bytes : new byte[0]);
                long insert = sQLiteDatabase.insert("events", null, contentValues);
                if (!z) {
                    // The division is in double, so a partial last chunk still counts. For
                    // example, 2500 bytes at 1000 per chunk gives 3 rows covering [0,1000),
                    // [1000,2000) and [2000,2500).
                    int ceil = (int) Math.ceil((double) bytes.length / maxBlobSize);
                    while (i3 <= ceil) {
                        byte[] copyOfRange = Arrays.copyOfRange(bytes, (i3 - 1) * maxBlobSize, Math.min(i3 * maxBlobSize, bytes.length));
                        ContentValues contentValues2 = new ContentValues();
                        contentValues2.put("event_id", Long.valueOf(insert));
                        // sequence_num starts at 1, and readers reassemble the chunks in this
                        // order.
                        contentValues2.put("sequence_num", Integer.valueOf(i3));
                        contentValues2.put("bytes", copyOfRange);
                        sQLiteDatabase.insert("event_payloads", null, contentValues2);
                        i3++;
                    }
                }
                // Each metadata entry becomes its own row linked by event_id. An empty map writes
                // none.
                for (Map.Entry entry : Collections.unmodifiableMap(eventInternal.b()).entrySet()) {
                    ContentValues contentValues3 = new ContentValues();
                    contentValues3.put("event_id", Long.valueOf(insert));
                    contentValues3.put("name", (String) entry.getKey());
                    contentValues3.put("value", (String) entry.getValue());
                    sQLiteDatabase.insert("event_metadata", null, contentValues3);
                }
                return Long.valueOf(insert);
            case 8:
                m_2 eventStore2 = (m_2) obj4;
                String str = (String) obj3;
                String str2 = (String) obj2;
                SQLiteDatabase sQLiteDatabase2 = (SQLiteDatabase) obj;
                x1.b_2 encoding2 = m_2.g;
                // Runs the given statement, then hands the rows of the second query to s, and
                // finally deletes events with 16 or more attempts.
                sQLiteDatabase2.compileStatement(str).execute();
                m_2.s(sQLiteDatabase2.rawQuery(str2, null), new androidx.constraintlayout.core.state.a_2(eventStore2, 6));
                sQLiteDatabase2.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                return null;
            default:
                m_2 eventStore3 = (m_2) obj4;
                List list = (List) obj3;
                s_2 transportContext2 = (s_2) obj2;
                Cursor cursor = (Cursor) obj;
                x1.b_2 encoding3 = m_2.g;
                // Column 7 is the inline flag. Column 4 holds the encoding, and null falls back to
                // m_2.g. Non-inline payloads are rebuilt from event_payloads ordered by
                // sequence_num.
                while (cursor.moveToNext()) {
                    long j6 = cursor.getLong(0);
                    boolean z2 = cursor.getInt(7) != 0;
                    h_2.a_2 builder = new h_2.a_2();
                    builder.f = new HashMap<>();
                    builder.d(cursor.getString(1));
                    builder.d = cursor.getLong(2);
                    builder.e = cursor.getLong(3);
                    if (z2) {
                        String string = cursor.getString(4);
                        builder.c(new a2.m_2(string == null ? m_2.g : new x1.b_2(string), cursor.getBlob(5)));
                    } else {
                        String string2 = cursor.getString(4);
                        builder.c(new a2.m_2(string2 == null ? m_2.g : new x1.b_2(string2), (byte[]) m_2.s(eventStore3.k().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(j6)}, null, null, "sequence_num"), new androidx.constraintlayout.core.state.b_2(11))));
                    }
                    // Column 6 is nullable. The builder field is set only when it holds a value.
                    if (!cursor.isNull(6)) {
                        builder.b = cursor.getInt(6);
                    }
                    list.add(new h2.b_2(j6, transportContext2, builder.b()));
                }
                return null;
        }
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        // Both tasks must have succeeded before a connection is opened. The auth token task in
        // thirdArg is checked first, then the ID task in secondArg.
        com.google.firebase.remoteconfig.internal.d_2 httpClient = (com.google.firebase.remoteconfig.internal.d_2) this.firstArg;
        Task task2 = (Task) this.thirdArg;
        Task task3 = (Task) this.secondArg;
        int[] iArr = com.google.firebase.remoteconfig.internal.d_2.p;
        if (!task2.isSuccessful()) {
            return Tasks.forException(new o4.g_2("Firebase Installations failed to get installation auth token for config update listener connection.", task2.getException()));
        }
        if (!task3.isSuccessful()) {
            return Tasks.forException(new o4.g_2("Firebase Installations failed to get installation ID for config update listener connection.", task3.getException()));
        }
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) httpClient.c().openConnection();
            String token = ((i_2) task2.getResult()).a();
            httpClient.j(httpURLConnection, (String) task3.getResult(), token);
            return Tasks.forResult(httpURLConnection);
        } catch (IOException e2) {
            return Tasks.forException(new o4.g_2("Failed to open HTTP stream connection", e2));
        }
    }

    @Override // com.google.android.ump.ConsentInformation.OnConsentInfoUpdateSuccessListener
    public final void onConsentInfoUpdateSuccess() {
        ConsentManager consentManager = (ConsentManager) this.firstArg;
        Context context = (Context) this.thirdArg;
        Activity activity = (Activity) this.secondArg;
        // When ads are already allowed, the pending callbacks are told at once and no form is
        // loaded. Otherwise the form load handlers clear loading later.
        boolean canRequestAds = consentManager.canRequestAds();
        if (canRequestAds) {
            consentManager.notifyCallbacks(consentManager.canRequestAds(), false);
            consentManager.loading = false;
            return;
        }
        UserMessagingPlatform.loadConsentForm(context, new ConsentFormLoadSuccessHandler(consentManager, activity), new ConsentFormLoadFailureHandler(consentManager));
    }

    @Override // com.google.android.ump.ConsentInformation.OnConsentInfoUpdateFailureListener
    public final void onConsentInfoUpdateFailure(FormError formError) {
        ConsentManager consentManager = (ConsentManager) this.firstArg;
        Activity activity = (Activity) this.secondArg;
        AdLoadCallback adLoadCallback = (AdLoadCallback) this.thirdArg;
        // A form is shown only if one was loaded earlier. Passing loaded=true keeps
        // showConsentForm from returning early when ads are allowed.
        consentManager.loading = false;
        if (consentManager.consentForm != null) {
            consentManager.showConsentForm(activity, true, adLoadCallback);
        }
    }
}

/*
 * Checks which recorded call each numeric code leaves on a b instance when sent through f.b with
 * that instance as first argument, and that some codes leave none. send pairs that call with a
 * drain of the main looper, so queued work has run before any assert. The event test posts code 13
 * messages straight to a g. The last test places a crash record in the crash reporter's stored
 * field and checks what code 14 sends and that qf then gives null.
 */
package com.solvavo.apm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garvonia.ukonnect.UKONNECT;
import com.solvavo.vm.LuaNil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class gTest {

    private static void send(int what, Object[] obj) {
        f.b(what, obj);
        // Draining the main looper runs whatever was queued there, so the asserts see every call
        // in order.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachCodeReachesItsWorkerMethod() {
        b worker = new b();
        // The two arrays pair by index: sending codes[i] must add entry i naming names[i] and
        // holding the very args array sent, not a copy.
        int[] codes = { 0, 1, 2, 3, 4, 7, 8, 9, 12, 16 };
        String[] names = { "bq", "bi", "bk", "bl", "bj", "bn", "bo", "bp", "bm", "br" };
        for (int i = 0; i < codes.length; i++) {
            Object[] args = { worker, "arg" + i };
            send(codes[i], args);
            assertEquals(names[i], worker.calls.get(i)[0]);
            assertSame(args, worker.calls.get(i)[1]);
        }
        // These four codes add only two entries, {"qh"} and {"qi"} at indexes 10 and 11, so two of
        // them leave nothing and the total is 12.
        send(6, new Object[] { worker, "dropped" });
        send(11, new Object[] { worker });
        send(5, new Object[] { worker });
        send(10, new Object[] { worker });
        assertArrayEquals(new Object[] { "qh" }, worker.calls.get(10));
        assertArrayEquals(new Object[] { "qi" }, worker.calls.get(11));
        assertEquals(12, worker.calls.size());
    }

    @Test
    public void eventGoesToItsTargetAndOneWithoutIsDropped() {
        b worker = new b();
        KonyAPMEvent event = new KonyAPMEvent();
        event.target = worker;
        g handler = new g(new f());
        // The first event has no target and must add nothing; the second is recorded as "a"
        // together with the event itself.
        handler.obtainMessage(13, new KonyAPMEvent()).sendToTarget();
        handler.obtainMessage(13, event).sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals(1, worker.calls.size());
        assertArrayEquals(new Object[] { "a", event }, worker.calls.get(0));
    }

    @Test
    public void storedCrashIsSentWithOnlyItsSetFieldsThenClearedAndNoneSendsNothing() throws Exception {
        Robolectric.buildActivity(UKONNECT.class).setup();
        a first = new a();
        first.avq = 0;
        // An avv of -1 leaves errline out of the first record's keys, while the second's avv of 42
        // comes back as errline 42.
        first.avv = -1;
        first.stackTrace = "at x";
        first.sessionId = "s1";
        first.avx = 51.5;
        first.avz = 64.0;
        first.avC = "wifi";
        a second = new a();
        second.avs = "boom";
        second.avv = 42;
        second.avw = "report";
        second.avA = 12.5;
        second.avy = 3.0;
        second.avB = 80.0;
        // Each row lists exactly the JSON keys expected for the matching record; fields a record
        // leaves unset must not appear.
        String[][] keys = {
                { "errcode", "errstacktrace", "sessionid", "ramused", "diskmemtot", "networktype" },
                { "errmsg", "errline", "errcrashreport", "cpu", "diskmemfree", "chargelevel" } };
        a[] crashes = { first, second };
        for (int i = 0; i < 2; i++) {
            b worker = new b();
            crashes[i].avr = "app" + i;
            crashes[i].formId = "form" + i;
            KonyAPMCrashReporter.stored = crashes[i];
            send(14, new Object[] { worker });
            assertNull(KonyAPMCrashReporter.qf());
            assertEquals(1, worker.calls.size());
            assertEquals("bl", worker.calls.get(0)[0]);
            Object[] params = (Object[]) worker.calls.get(0)[1];
            // The first six parameters are the worker, "Crash", the record's avr and formId, then
            // two nils; the seventh is the JSON text.
            assertEquals(Arrays.asList(worker, "Crash", "app" + i, "form" + i, LuaNil.nil, LuaNil.nil),
                    Arrays.asList(params).subList(0, 6));
            JSONObject json = new JSONObject((String) params[6]);
            HashSet<String> names = new HashSet<String>();
            json.keys().forEachRemaining(names::add);
            assertEquals(new HashSet<String>(Arrays.asList(keys[i])), names);
            assertEquals(i == 0 ? "wifi" : "boom", json.get(i == 0 ? "networktype" : "errmsg"));
            assertEquals(i == 0 ? (Object) 51.5 : (Object) 42, json.get(i == 0 ? "ramused" : "errline"));
        }
        b worker = new b();
        // With no record stored, code 14 must add no entry at all.
        send(14, new Object[] { worker });
        assertTrue(worker.calls.isEmpty());
    }
}

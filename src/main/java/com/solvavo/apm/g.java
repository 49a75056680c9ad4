/*
 * Routes messages by their `what` code on the thread this handler is bound to. Most codes carry an
 * Object[] whose element 0 is cast to b and gets a method call, usually with the whole array. Code
 * 13 carries a KonyAPMEvent and is forwarded to the event's target. Code 14 turns the record from
 * KonyAPMCrashReporter.qf() into a "Crash" array with a JSON string of crash details and plugin
 * versions, then hands that array to f.b with 3 and then 15. Code 15 calls
 * KonyAPMCrashReporter.qg().
 */
package com.solvavo.apm;

import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONObject;

final class g extends Handler {

    /**
     * The argument is ignored; the implicit super() is Handler's no-argument constructor, which
     * binds to the calling thread's Looper and throws if that thread has none.
     */
    g(f dispatcher) {

    }

    @Override
    public final void handleMessage(Message msg) {
        // Codes with no case here, such as 5 or 10, are dropped without any effect.
        switch (msg.what) {
        case 0:
            // Each array case assumes msg.obj is an Object[] whose element 0 is a b; anything else
            // throws ClassCastException on the handler's thread.
            Object[] param0 = (Object[]) msg.obj;

            ((b) param0[0]).bq(param0);

            break;
        case 1:
            Object[] param1 = (Object[]) msg.obj;

            ((b) param1[0]).bi(param1);

            break;
        case 2:
            Object[] param2 = (Object[]) msg.obj;

            ((b) param2[0]).bk(param2);

            break;
        case 3:
            Object[] param3 = (Object[]) msg.obj;

            ((b) param3[0]).bl(param3);

            break;
        case 4:
            Object[] param4 = (Object[]) msg.obj;

            ((b) param4[0]).bj(param4);

            break;
        // qh takes no arguments, so the array only supplies the receiver; case 11 with qi works
        // the same way.
        case 6:
            Object[] param6 = (Object[]) msg.obj;

            ((b) param6[0]).qh();

            break;
        case 7:
            Object[] param7 = (Object[]) msg.obj;

            ((b) param7[0]).bn(param7);

            break;
        case 8:
            Object[] param8 = (Object[]) msg.obj;

            ((b) param8[0]).bo(param8);

            break;
        case 9:
            Object[] param9 = (Object[]) msg.obj;

            ((b) param9[0]).bp(param9);

            break;
        case 11:
            Object[] param11 = (Object[]) msg.obj;

            ((b) param11[0]).qi();

            break;
        case 12:
            Object[] param12 = (Object[]) msg.obj;

            ((b) param12[0]).bm(param12);

            break;
        case 13:
            // Here msg.obj is the event itself, not an array, and an event whose target is null is
            // dropped.
            KonyAPMEvent e = (KonyAPMEvent) msg.obj;

            if (e.target != null) {
                ((b) e.target).a(e);
            }
            break;
        case 14:
            // Only element 0 of the incoming array is used; the rest of the crash array is built
            // from the crash record.
            b worker = (b) ((Object[]) msg.obj)[0];

            a crashinfo = KonyAPMCrashReporter.qf();

            // With no crash record, neither f.b call is made.
            if (crashinfo != null) {
                // Array layout: 0 receiver, 1 the "Crash" tag, 2 avr, 3 formId, 4 and 5
                // LuaNil.nil, and 6 filled below with the JSON string or LuaNil.nil.
                Object[] params = new Object[] { worker, "Crash",
                        crashinfo.avr, crashinfo.formId, LuaNil.nil, LuaNil.nil, null };

                try {
                    JSONObject crashDataTable = new JSONObject();

                    // -1, -1.0 and null mark a missing value, and the matching key is left out;
                    // for example, avq == -1 gives a JSON with no "errcode".
                    if (crashinfo.avq != -1) {
                        crashDataTable.put("errcode",
                                crashinfo.avq);
                    }

                    if (crashinfo.avs != null) {
                        crashDataTable
                                .put("errmsg", crashinfo.avs);
                    }

                    if (crashinfo.avv != -1) {
                        crashDataTable
                                .put("errline", crashinfo.avv);
                    }

                    if (crashinfo.stackTrace != null) {
                        crashDataTable.put("errstacktrace",
                                crashinfo.stackTrace);
                    }

                    if (crashinfo.avw != null) {
                        crashDataTable.put("errcrashreport",
                                crashinfo.avw);
                    }

                    if (crashinfo.sessionId != null) {
                        crashDataTable.put("sessionid",
                                crashinfo.sessionId);
                    }

                    if (crashinfo.avA != -1.0) {
                        crashDataTable.put("cpu",
                                crashinfo.avA);
                    }

                    if (crashinfo.avx != -1.0) {
                        crashDataTable.put("ramused",
                                crashinfo.avx);
                    }

                    if (crashinfo.avy != -1.0) {
                        crashDataTable.put("diskmemfree",
                                crashinfo.avy);
                    }

                    if (crashinfo.avz != -1.0) {
                        crashDataTable.put("diskmemtot",
                                crashinfo.avz);
                    }

                    if (crashinfo.avB != -1.0) {
                        crashDataTable.put("chargelevel",
                                crashinfo.avB);
                    }
                    if (crashinfo.avC != null) {
                        crashDataTable.put("networktype",
                                crashinfo.avC);
                    }

                    // An IOException from the asset is swallowed, so only "pluginverplat" and
                    // "pluginveride" go missing and the other crash fields are still sent.
                    try {
                        InputStream input = KonyMain.getAppContext()
                                .getAssets()
                                .open("pluginversions.properties");

                        Properties properties = new Properties();

                        properties.load(input);

                        String targetBuildValue = properties
                                .getProperty("TargetBuild");

                        String platformVer = null;

                        // TargetBuild "mobile" in any case reads "Android", and "Tablet" reads
                        // "Tablet_Android" only if present; any other TargetBuild gives null. For
                        // example, TargetBuild=Tablet without Tablet_Android gives null.
                        if (targetBuildValue != null) {
                            if (targetBuildValue
                                    .equalsIgnoreCase("Mobile")) {
                                platformVer = properties
                                        .getProperty("Android");
                            } else if (targetBuildValue
                                    .equalsIgnoreCase("Tablet")) {
                                if (properties
                                        .containsKey("Tablet_Android")) {
                                    platformVer = properties
                                            .getProperty("Tablet_Android");
                                }
                            }
                        } else {
                            // With no TargetBuild, "Android" wins over "Tablet_Android".
                            if (properties
                                    .containsKey("Android")) {
                                platformVer = properties
                                        .getProperty("Android");
                            } else if (properties
                                    .containsKey("Tablet_Android")) {
                                platformVer = properties
                                        .getProperty("Tablet_Android");
                            }
                        }

                        // org.json removes the key when the value is null, so an unresolved
                        // version leaves "pluginverplat" out instead of writing null.
                        crashDataTable.put("pluginverplat",
                                platformVer);

                        // Every key except the three platform keys is copied; for example,
                        // TargetBuild=Mobile, Android=x, foo=y yields {"foo":"y"}.
                        Iterator<Object> pluginVerItr = properties.keySet()
                                .iterator();

                        JSONObject crashPluginVerList = new JSONObject();

                        while (pluginVerItr.hasNext()) {
                            Object key = pluginVerItr.next();

                            if (!key.equals("Android")
                                    && !key
                                            .equals("Tablet_Android")
                                    && !key
                                            .equals("TargetBuild")) {
                                String pluginKey = key.toString();

                                crashPluginVerList.put(pluginKey,
                                        properties.getProperty(pluginKey));
                            }
                        }

                        input.close();

                        // The nested object goes in as a string, so "pluginveride" is JSON text
                        // inside JSON.
                        crashDataTable.put("pluginveride",
                                crashPluginVerList.toString());
                    } catch (IOException e1) {
                    }

                    params[6] = crashDataTable.toString();
                } catch (Exception e1) {
                    params[6] = LuaNil.nil;
                }

                // The same array goes out with 3 first and 15 second; in this switch those codes
                // run bl on element 0 and KonyAPMCrashReporter.qg().
                f.b(3, params);

                f.b(15, params);
            }

            break;
        case 15:
            KonyAPMCrashReporter.qg();

            break;
        case 16:
            Object[] param16 = (Object[]) msg.obj;

            ((b) param16[0]).br(param16);

            break;
        }
    }

}

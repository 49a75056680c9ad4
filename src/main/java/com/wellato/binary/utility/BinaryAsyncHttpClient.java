/*
 * Sends binary-sync jobs as HTTP POSTs through one shared AsyncHttpClient and hands each reply to
 * a BinaryAsyncHttpResponseHandler tagged with the job's blob id. post copies the job's headers
 * onto the client and turns each payload entry into a form parameter, with LuaTable values
 * rendered as JSON by convertLuaTableToJSON and toJSONValue. For a non-download job it edits the
 * first sync object: an upload swaps the file path for the file's base64 content, and any other
 * state clears the image column. A missing or empty upload file goes to the universal error
 * callback, and no request is sent.
 */
package com.wellato.binary.utility;

import static com.wellato.binary.utility.OnDemandUtilityConstants.CLIENT_REQUEST_D;
import static com.wellato.binary.utility.OnDemandUtilityConstants.ERROR_RESPONSE;
import static com.wellato.binary.utility.OnDemandUtilityConstants.FILE_PATH;
import static com.wellato.binary.utility.OnDemandUtilityConstants.JOB_BLOBID;
import static com.wellato.binary.utility.OnDemandUtilityConstants.REQUEST_STATE;
import static com.wellato.binary.utility.OnDemandUtilityConstants.STATUS_CODE;
import static com.wellato.binary.utility.OnDemandUtilityConstants.SYNC_OBJECTS;
import static com.wellato.binary.utility.OnDemandUtilityConstants.TAG;

import android.util.Log;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class BinaryAsyncHttpClient {
    AsyncHttpClient client = new AsyncHttpClient();
    private static BinaryAsyncHttpClient binaryAsyncHttpClient;
    /**
     * Size of the fixed pool that runs requests; when more posts arrive than threads, the extra
     * ones wait in the pool's queue.
     */
    private static int WORKER_THREAD_SIZE = 10;
    /**
     * Passed as the client's maximum retry count, with the library's default pause between
     * attempts.
     */
    private static int RETRY_ATTEMPTS = 3;

    private BinaryAsyncHttpClient() {
        client.setThreadPool(Executors.newFixedThreadPool(WORKER_THREAD_SIZE));
        client.setMaxRetriesAndTimeout(RETRY_ATTEMPTS, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
    }

    /**
     * Creates the instance only on the first call, so the pool and retry settings are built once
     * and shared by every job.
     */
    public static BinaryAsyncHttpClient getInstance() {
        if (binaryAsyncHttpClient == null) {
            binaryAsyncHttpClient = new BinaryAsyncHttpClient();
        }
        return binaryAsyncHttpClient;

    }

    /**
     * The value goes straight to the shared client's response timeout, so it applies to every
     * later job, not just one.
     */
    public void setNetworkTimeout(int networkTimeout) {
        Log.d(TAG, "Setting a network timeout of " + networkTimeout + " to the async client");
        client.setResponseTimeout(networkTimeout);
    }

    public void post(Job job) {

        // setting up headers
        if (job.getHeaders() != null && !job.getHeaders().isEmpty()) {
            // Headers are added to the shared client, not to this one request, so they stay set
            // for later posts as well.
            Iterator<Map.Entry<String, String>> it = job.getHeaders().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pairs = it.next();
                Log.d(TAG, "[kony.sync.pollingThread.post] Adding headers with key :" + pairs.getKey());
                client.addHeader(pairs.getKey(), pairs.getValue());
            }

        }

        RequestParams param = new RequestParams();
        if (job.getPayload() != null && !job.getPayload().isEmpty()) {

            Iterator<Map.Entry<String, Object>> it = job.getPayload().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> pairs = it.next();
                // Each payload entry is prepared in its own try, so a failure on one key drops
                // only that parameter, and the request is still posted without it.
                try {
                    Log.d(TAG, "**************************************************");

                    Log.d(TAG, "[kony.sync.pollingThread.post] Adding params with key :" + pairs.getKey());
                    Log.d(TAG, " with value:" + pairs.getValue());
                    if (pairs.getValue() instanceof LuaTable) {
                        Log.d(TAG, "it is luatable");
                        // The table must convert to a JSON object; a table with list items becomes
                        // an array, which makes this constructor throw, and the entry is skipped
                        // by the catch below.
                        JSONObject json = new JSONObject(convertLuaTableToJSON((LuaTable) pairs.getValue()));
                        Object[] result = new Object[1];
                        // Result built for the error callback; STATUS_CODE is "0" because these
                        // errors arise before any request is made. Hashtable refuses null values,
                        // so a null blob id or request state throws here and the entry is skipped.
                        Hashtable<String, String> response = new Hashtable<String, String>();
                        response.put(JOB_BLOBID, job.getBlobid());
                        response.put(REQUEST_STATE, job.getReqState());
                        response.put(STATUS_CODE, "0");

                        Log.d(TAG, "job request state" + job.getReqState() + " payload " + job.getPayload());
                        if (!job.getIsDownload()) {

                            // Download jobs send the table unchanged; for others the first element
                            // of CLIENT_REQUEST_D.SYNC_OBJECTS is edited, and a missing key or
                            // empty array throws JSONException, dropping the parameter.
                            JSONObject childJSON = json.getJSONObject(CLIENT_REQUEST_D);
                            JSONArray array = childJSON.getJSONArray(SYNC_OBJECTS);
                            JSONObject imageColObj = array.getJSONObject(0);

                            // Only the request state string "74.0" takes the upload path; any
                            // other state on a non-download job is handled as a delete.
                            if (job.getReqState().equals("74.0")) {
                                Log.d(TAG, "##### inside upload flow ########################### ");
                                // With a null fallback, optString returns null when FILE_PATH is
                                // absent, which sends a JSON errorMessage to the error callback
                                // instead of posting.
                                String filePath = imageColObj.optString(FILE_PATH, null);
                                if (filePath == null) {
                                    JSONObject errorMessageJSON = new JSONObject();
                                    errorMessageJSON.put("errorMessage", "filePath param Not send in the upload request");
                                    response.put(ERROR_RESPONSE, errorMessageJSON.toString());

                                    result[0] = response;
                                    Function errorHandler = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
                                    if (errorHandler == null) {
                                        Log.d(TAG, "[kony.sync.pollingThread.post] Universal error callback is not registered for getNextjob handler");
                                        return;

                                    }
                                    Log.d(TAG, "[kony.sync.pollingThread.post] Universal error callback is invoking with results:" + response.toString());
                                    errorHandler.execute(result);
                                    return;
                                } else {
                                    Log.d(TAG, "Filepath received is " + filePath);

                                    // An empty base64 string counts as a missing or empty file,
                                    // and the job fails the same way as a missing path.
                                    String base64Value = BlobStoreUtil.getBase64FromFile(filePath);
                                    Log.d(TAG, "Base64 in filePath " + filePath + " is " + base64Value);
                                    if (base64Value.length() == 0) {
                                        JSONObject errorMessageJSON = new JSONObject();
                                        errorMessageJSON.put("errorMessage", "No content found in the file / file doesnot exists..");
                                        response.put(ERROR_RESPONSE, errorMessageJSON.toString());

                                        result[0] = response;
                                        Function errorHandler = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
                                        if (errorHandler == null) {
                                            Log.d(TAG, "[kony.sync.pollingThread.post] Universal error callback is not registered for getNextjob handler");
                                            return;

                                        }
                                        Log.d(TAG, "[kony.sync.pollingThread.post] Universal error callback is invoking with results:" + response.toString());
                                        errorHandler.execute(result);
                                        return;

                                    } else {
                                        // The file content goes under the job's image column and
                                        // FILE_PATH is removed, so the server gets the data, not a
                                        // device path.
                                        imageColObj.put(job.getImageColumnName(), base64Value);
                                        imageColObj.remove(FILE_PATH);
                                        array.put(0, imageColObj);
                                        childJSON.put(SYNC_OBJECTS, array);
                                        json.put(CLIENT_REQUEST_D, childJSON);
                                    }
                                }

                            } else {
                                Log.d(TAG, "##### inside delete flow ########################### ");
                                imageColObj.put(job.getImageColumnName(), "");
                                array.put(0, imageColObj);
                                childJSON.put(SYNC_OBJECTS, array);
                                json.put(CLIENT_REQUEST_D, childJSON);

                            }

                        }
                        Log.d(TAG, "json after converting from hashmap" + json.toString());
                        param.add(pairs.getKey(), json.toString());
                    } else {
                        // Non-table values are sent as their toString text; a null value throws
                        // here and the entry is skipped.
                        param.add(pairs.getKey(), pairs.getValue().toString());
                    }

                } catch (Exception e) {
                    Log.d(TAG, "[kony.sync.pollingThread.post] Exception occured while preparing params for blob id:" + job.getBlobid() + " with exception :"
                            + e.toString());
                }

            }

        }

        // Cancels earlier requests still tagged with this blob id, passing false so running ones
        // are not interrupted; the tag set below lets the next post for the same blob cancel this
        // one.
        client.cancelRequestsByTAG(job.getBlobid(), false);
        BinaryAsyncHttpResponseHandler response = new BinaryAsyncHttpResponseHandler(job);
        response.setTag(job.getBlobid());
        client.post(job.getUrl(), param, response);

    }

    /**
     * If the table's list part has items, the result is an array of them and the map part is
     * ignored; otherwise the map becomes an object. Keys are quoted without escaping, and their
     * order follows the map's enumeration. Example: list [1.0, "x"] gives [1.0,"x"].
     */
    private String convertLuaTableToJSON(LuaTable table) {
        StringBuffer buffer = new StringBuffer();

        if (table.list != null && table.list.size() > 0) {
            // Array

            buffer.append("[");

            int nItems = table.list.size();

            for (int i = 0; i < nItems; i++) {
                Object obj = table.list.elementAt(i);
                String jsonValue = toJSONValue(obj);
                buffer.append(jsonValue);
                if (!(i == nItems - 1))
                    buffer.append(",");

            }
            buffer.append("]");
        } else {
            // listed Object
            buffer.append("{");

            Enumeration keys = table.map.keys();

            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object value = table.map.get(key);
                String jsonValue = toJSONValue(value);
                buffer.append("\"");
                buffer.append(key);
                buffer.append("\"");
                buffer.append(":");
                buffer.append(jsonValue);

                // Checked after the current key is read, so a comma is written only when another
                // key follows.
                if (keys.hasMoreElements())
                    buffer.append(",");
            }

            buffer.append("}");
        }

        return buffer.toString();
    }

    /**
     * Tables recurse; Boolean and Double are written bare (true, 2.0); anything else, Integer
     * included, is escaped and quoted, so an Integer 5 becomes "5".
     */
    private String toJSONValue(Object obj) {
        String retStr;

        if (obj instanceof LuaTable) {
            retStr = convertLuaTableToJSON((LuaTable) obj);

        } else if (obj instanceof Boolean || obj instanceof Double ) {
            retStr = obj.toString();

        } else {
            retStr = encodeJSON(obj.toString());
            retStr = "\"" + retStr + "\"";
        }

        return retStr;
    }

    /**
     * Puts a backslash before brackets, braces, colons and double quotes; a backslash already in
     * the input is left as is. Example: a:{b} becomes a\:\{b\}.
     */
    public static String encodeJSON(String s2encode) {

        return s2encode.replace("[", "\\[").replace("]", "\\]")

        .replace("{", "\\{").replace("}", "\\}")

        .replace(":", "\\:")

        .replace("\"", "\\\"");

    }
}

/*
 * Receives the outcome of each post made by BinaryAsyncHttpClient and reports it as a Hashtable
 * holding the job's blob id, status code and request state, wrapped in a one-element Object array
 * for the universal success or error callback from RegisteredCallbackUtility. A 2xx response still
 * counts as an error when isErrorResponse rejects its body. For download jobs, parseResponse and
 * parseBase64 take the base64 from the first result's image column, BlobStoreUtil saves it, and
 * the saved path is added under FILE_PATH. When no callback is registered, the outcome is dropped
 * after a log line.
 */
package com.wellato.binary.utility;

import static com.wellato.binary.utility.OnDemandUtilityConstants.ERROR_RESPONSE;
import static com.wellato.binary.utility.OnDemandUtilityConstants.FILE_PATH;
import static com.wellato.binary.utility.OnDemandUtilityConstants.JOB_BLOBID;
import static com.wellato.binary.utility.OnDemandUtilityConstants.REQUEST_STATE;
import static com.wellato.binary.utility.OnDemandUtilityConstants.SERVER_ERROR;
import static com.wellato.binary.utility.OnDemandUtilityConstants.SERVER_RESPONSE_D;
import static com.wellato.binary.utility.OnDemandUtilityConstants.SERVER_RESPONSE_RESULTS;
import static com.wellato.binary.utility.OnDemandUtilityConstants.STATUS_CODE;
import static com.wellato.binary.utility.OnDemandUtilityConstants.TAG;

import android.util.Log;

import com.solvavo.vm.Function;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinaryAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Never null after construction, so the callbacks read job fields without checking.
     */
    Job _job;

    /**
     * A null job is replaced by an empty Job, so the callbacks still have an object to read from.
     */
    public BinaryAsyncHttpResponseHandler(Job job) {
        if (job == null) {
            Log.d(TAG, "Recovering from null jobs");
            _job = new Job();
        } else {
            _job = job;
        }

    }

    @Override
    public boolean getUseSynchronousMode() {
        return false;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "[kony.sync.pollingThread.post] Got the post request in Onstart for job id :" + _job.getBlobid());

    }

    /**
     * A success status alone does not mean success: the body is checked first and may go to the
     * error callback along with the real status code.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        Log.d(TAG, "[kony.sync.pollingThread.post] Recieved response for blob id:" + _job.getBlobid() + " for url:" + _job.getUrl() + " is "
                + new String(response));
        Hashtable<String, String> result = new Hashtable<String, String>();
        result.put(JOB_BLOBID, _job.getBlobid());
        result.put(STATUS_CODE, String.valueOf(statusCode));
        result.put(REQUEST_STATE, _job.getReqState());
        Object[] resultToReturn = new Object[1];
        String data = new String(response);
        try {
            // Any body that is not JSON in the expected shape counts as an error; for example,
            // plain text OK fails to parse and reaches the error callback as ERROR_RESPONSE.
            if (isErrorResponse(data)) {
                result.put(ERROR_RESPONSE, new String(response));
                resultToReturn[0] = result;
                Function errorHandler = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
                if (errorHandler == null) {
                    Log.d(TAG, "[kony.sync.pollingThread.post] Universal error callback is not registered for getNextjob handler");
                    return;
                }
                Log.d(TAG, "[kony.sync.pollingThread.post] Universal error callback is invoking with results:" + result.toString());
                errorHandler.execute(resultToReturn);
            } else {
                if (_job.getIsDownload()) {
                    // A null here covers every parse failure: bad JSON, no results, or no value
                    // under the image column.
                    String parsedReponse = parseResponse(new String(response));
                    if (parsedReponse == null) {
                        Log.d(TAG, "[kony.sync.pollingThread.post] Base64 parsing exception for jobid:" + _job.getBlobid());

                        result.put(ERROR_RESPONSE, new String(response));
                        resultToReturn[0] = result;
                        Function errorHandler = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
                        if (errorHandler == null) {
                            Log.d(TAG, "[kony.sync.pollingThread.post] Universal error callback is not registered for getNextjob handler");
                            return;

                        }
                        Log.d(TAG, "[kony.sync.pollingThread.post] Universal error callback is invoking with results:" + result.toString());
                        errorHandler.execute(resultToReturn);
                        return;
                    }
                    // Saved under the blob id plus "_temp"; a null return means the write failed.
                    String saveFile = BlobStoreUtil.saveBase64File(_job.getBlobid() + "_temp", parsedReponse);
                    if (saveFile == null) { // not saved: the error callback gets the body, as above
                        // onFailure builds a fresh result, so the error callback gets the 2xx
                        // status received here together with the body.
                        onFailure(statusCode, headers, response, null);
                        return;
                    }
                    result.put(FILE_PATH, saveFile);

                    Log.d(TAG, "[kony.sync.pollingThread.post] File path returned is for blob id:" + _job.getBlobid() + " is:" + saveFile);

                }
                // Upload and delete jobs reach here with only blob id, status code and request
                // state; downloads also carry FILE_PATH.
                resultToReturn[0] = result;
                Function sucessHandler = RegisteredCallbackUtility.getUniversalSucessCallbackHandler();
                if (sucessHandler == null) {
                    Log.d(TAG, "[kony.sync.pollingThread.post] Universal success callback is not registered for getNextjob handler");
                    return;

                }
                Log.d(TAG, "[kony.sync.pollingThread.post] Universal success callback is invoking with results:" + result.toString());
                sucessHandler.execute(resultToReturn);

            }

        } catch (JSONException e) {
            Log.d(TAG, "[kony.sync.pollingThread.post] Jsonparser exception for job id :" + _job.getBlobid() + " is " + e.toString());

        } catch (Exception e) {
            Log.d(TAG, "[kony.sync.pollingThread.post] Error while calling universal callback handler for job id :" + _job.getBlobid() + " is "
                    + e.toString());
        }

    }

    /**
     * The throwable is not passed on; the callback learns of the failure only from the status code
     * and the body text.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        Log.d(TAG, "[kony.sync.pollingThread.post] Failure response recieved for blob id:" + _job.getBlobid() + " for url:" + _job.getUrl()
                + " with status code :" + statusCode);
        Hashtable<String, String> result = new Hashtable<String, String>();
        try {

            result.put(JOB_BLOBID, _job.getBlobid());
            result.put(STATUS_CODE, String.valueOf(statusCode));
            result.put(REQUEST_STATE, _job.getReqState());
            // A missing body becomes an empty ERROR_RESPONSE, since Hashtable cannot hold null.
            if (errorResponse == null) {
                Log.d(TAG, "[kony.sync.pollingThread.post] Response received as null");
                result.put(ERROR_RESPONSE, "");
            } else {
                result.put(ERROR_RESPONSE, new String(errorResponse));

            }

            // Same one-element array shape as onSuccess, so the error callback sees one format
            // whichever path led here.
            Object[] resultToReturn = new Object[1];
            resultToReturn[0] = result;
            Function errorHandler = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
            if (errorHandler == null) {
                Log.d(TAG, "[kony.sync.pollingThread.post] Universal Error callback is not defined for getNextjob handler");
                return;

            }
            errorHandler.execute(resultToReturn);

        } catch (JSONException e1) {
            Log.d(TAG, "[kony.sync.pollingThread.post]  Jsonparser exception " + e1.toString());

        } catch (Exception e2) {
            Log.d(TAG, "[kony.sync.pollingThread.post] Error while calling nextjob callback handler" + e2.toString());
        }

    }

    /**
     * Progress is ignored; callers get no partial updates.
     */
    @Override
    public void onProgress(long bytesWritten, long totalSize) {

    }

    /**
     * Runs for each retry, up to the count set on the client, and only logs.
     */
    @Override
    public void onRetry(int retryNo) {
        Log.d(TAG, "[kony.sync.pollingThread.post] Got the post request in OnRetry");
    }

    @Override
    public void onFinish() {
        Log.d(TAG, "[kony.sync.pollingThread.post] Got the post request in OnFinish");
    }

    /**
     * Checks whether respose had error tag.
     */
    private boolean isErrorResponse(String response) {
        // Returns the boolean under SERVER_ERROR inside the SERVER_RESPONSE_D object.
        // getJSONObject and getBoolean throw when a key is missing or has the wrong type, and that
        // JSONException makes the result true, so a body of {} is an error while one whose d
        // object holds the flag false is not.
        JSONObject dParamJSON = null;
        boolean flag = false;
        try {
            JSONObject jsonObj= new JSONObject(response);
            dParamJSON = jsonObj.getJSONObject(SERVER_RESPONSE_D);
            if (dParamJSON == null) {
                Log.d(TAG, "[kony.sync.pollingThread.post] d param is not present in response, so returning null" + jsonObj.toString());
                return false;

            }
            flag = dParamJSON.getBoolean(SERVER_ERROR);

        } catch (JSONException e) {
            Log.d(TAG, "[kony.sync.pollingThread.post] Error while parsing to fetch the error tag" + e.toString());
            e.printStackTrace();
            flag = true;
        }
        return flag;

    }

    /**
     * parse and return base64
     */
    private String parseResponse(String response) {

        // Any JSONException or other exception falls through to the final null, so the caller has
        // a single value to test.
        JSONObject childJSON = null;

        try {
            JSONObject jsonObj = new JSONObject(response);
            childJSON = jsonObj.getJSONObject(SERVER_RESPONSE_D);
            if (childJSON == null) {
                Log.d(TAG, "[kony.sync.pollingThread.post] d param is not present in response, so returning null" + jsonObj.toString());
                return null;
            }
            return parseBase64(childJSON);

        } catch (JSONException e) {
            Log.d(TAG, "[kony.sync.pollingThread.post] Exception while parsing success response for job id :" + _job.getBlobid() + " with exception as"
                    + e.toString());
            e.printStackTrace();

        } catch (Exception e) {
            Log.d(TAG, "[kony.sync.pollingThread.post] Exception while parsing success response for job id :" + _job.getBlobid() + " with exception as"
                    + e.toString());
            e.printStackTrace();

        }

        return null;

    }

    /**
     * Reads only the first element of SERVER_RESPONSE_RESULTS and takes the string under the job's
     * image column. If the array or the column is missing, getJSONArray or getString throws, the
     * catch leaves base64 null, and null is returned.
     */
    private String parseBase64(JSONObject childJSON) {
        JSONArray array = null;
        JSONObject obj = null;
        String base64 = null;
        try {
            array = childJSON.getJSONArray(SERVER_RESPONSE_RESULTS);
            // An empty results array returns null, which sends onSuccess to the error callback.
            if (array == null || array.length() == 0) {
                Log.d(TAG, "[kony.sync.pollingThread.post] results attrribute is not present or resulsts size is zero in d response, so returning null"
                        + childJSON.toString());
                return null;

            }

            obj = array.getJSONObject(0);
            base64 = obj.getString(_job.getImageColumnName());
            if (base64 == null) {
                Log.d(TAG, "[kony.sync.pollingThread.post] Column id :" + _job.getImageColumnName() + " attribute is not present is response" + obj.toString());
                return null;

            }
            Log.d(TAG, "[kony.sync.pollingThread.post] base64 in d  parseResponse function : " + base64);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return base64;
    }

}

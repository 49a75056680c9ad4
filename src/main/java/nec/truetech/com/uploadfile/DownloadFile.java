/*
 * Uploads one file as multipart form data on a background thread while a spinner blocks the
 * screen. execute takes the file path and a file id. doInBackground posts the file, then posts a
 * success or failure toast to the main thread through a Handler, and onPostExecute closes the
 * spinner. All UI calls use the activity context from KonyMain, which must be set before the task
 * runs.
 */
package nec.truetech.com.uploadfile;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.solvavo.android.KonyMain;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadFile extends AsyncTask<String, String, Void> 
{
	/** The setting (system property) that points uploads at another upload service. */
	public static final String UPLOAD_URL_PROPERTY = "ukonnect.upload.url";
	private ProgressDialog progressBar;
	String responseString = null;
	int index;

	@Override
	protected void onPreExecute() {
		KonyMain context = KonyMain.getActivityContext();
		progressBar = new ProgressDialog(context);
		progressBar.setMessage("Uploading files..");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the dialog stays up until onPostExecute or an error path dismisses
		// it.
		progressBar.setCancelable(false);
		progressBar.show();
	}
	@Override
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
		progressBar.dismiss();
	}

	@Override
	protected void onProgressUpdate(String... progress) 
	{
		KonyMain context = KonyMain.getActivityContext();
		// Shows the error toast only when there is no network; a connected device leaves the
		// dialog as it is.
		if(!isOnline())
		{
			Toast.makeText(context,"Sorry! Error occured when uploading file,Please try again ", Toast.LENGTH_LONG).show();
			progressBar.dismiss();
		}
	}
	@Override
	protected Void doInBackground(String... params) 
	{
		final KonyMain context = KonyMain.getActivityContext();
		try {
			final File filePath = new File(params[0]);
			// params[0] is the local file path and params[1] is the id, appended to the URL
			// without encoding, e.g. id 42 gives ...?fileId=42. Fewer than two params throws
			// ArrayIndexOutOfBoundsException.
			String fileId = params[1];
			HttpClient httpclient = new DefaultHttpClient();
			// When the system property is set, its value replaces the default upload address.
			String fileUploadUrl = System.getProperty(UPLOAD_URL_PROPERTY, "http://upload.example/FileServiceProvider/rest/service/upload");
			fileUploadUrl+="?fileId="+fileId;
			HttpPost httppost = new HttpPost(fileUploadUrl);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("file", new FileBody(filePath));
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity r_entity = response.getEntity();
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK)
			{ 
				responseString = EntityUtils.toString(r_entity);
				
				System.out.println("Got Response from the server "+responseString);
				// A 200 reply whose body starts with this text still counts as a failure.
				if(responseString.startsWith("Unable to insert record")){
					
					// Toasts need the main thread, so each result is posted through a Handler on
					// the context's main looper.
					Handler handler = new Handler(context.getMainLooper());
					handler.post( new Runnable(){
						@Override
						public void run(){
							Toast.makeText(context,"Sorry! Error occured when uploading file,Please try again ", Toast.LENGTH_LONG).show();
						}
					});
				}else{
					Handler handler = new Handler(context.getMainLooper());
					handler.post( new Runnable(){
						@Override
						public void run(){
							Toast.makeText(KonyMain.getActivityContext().getApplicationContext(),"Successfully uploaded!", Toast.LENGTH_LONG).show();
						}
					});
				}
			} 
			else
			{
				// Any non-200 status puts the code into responseString and shows the failure
				// toast.
				responseString = "Error occurred! Http Status Code: "+statusCode;
				System.out.println("Got Response from the server - not success"+responseString);
				Handler handler = new Handler(context.getMainLooper());
				handler.post( new Runnable(){
					@Override
					public void run(){
					Toast.makeText(context,"Sorry! Error occured when uploading file,Please try again ", Toast.LENGTH_LONG).show();
					}
				});
			}

		} catch (ClientProtocolException e)
		{
			progressBar.dismiss();
			new Handler(context.getMainLooper()).post(() -> Toast.makeText(context,"Sorry! Error occured when uploading file,Please try again ", Toast.LENGTH_LONG).show());
		} catch (IOException e)
		{
			e.printStackTrace();
			progressBar.dismiss();
			new Handler(context.getMainLooper()).post(() -> Toast.makeText(context,"Sorry! Error occured when uploading file,Please try again ", Toast.LENGTH_LONG).show());
		}
		return null;
	}
	public boolean isOnline() 
    {
		KonyMain context = KonyMain.getActivityContext();
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and is connected or connecting; with no active
        // network the result is false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) 
        {
            return true;
        }
        return false;
    }
}

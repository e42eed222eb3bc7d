/*
 * Downloads one image URL into a fixed cache file, pmbfile.png, and returns that file's path.
 * loadImageFromUrl checks connectivity through InternetConnection, runs a DownloadImage task and
 * then blocks in get() until the download finishes. A null result means no connection, an
 * interrupted or failed wait, or an exception during the download. Every call writes the same
 * file, replacing the previous image. The Log calls here go to the package's own Log class, which
 * discards them.
 */
package de.cynotix.wasnapper;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;

public class LoadImageFromURL {

	private static final String TAG = "LoadImageFromURL";
	Context context;
	InternetConnection icd;
	public LoadImageFromURL(Context context) {
	      this.context = context;
	      icd = new InternetConnection(context);
    }
	
	public String loadImageFromUrl(String uri) {
		
		if (icd.isConnectingToInternet())
		{
			
			DownloadImage dimg = new DownloadImage();
	        dimg.execute(uri);
	        try	{
				// get() waits for the value returned by doInBackground, so the calling thread is
				// held for the whole download.
				return dimg.get();
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			}
		}
        
        return null;
    }
	
  private class DownloadImage extends AsyncTask<String, String, String> {
		
	  	@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
	    protected String doInBackground(String... urlfiles) { 
	        int count;
	        Log.i(TAG, "doInBackground() I");
	        try {
	                    
	                // Only the first URL argument is used.
	                URL url = new URL(urlfiles[0]);
	                Log.i(TAG, "doInBackground() II " + urlfiles[0]);
	                URLConnection conection = url.openConnection();
	                conection.connect();
	                // this will be useful so that you can show a tipical 0-100% 
	                // progress bar
	                int lenghtOfFile = conection.getContentLength();
	                Log.i(TAG, "doInBackground() III " + lenghtOfFile);
	                // download the file
	                InputStream input = new BufferedInputStream(url.openStream(), 8192);
	                OutputStream output = new FileOutputStream(context.getCacheDir().toString()+	"/pmbfile.png");
	                Log.i(TAG, "FileOutputStream " + context.getCacheDir().toString()+	"/pmbfile.png");
	                byte data[] = new byte[1024];
	 
	                long total = 0;
	 
	                while ((count = input.read(data)) != -1) {
	                    total += count;
	                    // publishing the progress....
	                    publishProgress(""+(int)((total*100)/lenghtOfFile));
	                    output.write(data, 0, count);
	                }
	               
	                // flushing output
	                output.flush();
	               
	                // closing streams
	                output.close();
	                input.close();
	                
	            } catch (Exception e) {
	            	Log.i(TAG, e.getMessage());
	            	return null;
	            }
	        // On success, returns the same fixed path that was written.
	        return context.getCacheDir().toString()+	"/pmbfile.png";
	    }

	    protected void onProgressUpdate(String... progress) {
	       
	    }


	@Override
	    protected void onPostExecute(String file_url) {
	        
	    }
	}
}

package de.cynotix.wasnapper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.util.List;

public class Messenger extends Activity {
	 /**
	  * Values of the TOSOCIAL extra; only TO_ONE starts the search for a specific app, and a
	  * missing extra or bundle counts as TO_OTHER.
	  */
	 public static final int TO_OTHER = 0;
	 public static final int TO_ONE   = 1;
	 
	private static final String TAG = Messenger.class.getSimpleName(); 
  
  public void onCreate (final Bundle savedInstanceState) {
      super.onCreate (savedInstanceState);
      String phototUri = "file://" + Preferences.read(this,"last.bitmap").trim();
      startActivity(shareApp(this, phototUri));
      finish();
  }

  public static Intent shareApp(final Activity appActivity,String phototUri) {
  	return shareApp(appActivity,phototUri,null);
  }
  public static Intent shareApp(final Activity appActivity,String phototUri,String scanResult) {

	  PackageManager pm = appActivity.getApplicationContext().getPackageManager();
	  Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    String mimetype = null;
	    
	    if (phototUri != null) {
		    String extension = MimeTypeMap.getFileExtensionFromUrl(phototUri);

		    	if (!extension.equals(""))
		    	{
		    		mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		    	}	
	    }
	    
	    if (mimetype == null) {
	    	mimetype = "image/png";
	    }
	    
		sendIntent.setType(mimetype);

      //Try to find our own ShareApp
      boolean temShareApp = false;
      final Bundle recBundle = appActivity.getIntent().getExtras();
      
      int target = 0 ;
      if (recBundle != null)
      
      		target = recBundle.getInt("TOSOCIAL");
      
      // The search runs only when the packageName resource is non-empty and TO_ONE was requested;
      // the first activity whose package has that prefix becomes the explicit component.
      if (appActivity.getString(R.string.packageName).length() != 0 && target == TO_ONE){
	        List<ResolveInfo> matches = pm.queryIntentActivities (sendIntent, 0);
	        for (ResolveInfo info : matches){
	            if (info.activityInfo.packageName.startsWith(appActivity.getString(R.string.packageName))){
	                ComponentName name=new ComponentName(info.activityInfo.applicationInfo.packageName,
	                                                     info.activityInfo.name);
	                sendIntent.setComponent (name);
	                Log.i (TAG, "ShareApp found ("+ appActivity.getString(R.string.packageName) + ")");
	                temShareApp = true;
	                break;
	            }
	        }
      }
        
        if (!temShareApp)  Log.i (TAG, "!temShareApp");
        
		sendIntent.setType(mimetype);
		// setFlags replaces any earlier flags with exactly this combination.
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,appActivity.getResources().getString(R.string.getItSubject) + "\n");
		
		// A non-null scanResult replaces the default getItOn text.
		if (scanResult != null)
			sendIntent.putExtra(Intent.EXTRA_TEXT, scanResult);
		else 	
			sendIntent.putExtra(Intent.EXTRA_TEXT,appActivity.getResources().getString(R.string.getItOn) + "\n");

		final String bitmap =	appActivity.getIntent().getStringExtra("BitmapImage");

		if (bitmap != null)
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + bitmap));
		else
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(phototUri));

		return sendIntent;
  }
  
  @Override public void onRestart() {
      super.onRestart();
      Log.i (TAG, "onRestart");
  }

  @Override public void onStart() {
      super.onStart();
      Log.i (TAG, "onStart");
  }

  @Override public void onResume() {
      super.onResume ();
      Log.i (TAG, "onResume");
  }

  @Override public void onPause() {
      super.onPause();
      Log.i (TAG, "onPause");
  }

  @Override public void onStop() {
      super.onStop();
      Log.i (TAG, "onStop");
  }

  @Override public void onDestroy() {
      super.onDestroy();
      Log.i (TAG, "onDestroy");
  }
}

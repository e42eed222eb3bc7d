/*
 * Shows the preference header list through MyPrefsHeaderAdapter and sends the back menu action to
 * a screen chosen from a static return stack. onCreate pushes the RETURNTO extra, onResume pushes
 * ON_START_FROM_PREF_1 while a non-header screen is shown, and the back action pops one entry to
 * pick ViewPhoto or this activity. setListAdapter wraps the headers in the custom adapter.
 * onResume and onPause forward to that adapter's resume and pause, so its switches react to
 * changes and reload stored values only while the list is visible.
 */
package de.cynotix.wasnapper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

@SuppressLint("NewApi")
public class MyPrefsActivity extends PreferenceActivity
{
	private static final String TAG = "MyPrefsActivity";

	/**
	 * Return targets kept on the stack. ON_START_FROM_NONE is 0, which onCreate never pushes, and
	 * the back action also gets 0 from an empty stack.
	 */
	public final static int ON_START_FROM_NONE = 	0;
	public final static int ON_START_FROM_HISTORY = 1;
	public final static int ON_START_FROM_PREF_1 = 	2;
	public final static int ON_START_FROM_PREVIEW =	3;
	/**
	 * Static, so the stack outlives each activity instance and is shared by all of them. A push
	 * happens on entry with a nonzero RETURNTO and on a resume that does not show the header
	 * list, unless ON_START_FROM_PREF_1 is on top already. Each back action pops one entry.
	 */
	private static Stack<Integer> stack= new Stack<Integer>();

	private Context context;
	private List<Header> mHeaders;	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context = this;
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			// Bundle.getInt yields 0 for a missing key, so an intent without RETURNTO pushes
			// nothing.
			int returnTo = extras.getInt("RETURNTO");
			if (returnTo != 0) 
	    	{  
				stack.push(returnTo);
				Log.i(TAG, "stack.push(" + returnTo + ")");
	    	}
		}		
	}

	@Override 
	protected void onResume() 
	{
		super.onResume();
		this.setTitle(getString(R.string.app_name));

		// Only the header list uses MyPrefsHeaderAdapter. Any other screen records
		// ON_START_FROM_PREF_1 once, so that back reopens this activity.
		if(getListAdapter() instanceof MyPrefsHeaderAdapter)
		{
			((MyPrefsHeaderAdapter) getListAdapter()).resume();	
		}
		else if(stack.empty() || stack.peek() != ON_START_FROM_PREF_1)
		{
			Log.i(TAG, "stack.push(ON_START_FROM_PREF_1)");
			stack.push(ON_START_FROM_PREF_1);
		}
	}
	
	@Override 
	protected void onPause() 
	{ 
	 	super.onPause();
		if(getListAdapter() instanceof MyPrefsHeaderAdapter)
		{
		 	((MyPrefsHeaderAdapter) getListAdapter()).pause();
		}
	}

	@Override
	public void onBuildHeaders(List<Header> target) 
	{
		loadHeadersFromResource(R.xml.my_prefs_headers, target);
		// Keeps the list the framework filled so setListAdapter can reuse it instead of copying
		// headers back out of an adapter.
		mHeaders = target;
	}

	@Override
	public void setListAdapter(ListAdapter adapter) 
	{
		// If onBuildHeaders has not run yet, the headers are copied from the given adapter,
		// casting each item to Header.
		if (mHeaders == null) 
		{
			mHeaders = new ArrayList<Header>();
			int headerCount = adapter.getCount();
			for (int i = 0; i < headerCount; i++)
			{
				mHeaders.add((Header) adapter.getItem(i));
			}
		}
		// Any adapter passed here is replaced by the custom one, which the instanceof tests in
		// onResume and onPause rely on.
		super.setListAdapter(new MyPrefsHeaderAdapter(this, mHeaders));
	}

	@SuppressLint("SdCardPath")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main_activity_prefs, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean ret = false;
		switch (item.getItemId()) 
		{

		// Starts the camera activity returned by Utils.findKamera, or the system image-capture
		// intent if none is found, then closes the settings.
		case R.id.action_pref_kamera:
		{
			Utils.setActive(context, getPackageName());
			Intent mIntent = Utils.findKamera(context);
			if (mIntent != null)
			{
			    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(mIntent);
			}
			else
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivity(intent);
			}
			finish();
			ret = true;
		} break;

		case R.id.action_pref_back: 
		{
			Log.i(TAG, "action_pref_back");
			Utils.setActive(context, getPackageName());

			// determine where to return
			int returnTo = 0;
			// An empty stack leaves returnTo at 0, which opens ViewPhoto.
			if(!stack.empty()) 
			{
				returnTo=stack.pop();
			}
			Log.i(TAG, "action_pref_back; stack.pop()=" + returnTo);

			// new intent
			Intent i = null;
			// Worked case: entry with RETURNTO=3 pushes 3, then opening a sub-screen pushes 2. The
			// first back pops 2 and reopens this activity without extras, so nothing is pushed on
			// entry. If that instance shows the header list, the next back pops 3 and opens
			// ViewPhoto.
			if(returnTo == ON_START_FROM_PREVIEW) 
			{
				Log.i(TAG, "return ON_START_FROM_PREVIEW");
				i = new Intent(getApplicationContext(), ViewPhoto.class);
			}
			else if(returnTo == ON_START_FROM_HISTORY || returnTo == ON_START_FROM_NONE) 
			{
				Log.i(TAG, "return ON_START_FROM_HISTORY");
				i = new Intent(getApplicationContext(), ViewPhoto.class);
			}
			else 
			{
				Log.i(TAG, "return ON_START_FROM_PREF_1");
				i = new Intent(getApplicationContext(), MyPrefsActivity.class);
			}

			if(i != null)
			{
				startActivity(i);
			}
			finish();
			ret = true;
		}
		break;

		default:
		{
			Log.i(TAG, "default");
			ret = super.onOptionsItemSelected(item);
		}
		break;
		}

		return ret;
	}

	/**
	 * Builds a plain-text send intent whose address, subject and body come from string resources,
	 * and lets the user pick the app through a chooser.
	 */
	public void onClickMail(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.text_infoMail)});
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_infoMailSubject));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_infoMailText));
		startActivity(Intent.createChooser(intent, getString(R.string.text_infoMailChooser)));
	}

	/**
	 * Opens the URL string resource with whatever app handles ACTION_VIEW for it.
	 */
	public void onClickLink(View v) {
		String url = getString(R.string.text_infoLinkURL);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
}

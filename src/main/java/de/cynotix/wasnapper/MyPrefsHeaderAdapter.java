package de.cynotix.wasnapper;

import android.content.Context;
import android.preference.PreferenceActivity.Header;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

/**
 * Builds one row per preference header, with the layout chosen by getType. The four switch headers
 * are wired to their enablers.
 */
public class MyPrefsHeaderAdapter extends ArrayAdapter<Header> 
{
	static final int HEADER_TYPE_NORMAL = 1;
	static final int HEADER_TYPE_CATEGORY = 2;
	static final int HEADER_TYPE_SWITCH = 0;
	static final int HEADER_TYPE_INFO = 3;

	private LayoutInflater mInflater;
	private NotifyEnabler mNotifyEnabler;
	private LayerEnabler mLayerEnabler;
	private KameraEnabler mKameraEnabler;
	private ResponseEnabler mResponseEnabler;
	private Context context;

	// Constructor: Context objects provide
	// details about the application
	// environment.
	public MyPrefsHeaderAdapter(Context context, List<Header> objects) 
	{
		super(context, 0, objects);
		this.context = context;		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Create the enablers with placeholder switches; the real Switch widgets
		// from R.layout.preference_header_switch_item are bound in getView
		mNotifyEnabler = new NotifyEnabler(context, new Switch(context));
		mLayerEnabler = new LayerEnabler(context, new Switch(context));
		mKameraEnabler = new KameraEnabler(context, new Switch(context));
		mResponseEnabler = new ResponseEnabler(context, new Switch(context));
	}

	/**
	 * @param position The position of the item within the adapter's data set of the item whose view we want.
	 * @param convertView The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
	 * @param parent The parent that this view will eventually be attached to
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Use getItem(position) to get Header object corresponding to given position (#n item in ListView)
		// Use mInflater to inflate corresponding layouts
		Header header = getItem(position);
		// convertView is not used, so every call inflates a new row.
		int headerType = getType(header);

		View view = null;

		switch (headerType) 
		{
			case HEADER_TYPE_CATEGORY:
				view = mInflater.inflate(
						android.R.layout.preference_category, parent, false);
				((TextView) view.findViewById(android.R.id.title)).setText(header.getTitle(getContext().getResources()));
				break;

			case HEADER_TYPE_INFO:
			{ 
				int layoutResId = R.layout.preference_header_switch_item;
				view = mInflater.inflate(layoutResId, parent, false);
				Switch  mySwitch =((Switch) view.findViewById(R.id.switchWidget));
				// INVISIBLE rather than GONE, so the hidden switch still takes up its space in the
				// shared layout.
				mySwitch.setVisibility(View.INVISIBLE);
				((TextView) view.findViewById(R.id.infoPart1)).setText(context.getString(R.string.text_infoPart1));
				((TextView) view.findViewById(R.id.infoPart1)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.infoMail)).setText("\n"+ context.getString(R.string.text_infoMail));
				((TextView) view.findViewById(R.id.infoMail)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.infoPart2)).setText("\n"+ context.getString(R.string.app_name) +" "+ context.getString(R.string.text_infoPart2));
				((TextView) view.findViewById(R.id.infoPart2)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.infoLink)).setText("\n"+ context.getString(R.string.text_infoLinkText) +" "+ context.getString(R.string.text_infoLinkURL)+"\n");
				((TextView) view.findViewById(R.id.infoLink)).setVisibility(View.VISIBLE);
				break;
			}
			
			case HEADER_TYPE_SWITCH: {
				// Each header type requires a specific layout to use
				int layoutResId = R.layout.preference_header_switch_item;
				view = mInflater.inflate(layoutResId, parent, false);
				((ImageView) view.findViewById(android.R.id.icon)).setImageResource(header.iconRes);
				((TextView) view.findViewById(android.R.id.title)).setText(header.getTitle(getContext().getResources()));
				CharSequence summary = header.getSummary(getContext().getResources());
				((TextView) view.findViewById(android.R.id.summary)).setText(summary);

				// These are the same four ids that getType maps to HEADER_TYPE_SWITCH. Each
				// enabler is rebound to the switch of the row most recently built.
				if (header.id == R.id.notify_settings) {
					mNotifyEnabler.setSwitch((Switch) view.findViewById(R.id.switchWidget));
				}
				if (header.id == R.id.kamera_settings) {
					mKameraEnabler.setSwitch((Switch) view.findViewById(R.id.switchWidget));
				}
				if (header.id == R.id.layer_settings) {
					mLayerEnabler.setSwitch((Switch) view.findViewById(R.id.switchWidget));
				}
				if (header.id == R.id.response_settings) {
					mResponseEnabler.setSwitch((Switch) view.findViewById(R.id.switchWidget));
				}
			} break;

			case HEADER_TYPE_NORMAL: {
				int layoutResId = R.layout.preference_header_item;
				view = mInflater.inflate(layoutResId, parent, false);
				((ImageView) view.findViewById(android.R.id.icon)).setImageResource(header.iconRes);
				((TextView) view.findViewById(android.R.id.title)).setText(header.getTitle(getContext().getResources()));
				((TextView) view.findViewById(android.R.id.summary)).setText(header.getSummary(getContext().getResources()));
				((TextView) view.findViewById(android.R.id.message)).setText(header.getTitle(getContext().getResources()));
			} break;
		}

		return view;
	}

	/**
	 * Order matters: the info id is checked first, then the switch ids. Only after those does a
	 * header with neither fragment nor intent count as a category. Everything else is a normal
	 * header.
	 */
	public static int getType(Header header) 
	{
		int ret;

		if(header.id==R.id.text_info) 
		{
			ret=HEADER_TYPE_INFO;
		} 
		else if(header.id==R.id.response_settings || header.id==R.id.notify_settings || header.id==R.id.layer_settings || header.id==R.id.kamera_settings) 
		{
			ret=HEADER_TYPE_SWITCH;
		}
		else if(header.fragment == null && header.intent == null) 
		{
			ret=HEADER_TYPE_CATEGORY;
		} 
		else 
		{
			ret=HEADER_TYPE_NORMAL;
		}
		return ret;
	}

	/**
	 * Forwarded from MyPrefsActivity.onResume and onPause, so all four enablers follow the
	 * activity lifecycle together.
	 */
	public void resume() 
	{
		mNotifyEnabler.resume();
		mLayerEnabler.resume();
		mKameraEnabler.resume();
		mResponseEnabler.resume();
	}

	public void pause() 
	{
		mNotifyEnabler.pause();
		mLayerEnabler.pause();
		mKameraEnabler.pause();
		mResponseEnabler.pause();
	}
}

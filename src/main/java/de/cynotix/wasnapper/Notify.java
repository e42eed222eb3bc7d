/*
 * Posts or clears the app's notification, but only while the NOTIFY_ENABLED preference is on
 * (default true). With no arguments it cancels everything. With exactly two it posts a text-only
 * notice of title and text. Otherwise args[2] is an image path: it is shrunk into the large icon,
 * and delete, gallery and share actions are added. Sound comes from a raw resource picked by
 * Utils.isPlaySound. Every post uses one fixed id, so each call replaces the previous
 * notification.
 */
package de.cynotix.wasnapper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

public class Notify 
{
	private static final String TAG = Notify.class.getSimpleName();
	private static final int NOTIFICATION_NOT_ID = 913204;
	public static final int SELECT_SINGLE_PICTURE = 1;
	/**
	 * Indexes into the varargs: title, text and image path.
	 */
	public static final int ELEMENT_TITLE = 0;
	public static final int ELEMENT_TEXT = 1;
	public static final int ELEMENT_BITMAP = 2;

	public static boolean isShowNotify(Context ctx) 
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("NOTIFY_ENABLED", true);
	}

	public static void showNotification(Context context, String... args) 
	{
		if (isShowNotify(context)) 
		{
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			if (args == null || args.length == 0) 
			{
				Log.i(TAG, "Notify killed");
				mNotificationManager.cancelAll();
			}
			else 
			{
			    // Tapping the notification opens ViewPhoto.
			    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, ViewPhoto.class), 0);		 
				Notification.Builder mBuilder = new Notification.Builder(context)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setUsesChronometer(false)
					.setContentIntent(contentIntent)
					.setPriority(Notification.PRIORITY_DEFAULT);
				mBuilder.setVibrate(new long[5]);

				// Any other count takes the photo branch, which reads args[2].
				if (args.length == 2) 
				{
					mBuilder.setContentText(args[ELEMENT_TEXT]);
					mBuilder.setSmallIcon(R.drawable.whatssnapp);
					mBuilder.setContentTitle(args[ELEMENT_TITLE]);
				}
				else 
				{
					mBuilder.setSmallIcon(R.drawable.ic_notify_kamera);
 					Uri phototUri = null;
					if ((args.length > 2) && 
						(args[ELEMENT_BITMAP] != null) && 
						(!args[ELEMENT_BITMAP].equals("")))
					{		
						BitmapFactory.Options bmpFacOpts = new BitmapFactory.Options();
						// Bounds-only decode: it fills outWidth and outHeight without allocating
						// pixels.
						bmpFacOpts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(args[ELEMENT_BITMAP], bmpFacOpts);
						int photoHeight = bmpFacOpts.outHeight; 
						int photoWidth  = bmpFacOpts.outWidth;  
						
						// Both ratios divide by the icon width in pixels. With a 3000x4000 photo
						// and a 128 px icon, htRatio is 31 and wtRatio is 23.
						int htRatio= (int) (photoHeight / (context.getResources().getDimension(android.R.dimen.notification_large_icon_width)));
						int wtRatio= (int) (photoWidth / (context.getResources().getDimension(android.R.dimen.notification_large_icon_width)));
						bmpFacOpts = new BitmapFactory.Options();
						// The larger ratio (31 in that example) is used; the decoder rounds it
						// down to a power of two (16), and a photo smaller than the icon gives 0,
						// which the decoder treats as 1.
						bmpFacOpts.inSampleSize = ((htRatio > wtRatio) ? htRatio : wtRatio);
						try 
						{
					        Matrix matrix = new Matrix();
							if (photoWidth > photoHeight) 
							{
								Log.i(TAG, "not Rotate 90");
							}

							mBuilder.setContentTitle(args[ELEMENT_TITLE]);
				        	Bitmap source = BitmapFactory.decodeFile(args[ELEMENT_BITMAP], bmpFacOpts);
				        	// Crops the top-left icon-sized region of the sampled bitmap. If the
				        	// sampled bitmap is smaller than that region, createBitmap throws and
				        	// the catch below uses the whole sampled bitmap.
				        	Bitmap newBE = Bitmap.createBitmap(
				        			source, 
				        			0,
									0,
									(int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width),
									(int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height), 
									matrix, 
									true);						
							mBuilder.setLargeIcon(newBE);
			    		} 
						catch (Exception e) 
						{
			    			Log.i(TAG, "e: " + e.getLocalizedMessage());
			    			try 
			    			{
								// If this also fails, the bundled camera icon is used.
								mBuilder.setLargeIcon(BitmapFactory.decodeFile(args[ELEMENT_BITMAP], bmpFacOpts));
								mBuilder.setContentTitle(args[ELEMENT_TITLE]);
			    			}
			    			catch (Exception ex) 
			    			{
			    				Log.i(TAG, "ex: " + ex.getLocalizedMessage());
			    				mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_kamera));
							}
						}
					}
					else 
					{
	    				mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_kamera));
						mBuilder.setContentTitle(args[ELEMENT_TITLE]);
					}
					if (args[ELEMENT_BITMAP] != null)
						phototUri = Uri.parse(args[ELEMENT_BITMAP]);
					
					Log.i(TAG, "Filepath: " + phototUri);
								
					// The delete action is added only when Utils supplies an intent.
					Intent iDelete = Utils.getDeleteIntent(context);
					if (iDelete != null) 
					{
						PendingIntent DeleteIntent = PendingIntent.getActivity(context, 0, iDelete, 0);
						mBuilder.addAction(R.drawable.ic_action_trash, " ", DeleteIntent);
					}
					
					Intent iGallery = new Intent(context, GalleryActivity.class);
					if (iGallery != null) 
					{
						PendingIntent GalleryIntent = PendingIntent.getActivity(context, 0, iGallery, 0);
						mBuilder.addAction(R.drawable.ic_action_gallery, " ", GalleryIntent);
					}
					
					// Share goes to the Messenger activity. The MIME type comes from the path's
					// extension (for example "jpg" gives image/jpeg), and image/png is used when
					// no extension or no known type is found.
					Intent iShare = new Intent(context, Messenger.class);
					String mimeType = null;
					if (phototUri != null) 
					{
						String extension = MimeTypeMap.getFileExtensionFromUrl(phototUri.toString());
						if (!extension.equals("")) 
						{
							mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
						}
					}
					if (mimeType == null) 
					{
						mimeType="image/png";
					}					
					iShare.setType(mimeType);			
					iShare.putExtra(Intent.EXTRA_STREAM, phototUri);	
					iShare.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.getItSubject) +"\n" + context.getString(R.string.getItOn));
					// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent already
					// in the system, so the share action carries this photo's stream.
					PendingIntent ShareIntent = PendingIntent.getActivity(context, 0, iShare, PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.addAction(R.drawable.ic_action_share, " ", ShareIntent);							
				}

				if (Utils.isPlaySound(context)) 
				{
					mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() +"/" + R.raw.synthbeep));
				}
				else 
				{
					mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() +"/" + R.raw.silent));
				}				
				
				Notification n  = mBuilder.build();
				// Clearing DEFAULT_SOUND, which the builder set, makes the explicit sound URI
				// chosen above play instead of the system default.
				n.defaults &= ~Notification.DEFAULT_SOUND;	
				mNotificationManager.notify(NOTIFICATION_NOT_ID, n);
			}
		}	
	}
}

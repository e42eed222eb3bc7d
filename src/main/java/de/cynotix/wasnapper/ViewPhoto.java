/*
 * Shows the most recently chosen or captured picture full-screen and offers action-bar commands to
 * scan it for a code, share it, or move on to gallery, camera, delete, settings or exit. onCreate
 * checks Persistence, builds the full-screen layout and shows either a first-run intro panel or
 * the image view. onCreateOptionsMenu keeps the menu and then calls setBitMapIcons, which loads
 * the path stored under the "last.bitmap" preference through getivBMP and sets the scan and share
 * icons from the database or the launch intent. The scan and share handlers may first save the
 * currently zoomed view as a new JPEG through saveAsJpg. A chosen image is stored under that same
 * key and a fresh instance of this activity is started, so every screen reads the picture from
 * that preference.
 */
package de.cynotix.wasnapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Receives image-chooser callbacks and view clicks; its only running job is the DecodeInBackGround
 * task held in backGroundScan.
 */
public class ViewPhoto extends Activity implements View.OnClickListener, ImageChooserListener {
	
	public static CheckBox _chkb = null;
	private static final String TAG = ViewPhoto.class.getSimpleName();
    public static final int NOTIFICATION_BAT = 1;
	
	/**
	 * Code result for the current picture, filled from the database or the "CodeResult" intent
	 * extra; action_qr reads it to decide whether a new scan is needed.
	 */
	private String url;
	
    public static final int MINLEVEL = 35;
    public static final int MAXLEVEL = 75;
    public static final int VIBTIME = 500;
	
	private Context context;
    /**
     * Running decode task; it is cancelled on configuration change, on destroy, before a new
     * picture is chosen and before the gallery opens.
     */
    private DecodeInBackGround backGroundScan = null;

    private DatabaseHandler dbh = null;
    /**
     * Full-size pixel dimensions of the last file loaded by getivBMP, taken from a bounds-only
     * decode; they are static, so every instance and caller of the getters sees the same values.
     */
    private static int bmpHeight ;
    private static int bmpWidth;
	
	/**
	 * Used only in onActivityResult, which forwards chooser results to it.
	 */
	private ImageChooserManager imageChooserManager;
	
	/**
	 * Zoomable view that displays the picture; saveAsJpg captures what this view currently shows.
	 */
	private ScaleMoveZoomImageView iv_background;	
	
	/**
	 * Stays null until onCreateOptionsMenu runs, so the code that sets icons checks it before
	 * touching menu items.
	 */
	private Menu menu;
	
	/**
	 * Both getters return whatever getivBMP last stored, which can be -1 when the bounds decode
	 * failed.
	 */
	public static int getBmpHeight() {
		return bmpHeight;
	}

	public static int getBmpWidth() {
		return bmpWidth;
	}
	
	
	public static void setBmpHeight(int height) {
		bmpHeight = height;
	}

	public static void setBmpWidth(int width) {
		bmpWidth = width;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu Start");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_activity_bar, menu);
        // The menu must be stored before setBitMapIcons runs, because that method changes icons
        // only when this field is non-null.
        this.menu = menu;
        menu.findItem(R.id.action_qr).setEnabled(true);
        // An empty packageName string leaves the second share item visible but disabled; any other
        // value enables it, and setBitMapIcons may hide it later if no icon can be loaded for that
        // package.
        if (getString(R.string.packageName).length() != 0) {
        	menu.findItem(R.id.action_share_other).setEnabled(true);
        	menu.findItem(R.id.action_share_other).setVisible(true);
        } else {
        	menu.findItem(R.id.action_share_other).setEnabled(false);
        	menu.findItem(R.id.action_share_other).setVisible(true);        	
        }
        // The picture is loaded here rather than in onCreate, so image and menu icons are set up
        // together.
        setBitMapIcons(Utils.getScreenOrientation(this));
        // Clears any decode result left over from an earlier screen, so action_qr does not reuse
        // it for this picture.
        DecodeInBackGround.resetResult();
        Log.i(TAG, "onCreateOptionsMenu End");
        return super.onCreateOptionsMenu(menu);
    }   
    
    /**
     * When Persistence.compare fails the activity finishes at once and no layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate Start");
        context = this;
        
        // Must run before the action bar is first drawn so that the overflow button appears.
        makeActionOverflowMenuShown();
 
        if (!Persistence.compare(context, this.getPackageName())) {	 
            finish();
        } else {   
            // Transparent actionBar
            getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            getActionBar().setDisplayShowHomeEnabled(false);  // non clickable icon
            getActionBar().setDisplayShowTitleEnabled(false); // NO TITLE           
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
            setContentView(R.layout.activity_share);
            
            // IntroLayout oder Bild
        	RelativeLayout rl = (RelativeLayout) findViewById(R.id.layoutInfo);

        	iv_background = (ScaleMoveZoomImageView) findViewById(R.id.BTNBackGround);
        	
    		// An empty "FIRSTEXCPLORECALL" preference marks the first launch; "NO" is written
    		// right away, so the intro appears only once and later launches go to the else branch.
    		if (Preferences.read(this, "FIRSTEXCPLORECALL").length() == 0) {
    			Preferences.safe(this, "NO", "FIRSTEXCPLORECALL");
				FontCache.get("fonts/billabongAndroid.ttf", this);
				if (rl != null) {
					iv_background.setVisibility(View.INVISIBLE);
        	        // The intro is locked to portrait until onClickIntro releases the lock.
        	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					rl.setBackgroundDrawable(new ColorDrawable(0xFF24292D));
					rl.setVisibility(View.VISIBLE);
				}
    		} else {
    			// Both branches require the intro layout to exist; without it the visibility and
    			// orientation stay as the layout defines them.
    			if (rl != null) {
    				rl.setVisibility(View.INVISIBLE);
    				iv_background.setVisibility(View.VISIBLE);
        	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    			}
    		}
    		 Log.i(TAG, "onCreate End");
        }
    }

    @Override
    protected void onStart() { 
        super.onStart();
		Log.i(TAG, "onStart");
    }
    
    /**
     * Any running decode is cancelled here, since its result belongs to the layout that was in
     * place when it started.
     */
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
		Log.i(TAG, "onConfigurationChanged");
    	if (backGroundScan != null) {
    		Log.i(TAG, "cancel backGroundScan (1)");
    		backGroundScan.cancel(true);
    	}
    }

    @Override
    protected void onResume() {
        super.onResume();
		Log.i(TAG, "onResume start");
		if (menu != null) {
        	Log.i(TAG, "Menu is currently available!");
        } else {
        	Log.i(TAG, "Menu is currently not created!");		
        }
		Log.i(TAG, "onResume end");
    }
    
	/**
	 * Cancels the decode task so it does not finish after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
    	Log.i(TAG, "onDestroy");
    	if (backGroundScan != null) {
    		Log.i(TAG, "cancel backGroundScan (2)");
    		backGroundScan.cancel(true);
    	}
	}

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }   

    @Override    
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);    
		Log.i(TAG, "onWindowFocusChanged("+hasFocus+")");
    }  
    	
    
/**
 * Loads the stored picture into the image view, adjusts the share icons and fills url; the
 * orientation argument only changes the local display sizes.
 */
private void setBitMapIcons(int orientation) {
	
	Bitmap ivbmp = null;
	 Log.i(TAG, "setBitMapIcons");
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    
    float displayHeight = metrics.heightPixels;
    float displayWidth = metrics.widthPixels;

    // An empty value means no picture has been stored yet, and the bundled camera drawable is
    // shown instead.
    String bitmapName = Preferences.read(this, "last.bitmap");

    if (bitmapName.equals(""))
         ivbmp = BitmapFactory.decodeResource(
                this.getResources(), R.drawable.ic_kamera);
    else {
             // ViewPhotoActivity displays RECENT PICTURE
            ivbmp = getivBMP(ViewPhoto.this, bitmapName);
            // A stored name whose bitmap cannot be loaded, for example a file that no longer
            // exists, ends the activity.
            if (ivbmp == null) {
                this.finish();
                return;
            }
    }


    Bitmap sharebmp = null;
    // In landscape the display sizes are taken swapped from Utils.getHeight and Utils.getWidth.
    switch (orientation)  {
            case Configuration.ORIENTATION_LANDSCAPE:
                displayWidth = Utils.getHeight(this); 	                
                displayHeight = Utils.getWidth(this);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            default:
            	
            	break;
            	
    }

    // Looked up again because this method can run on a path where onCreate did not assign the
    // field.
    iv_background = (ScaleMoveZoomImageView) findViewById(R.id.BTNBackGround);
    iv_background.setClickable(true);
    iv_background.setImageBitmap(ivbmp);
    
    iv_background.setOnTouchListener( new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            event.getActionMasked();
            return false;
        }
    });

    // With an empty package name the default share drawable is scaled to one seventh of the
    // display width.
    if (getString(R.string.packageName).equals("")) {
         Bitmap.createScaledBitmap(
         BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_action_share),
                 (int) (displayWidth / 7), (int) (displayWidth / 7), true);        
    } else {
	    // When the icon for the configured package loads, it replaces the action_share icon; when
	    // it does not, the other-share item is hidden and disabled.
	    sharebmp = Utils.getBitmapFromPackageName(context, getString(R.string.packageName));
        if (menu != null ) {
	        if (sharebmp != null) {
	            menu.findItem(R.id.action_share).setIcon(new BitmapDrawable(context.getResources(), Utils.getBitmapFromPackageName(context, getString(R.string.packageName))));
	        } else {
	        	menu.findItem(R.id.action_share_other).setVisible(false);
	        	menu.findItem(R.id.action_share_other).setEnabled(false);
	        }
        }
    }    

    // Read before the database lookup because the intent extra is only the fallback when the image
    // has no database entry.
    Bundle extras = getIntent().getExtras();
    dbh = new DatabaseHandler(context);
    if (dbh != null ){
    	// A stored scan result takes priority: url comes from the database and the scan icon shows
    	// a QR symbol only for the type "QR_CODE", with the barcode symbol for any other type,
    	// including null.
    	if (dbh.isImageInDB(bitmapName)) {
    		Log.i(TAG,"dbhSearch " + bitmapName);
    		url = dbh.getScanResultFromImage(bitmapName);
            if (menu != null ) {
            	String codeType = dbh.getScanCodeTypeFromImage(bitmapName);
            	Log.i(TAG,"codeType =" + codeType);
            	if (codeType != null && codeType.equals("QR_CODE")) {
        			Log.i(TAG,"codeType =" + codeType);
                    menu.findItem(R.id.action_qr).setIcon(R.drawable.ic_action_scan_qrcode);
            	} else {
        			Log.i(TAG,"codeType =" + codeType);
                    menu.findItem(R.id.action_qr).setIcon(R.drawable.ic_action_scan_barcode);
            	}
            		
            	menu.findItem(R.id.action_qr).setEnabled(true);   	
            }
    	} else {
    		// Without a database entry, url comes from the "CodeResult" extra; with no extras at
    		// all it keeps its earlier value.
    		if (extras != null) {
        		url = extras.getString("CodeResult");
                if (menu != null ) {
                	menu.findItem(R.id.action_qr).setEnabled(true);   	
                }
    		}
    	}
    }
    // Each lookup opens its own handler and closes it here, so no connection stays open between
    // menu actions.
    if (dbh != null  ){
    	dbh.close();
    	dbh = null;
    }	
	}
	
	/**
	 * Starts BootService before closing this screen.
	 */
	public void finishIt(View view) {
        Intent svc = new Intent(this, BootService.class);
        startService(svc);
        finish();
	}
	
    /**
     * The path is stored under "last.bitmap" and a new ViewPhoto instance is started, which loads
     * that path in setBitMapIcons.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        Log.i(TAG, "onImageChosen-1 (" + image.getFilePathOriginal() + ")");
        
        // Everything after this point runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    String fileName = image.getFilePathOriginal();
                    if (backGroundScan != null) {
                 		Log.i(TAG, "cancel backGroundScan (5)");
                		backGroundScan.cancel(true);
                	}
                    // Written before startActivity so that the new instance reads the chosen file
                    // and not the previous one.
                    Preferences.safe(ViewPhoto.this.context, fileName, "last.bitmap");
                    Intent i = new Intent(ViewPhoto.this.context, ViewPhoto.class);
                    startActivity(i);
                    Log.i(TAG, "onImageChosen-2 (" + fileName + ")");
                }
            }
        });
        
    }

    /**
     * Chooser errors are ignored and the current picture stays on screen.
     */
    @Override
    public void onError(String reason) {
    }

    /**
     * Uses reflection to set the private static ViewConfiguration field sHasPermanentMenuKey to
     * false, so the action bar shows an overflow button even on devices with a hardware menu key;
     * if the field is missing or cannot be accessed, the exception is only logged.
     */
    private void makeActionOverflowMenuShown() {
        // Force the action overflow menu on devices with a hardware menu button
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            Log.i(TAG,e.getLocalizedMessage());
        }
    }
    

    /**
     * Each handled item returns true; ids not handled here go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_qr:
    		 	Log.i(TAG, "BTNCruncher pressed");
		 	    String bitmapName = Preferences.read(this, "last.bitmap");
		 	        // A new task is created on every scan press, replacing any earlier one held in
		 	        // backGroundScan.
		 	        backGroundScan = new DecodeInBackGround(context, menu, this);

				    // Same database lookup as in setBitMapIcons; a stored result is also handed to
				    // the new task with setResult.
				    dbh = new DatabaseHandler(context);
				    if (dbh != null ){
				    	if (dbh.isImageInDB(bitmapName)) {
				    		Log.i(TAG,"dbhSearch " + bitmapName);
				    		url = dbh.getScanResultFromImage(bitmapName);
				            if (menu != null ) {
				            	String codeType = dbh.getScanCodeTypeFromImage(bitmapName);
				            	Log.i(TAG,"codeType =" + codeType);
				            	if (codeType != null && codeType.equals("QR_CODE")) {
				        			Log.i(TAG,"codeType =" + codeType);
				                    menu.findItem(R.id.action_qr).setIcon(R.drawable.ic_action_scan_qrcode);
				            	} else {
				        			Log.i(TAG,"codeType =" + codeType);
				                    menu.findItem(R.id.action_qr).setIcon(R.drawable.ic_action_scan_barcode);
				            	}
				            		
				            	menu.findItem(R.id.action_qr).setEnabled(true);   	
				            }
	    		
    						// When the database has a result, setting it here means the check
    						// below skips a fresh decode.
    						backGroundScan.setResult(url);
    			    }
    			  }
				    if (dbh != null  ){
				    	dbh.close();
				    	dbh = null;
				    }	
				    
		 	        // url may also still hold the intent extra read in setBitMapIcons, so a result
		 	        // passed by the caller opens the result screen directly; only when both
		 	        // sources are empty does a new decode start.
		 	        if ((url != null && !url.equals(""))
		 	        		|| (backGroundScan.getResult() != null && !backGroundScan.getResult().equals(""))) {
		 	        		Log.i(TAG, "backGroundScan startActivity");
		 	        		if (url != null) {
			 	        		Log.i(TAG, "Code:" + url);
			 	        		backGroundScan.setResult(url);
		 	        		}
			    			backGroundScan.startActivity();
	                        finish();
		 	        } else {
		 	        		DecodeInBackGround.resetResult();
				    		// Neuer Name für das Handling
		 	        		if (bitmapName.lastIndexOf(".") > -1) {
		 	        			// The capture gets a unique name in the public Pictures directory
		 	        			// with the same extension as the source; only if the save succeeds
		 	        			// is the new path stored through the two-argument
		 	        			// Preferences.safe.
		 	        			String zoomedBitmap = Utils.getUniqueFileName(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString(), bitmapName.substring(bitmapName.lastIndexOf(".")));
		 	        			if (saveAsJpg(iv_background, bitmapName, zoomedBitmap))
		 	        				Preferences.safe(this, zoomedBitmap);
		 	        		}
		    		
							// Read again so the decode uses whatever path the preference holds
							// after the save step above.
							bitmapName = Preferences.read(this, "last.bitmap");
							// The decode runs in the background; its result is handled by
							// DecodeInBackGround with the menu and this activity it was given.
							backGroundScan.execute(Uri.parse(bitmapName));
					        Utils.displayToast(context, getString(R.string.ToastScaning), Toast.LENGTH_SHORT);
		 	        }

		            return true;
		 		  
            // Cancels any decode before leaving, and finishes even when starting the gallery
            // throws.
            case R.id.action_gallery:
            	 	Log.i(TAG, "BTNGallery pressed");
            	    try {
                	 	if (backGroundScan != null) {
                	 		Log.i(TAG, "cancel backGroundScan (1)");
                			backGroundScan.cancel(true);
                		}
                	Intent iGallery = new Intent(context, GalleryActivity.class);
	    				if (iGallery != null) {
	    					startActivity(iGallery);
	    				}
	    				finish();
            	    } catch (Exception e) {
            	    	e.printStackTrace();
				}
		            return true;
	            // Utils.setActive is called before the camera starts; if Utils.findKamera returns
	            // no intent, the standard image-capture action is used instead.
	            case R.id.action_camera:
	   		 	Log.i(TAG, "BTNKamera pressed");
	   		    Utils.setActive(context, context.getPackageName());
	   		 	Intent mIntent = Utils.findKamera(context);
				if (mIntent != null) {
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mIntent);
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                startActivity(intent);
				}
		        finish();
		        return true;
	            // The delete screen starts only when Utils supplies an intent, and this activity
	            // finishes in either case.
	            case R.id.action_delete:
	        		Log.i(TAG, "BTNDelete pressed");
	        		Intent iDelete = Utils.getDeleteIntent(context);
					if (iDelete != null) {
						startActivity(iDelete);
					}
			        finish();
		            return true;
		        // Settings gets ON_START_FROM_PREVIEW in the RETURNTO extra; this activity stays
		        // open.
		        case R.id.action_settings:
	        		Log.i(TAG, "BTNSettings pressed");
	                Intent myPrefsActivity = new Intent(context, MyPrefsActivity.class);
	                if (myPrefsActivity != null) {	
	        			myPrefsActivity.putExtra("RETURNTO", MyPrefsActivity.ON_START_FROM_PREVIEW);
	                	startActivity(myPrefsActivity);
	                }
	        		return true;
	        	// Only shows a confirm dialog; any further step is left to
	        	// Utils.displayCancelDialog.
	        	case R.id.action_exit:
	        		Log.i(TAG, "BTNExit pressed");
                    Utils.displayCancelDialog(this, context.getString(R.string.shouldcancel), getString(R.string.okay), getString(R.string.refuse));
		            return true;
	        	// The bundled images qr1, qr2 and qr3 cannot be shared and get a toast instead of
	        	// the share screen.
	        	case R.id.action_share:
		    		Log.i(TAG, "BTNShare pressed");

				    bitmapName = Preferences.read(this, "last.bitmap");
	    			if (bitmapName.equals("qr1") || bitmapName.equals("qr2") || bitmapName.equals("qr3")) {
				        Utils.displayToast(context, getString(R.string.CANTSHARE), 2000, 7000);
	    			} else {
		    			Intent messenger = new Intent(context, Messenger.class);
		    			if (messenger != null) {	
							messenger.putExtra("TOSOCIAL", Messenger.TO_ONE);
						    // Unless full-screen sharing is set, the visible zoomed part is saved
						    // first, so the shared file matches what the user sees.
						    if (!Utils.shareFullScreen(context)) {
						    	if (bitmapName.lastIndexOf(".") > -1) {
						    		String zoomedBitmap = Utils.getUniqueFileName(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString(), bitmapName.substring(bitmapName.lastIndexOf(".")));
						    		if (saveAsJpg(iv_background, bitmapName, zoomedBitmap))
						    			Preferences.safe(this, zoomedBitmap);
						    	}
						    }
						    
						    // The first call with a null text runs before the notification for the
						    // current picture is posted; the messenger then starts in TO_ONE mode.
						    Notify.showNotification(context, null);
	
						    Notify.showNotification(context, context.getString(R.string.lastFoto), context.getString(R.string.bmpShut), Preferences.read(this, "last.bitmap"));
			                startActivity(messenger);
		    			}
		    			finish();
	    			}
		            return true;

	    		case R.id.action_share_other:
		    		Log.i(TAG, "BTNShare pressed");
		    		//Sending Share count
		    	    Utils.sendOptimizeInBackground(Installation.getUniqueID(context) + "=0x02");
				    // Same flow as action_share, except that the count is sent first, no
				    // notification is posted and the messenger starts in TO_OTHER mode.
				    bitmapName = Preferences.read(this, "last.bitmap");
				    
	    			if (bitmapName.equals("qr1") || bitmapName.equals("qr2") || bitmapName.equals("qr3")) {
				        Utils.displayToast(context, getString(R.string.CANTSHARE), 2000, 7000);
	    			} else {
		    			// Starting shared activity
		    			Intent messenger = new Intent(context, Messenger.class);
		    			if (messenger != null) {	
		    				messenger.putExtra("TOSOCIAL", Messenger.TO_OTHER);
	
		    				if (!Utils.shareFullScreen(context)) {
							    if (bitmapName.lastIndexOf(".") > -1) {
							    	String zoomedBitmap = Utils.getUniqueFileName(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString(), bitmapName.substring(bitmapName.lastIndexOf(".")));
							    	if (saveAsJpg(iv_background, bitmapName, zoomedBitmap)) {
							    		Preferences.safe(this, zoomedBitmap);
							    	}
							    }
						    }
						    startActivity(messenger);
		    			}
					    finish();
	    			}
		            return true;

        }

        return super.onOptionsItemSelected(item);
    }

/**
 * Only successful results for request codes 291 and 294 are passed on to the image chooser; all
 * others are logged and dropped.
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.i(TAG, "onActivityResult (" + resultCode + ")");
    if (resultCode == Activity.RESULT_OK  && (requestCode == 291
            || requestCode == 294)) {
                imageChooserManager.submit(requestCode, data);
    }
}
/**
 * Inner holder for a single Intent.
 */
class activityIntent {
	Intent callIntent;
}


@Override
public void onClick(View v) {
} 

/**
 * Decodes a stored picture so that it fills the current display, rotating it by 90 degrees when
 * its orientation differs from the display; returns null when the file check or the decode fails.
 */
private static Bitmap getivBMP(final Activity activity, final String bitmapName) {	

	Bitmap ivbmp = null;
    /*
     *      BITMAP is SAVED?
     */
    if(!Utils.bitmapExist(bitmapName)) {
        // This existence check runs before the name checks, so the bundled names qr1, qr2 and qr3
        // must pass it as well.
        return null;
    }


    // GET RAW DATA of JPEGFILE

    BitmapFactory.Options options = new BitmapFactory.Options();
    // These three names are served from raw resources and skip the scaling and rotation below.
    if (bitmapName.equals("qr1")) {
		Log.i(TAG, "getivBMP from Res " + bitmapName);
        return BitmapFactory.decodeResource(
        activity.getResources(), R.raw.qr1);
    } else
    if (bitmapName.equals("qr2")) {
		Log.i(TAG, "getivBMP from Res " + bitmapName);
        return BitmapFactory.decodeResource(
        activity.getResources(), R.raw.qr2);
    } else
    if (bitmapName.equals("qr3")) {
		Log.i(TAG, "getivBMP from Res " + bitmapName);
        return BitmapFactory.decodeResource(
        activity.getResources(), R.raw.qr3);
    }
    else {
        // The first pass reads only the size; BitmapFactory reports -1 for both sides when it
        // cannot read the file.
        options.inJustDecodeBounds = true;   // DIMENSIONSDATEN vom Bitmap holen
        BitmapFactory.decodeFile(bitmapName, options);

        int bitmapHeight = options.outHeight;
        int bitmapWidth = options.outWidth;
        setBmpHeight(bitmapHeight);
        setBmpWidth(bitmapWidth);



        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        float displayHeight = metrics.heightPixels;
        float displayWidth = metrics.widthPixels;

        // Display size here is the raw screen metrics, without the landscape swap that
        // setBitMapIcons applies.
        int inSampleSize  = calculateInSampleSize(options, (int) displayWidth, (int)displayHeight);
        Log.i(TAG, "inSampleSize (1) = "+ inSampleSize);
        options.inSampleSize = inSampleSize;

        options.inJustDecodeBounds = false;

        // Rotation is needed only when the picture and the display differ in orientation: portrait
        // picture on landscape display gives -90, landscape picture on portrait display gives 90,
        // and square images never rotate.
        int degrees = 0;
        // select Orientation
        if (( bitmapHeight > bitmapWidth && displayHeight < displayWidth)
                || (bitmapHeight < bitmapWidth && displayHeight > displayWidth)) {
            if ((bitmapHeight > bitmapWidth) && (displayHeight < displayWidth)) { // change Height with Width
                degrees = -90; // LEFTRotation
            } else {
                degrees = 90;
            }
        }
        // BMPData
        float scaleHeight = displayHeight / bitmapHeight;
        float scaleWidth = displayWidth / bitmapWidth;
        float scale;

        if (scaleHeight > scaleWidth)
            scale = scaleHeight;
        else
            scale = scaleWidth;

        ivbmp = null;
        Matrix matrix = new Matrix();

        try {
            Log.i(TAG, "ivbmp (" + bitmapName +")");
            ivbmp = BitmapFactory.decodeFile(bitmapName, options);
            if (ivbmp == null)
                return null;

            // The target size is computed from the full-size dimensions, so the subsampled decode
            // is brought back up to the same final size whatever inSampleSize was.
            if (degrees == 0) { // No Need for orientation correction
                ivbmp = Bitmap.createScaledBitmap(
                        ivbmp, (int) (bitmapWidth * scale),
                        (int) (bitmapHeight * scale), true);
            }
            // Ratios are formed against the swapped sides: a 4000 by 3000 file on a 1080 by 1920
            // display gives 1920/4000 = 0.48 and 1080/3000 = 0.36, and rotating by 90 degrees then
            // scaling by 0.48 gives 1440 by 1920.
            if (degrees != 0) { // convert Height to Width of loadedBitmap
                matrix.postRotate(degrees);
                float scaleHeightbmp = displayHeight / bitmapWidth;
                float scaleWidthbmp = displayWidth / bitmapHeight;

                if (scaleHeightbmp > scaleWidthbmp)
                    scale = scaleHeightbmp;
                else
                    scale = scaleWidthbmp;
                try {
                    // scale is for the full-size bitmap; the decoded one is smaller by inSampleSize
                    matrix.postScale(scale * inSampleSize, scale * inSampleSize);
                    if ((bitmapWidth == -1 || bitmapHeight == -1))
                        Log.i(TAG, "bitmapWidth == -1 || bitmapHeight == -1");
                    if (bitmapWidth > ivbmp.getWidth())
                        Log.i(TAG, "bitmapWidth > ivbmp.getWidth()");
                    if (bitmapHeight > ivbmp.getHeight())
                        Log.i(TAG, "bitmapHeight > ivbmp.getHeight()");


                    ivbmp = Bitmap.createBitmap(ivbmp, 0, 0,
                            ivbmp.getWidth(),
                            ivbmp.getHeight(), matrix,
                            true);
                } catch (OutOfMemoryError ome) {
                    // Out of memory while rotating leaves ivbmp as the decoded, unrotated bitmap.
                    Log.i(TAG,"java.lang.OutOfMemoryError -1-"+ ome);
                }
                catch(IllegalArgumentException iae) {
                    Log.i(TAG,"java.lang.IllegalArgumentException -1-"+ iae.getMessage());
                    // Falls back to plain scaling without rotation; if that fails too, null is
                    // returned.
                    int scaledWidth = (int) (bitmapWidth * scale);
                    int scaledHeight = (int) (bitmapHeight * scale);
                    try {
                        ivbmp = Bitmap.createScaledBitmap(ivbmp, scaledWidth, scaledHeight, true);
                    } catch (Exception e) {
                        ivbmp = null;
                }
            }

            }
        }
         catch (OutOfMemoryError ome) {
            // Out of memory during the main decode returns whatever ivbmp holds at that point,
            // which may be null.
            Log.i(TAG,"java.lang.OutOfMemoryError -2-"+ ome);
        }

    }
    return ivbmp;
}

/**
 * Finds the power of two that the decode can divide by while keeping both halves above the
 * requested size; for a 4000 by 3000 file and a 720 by 1280 request, 1500 > 1280 and 2000 > 720
 * gives 2, and the next test 750 > 1280 fails, so the result is 2.
 */
public static int calculateInSampleSize(
		BitmapFactory.Options options, int reqWidth, int reqHeight) {
	// Real Bitmapsize
	final int height = options.outHeight;
	final int width = options.outWidth;
	int inSampleSize = 1;

	// Images that already fit within the request in both directions keep 1, meaning no
	// subsampling.
	if (height > reqHeight || width > reqWidth) {

		final int halfHeight = height / 2;
		final int halfWidth = width / 2;

		// Calculate the largest inSampleSize value that is a power of 2 keeps both
		// height and width larger than the requested height and width.
		while ((halfHeight / inSampleSize) > reqHeight
				&& (halfWidth / inSampleSize) > reqWidth) {
			inSampleSize *= 2;
		}
	}

	return inSampleSize;
}

/**
 * Writes what the view currently shows, with its zoom and pan, as a JPEG at destPathName; it
 * returns false and shows a toast when no capture is available or the file cannot be created or
 * closed, and callers then keep the previous path.
 */
public boolean saveAsJpg(View view, String sourcePathName, String destPathName) {
	boolean result = true;
    // The drawing cache is enabled only long enough to copy it, then turned off again.
    view.setDrawingCacheEnabled(true);
    view.buildDrawingCache(true);
    // The capture is the size of the view on screen, not the size of the source file.
    Bitmap destBitmap = Bitmap.createScaledBitmap(view.getDrawingCache(true), view.getWidth(), view.getHeight(),true);
    view.buildDrawingCache(false);
    view.setDrawingCacheEnabled(false);
	// sourcePathName is used only in the error toasts.
	if (destBitmap == null)  {
        result = false;
        Utils.displayToast(context, "Nicht genügend Ressourcen (0)! Original wird versendet", 2000, 7000);        	
	} else {
	
		File file = new File(destPathName);
		OutputStream out = null;
		
		// If creating or opening the file fails, the method returns at once and no compression is
		// tried.
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			result = false;
	        Utils.displayToast(context, "Nicht genügend Ressourcen (1)! Original wird versendet" + "\n" + sourcePathName + "/" + destPathName, 2000, 7000);        	
			e1.printStackTrace();
            return result;
		} catch (IOException e2) {
			result = false;
	        Utils.displayToast(context, "Nicht genügend Ressourcen (1.1)! Original wird versendet" + "\n" + sourcePathName + "/" + destPathName, 2000, 7000);        	
			e2.printStackTrace();
            return result;
		}
	
		// Quality 100 is the highest setting for the JPEG compressor.
		destBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// A failure to close counts as a failed save, so callers do not store the new path.
		try {
		if (out != null) {
		    out.close();
		} else {
			result = false;
			Utils.displayToast(context, "Nicht genügend Ressourcen (2)! Original wird versendet" + "\n" + sourcePathName + "/" + destPathName, 2000, 7000);        	
		}
	    } catch (IOException e1) {
			result = false;
			Utils.displayToast(context, "Nicht genügend Ressourcen (3)! Original wird versendet" + "\n" + sourcePathName + "/" + destPathName, 2000, 7000);        	

			e1.printStackTrace();
    }
}

	// true only when every step above succeeded.
	return result;
}

/**
 * Click handler for the intro panel: shows the image view, hides the intro and lifts the portrait
 * lock that onCreate set on first launch.
 */
public void onClickIntro(View v) {
	iv_background.setVisibility(View.VISIBLE);
	RelativeLayout rl = (RelativeLayout) findViewById(R.id.layoutInfo);
	rl.setVisibility(View.INVISIBLE);
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
}
}

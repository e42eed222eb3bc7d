/*
 * Decodes a barcode or QR code from an image file on a background thread with ZXing and acts on
 * the decoded text by opening web links, shop pages for numeric codes, or a search page. The image
 * is loaded and turned grey, then tried in six orientations at each of several shrinking sizes
 * until a code is found, the task is cancelled, or the image gets too small. The decoded Result is
 * cached in a static field shared by all instances, so later tasks reuse it without decoding until
 * resetResult or setResult clears it; cancel, running and scanCode are static as well.
 * onPostExecute updates the menu icon, alerts the user and opens the content itself only when
 * magic is set, while startActivity does the same dispatch on request from the cached result or
 * from a string passed to setResult.
 */
package de.cynotix.wasnapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.Menu;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Takes the image Uri as input, reports no progress and yields the ZXing Result; as an AsyncTask,
 * each instance can be executed only once.
 */
public class DecodeInBackGround extends AsyncTask<Uri, Void, Result> {

	private static final String TAG = "DecodeInBackGround";
	Context context;
	Menu menu;
	/**
	 * When true, onPostExecute opens links and numeric codes itself; startActivity ignores this
	 * flag.
	 */
	boolean magic = false;
	/**
	 * Static text that startActivity dispatches; once set, it takes priority over the cached
	 * Result until setResult replaces it.
	 */
	private static String scanCode;
	
	Activity lastActivity;
	
	/**
	 * Set by cancleTask from any thread and polled once per decoding attempt and by startActivity;
	 * each of them resets it to false, so one request stops one action.
	 */
	private static volatile boolean cancel=false;
	/**
	 * True from onPreExecute until decodeAndDisplay returns or onPostExecute runs.
	 */
	private static volatile boolean running=false;
	/**
	 * Cached Result shared by all instances; doInBackground returns it instead of decoding while
	 * it is non-null.
	 */
	private static Result result;

	/**
	 * magic is enabled only when the photo view is off, scanning per camera is on and no menu is
	 * passed.
	 */
	public DecodeInBackGround(Context c, final Menu m,final Activity activity) {
		context = c;
		menu=m;
		lastActivity=activity;
		
		if (Utils.isPhotoView(context)){
        	// photo view: no automatic action
        }else if(Utils.isCodePerKamera(context) && menu == null){
        	setMagic(true);
        }
	}
	public static void cancleTask(){
		cancel=true;
	}
	public static boolean isRunning(){
		return running;
	}
	public void setMagic(boolean m) {
		magic = m;
	}
	/**
	 * Null until a decode has succeeded in onPostExecute, or after setResult or resetResult.
	 */
	public String getResult(){
		return result!=null ? result.toString():null;
	}
	/**
	 * Clearing the cached Result makes the next doInBackground decode again, and it also makes
	 * startActivity skip choosing the QR or barcode icon.
	 */
	public void setResult(String s){
		scanCode=s;
		result=null;
	}
	/**
	 * Dispatches the current code on the caller's thread; a pending cancel consumes this one call
	 * and opens nothing.
	 */
	public void startActivity(){
		synchronized(this){
			if (cancel){
				Log.i(TAG,"DecodeInBackGround.cancel = true");
				cancel=false;
				return;
			}
		}
		
		Log.i(TAG,"startActivity");
		// A string given to setResult wins; otherwise the cached Result text is used.
		if (scanCode == null && result!=null) {
			scanCode=result.toString();
		}
		if (scanCode != null){
			Log.i(TAG,"result != null");
			if(menu!=null){
				menu.findItem(R.id.action_qr).setEnabled(true);
				if (result != null){
					 if (result.getBarcodeFormat().equals(BarcodeFormat.QR_CODE)){
						 menu.findItem(R.id.action_qr).setIcon(R.drawable.ic_action_scan_qrcode);
						}else{
							menu.findItem(R.id.action_qr).setIcon(R.drawable.ic_action_scan_barcode);
						}
				}
			}
			
			// startsWith means indexOf returns 0, so the whole text becomes the URL; lower case is
			// used only for the test, and the URL keeps its original case.
			if (scanCode.toLowerCase(Locale.GERMAN).startsWith("http://")){
				Log.i(TAG+"INFO URL", "\""+ scanCode.substring(scanCode.toLowerCase(Locale.GERMAN).indexOf("http://"))+"\"");
				
					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW, 
							Uri.parse(scanCode.substring(scanCode.toLowerCase(Locale.GERMAN).indexOf("http://"))));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					cancel=false;
					context.startActivity(browserIntent);
			}else if (scanCode.toLowerCase(Locale.GERMAN).startsWith("https://")){
				Log.i(TAG+"INFO URL", "\""+ scanCode.substring(scanCode.toLowerCase(Locale.GERMAN).indexOf("https://"))+"\"");
					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW, 
							Uri.parse(scanCode.substring(scanCode.toLowerCase(Locale.GERMAN).indexOf("https://"))));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					cancel=false;
					context.startActivity(browserIntent);
			}else{
				// Decimal digits only; the equality check below passes them with their leading
				// zeros, so "0123" opens the shop page too. Digits beyond the long range throw
				// here and take the search branch.
				Long isbnVal = null;
				try{
					isbnVal = Long.valueOf(scanCode);
				}catch (NumberFormatException e){
					// not a number
				}
				// A signed value such as "+12" parses to 12 but formats as "012", so it fails the
				// equality check below and nothing is opened.
				if (isbnVal!=null) {
					String longString=String.format(Locale.GERMAN, "%0" + scanCode.length() + "d", isbnVal);
					if (scanCode.equals(longString)) {					
							
							// PZN is tested before ISBN; the ISBN and the other-number branches
							// both build the same shopping URL.
							if (ScanUtils.isPZN(scanCode)){
								Log.i(TAG+"INFO ISBN", "\""+ scanCode+"\"");
								String url=Utils.getPznURL(context) + "PZN-" + scanCode;
								Utils.startWebActivity(context,url,scanCode);
							}else if (ScanUtils.isISBN(scanCode)){
								Log.i(TAG+"INFO ISBN", "\""+ scanCode+"\"");
								String url=Utils.getShoppingURL(context) + scanCode;
								Utils.startWebActivity(context,url,scanCode);
							}else{
								Log.i(TAG+"INFO not ISBN", "\""+ scanCode+"\"");
								String url=Utils.getShoppingURL(context) + scanCode;
								Utils.startWebActivity(context,url,scanCode);
							}
							
							cancel=false;
					}
				}else{
					Log.i(TAG,"result = "+scanCode);
					// Uri.encode escapes spaces and reserved characters so free text can be
					// appended as a query value.
					String url=Utils.getSearchURL(context) + Uri.encode(scanCode);
					Log.i(TAG,"uri = "+Uri.parse(url));
					cancel=false;
					Utils.startOtherActivity(context,url,"");
				}
			}
		}else{
			Log.i(TAG,"result == null");
			if (menu!=null){
				menu.findItem(R.id.action_qr).setIcon(R.drawable.ic_action_scan_codeno);
				Utils.displayToast(context, context.getString(R.string.ToastScanNone), Toast.LENGTH_SHORT);
			}
		}
	}
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		running=true;
		if (Utils.firstScan(context) && !Utils.isCodePerKamera(context)){
			Utils.displayToast(context, context.getString(R.string.app_name)+"\n\n" + context.getString(R.string.codeOff),
			Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected Result doInBackground(Uri... uri) {

		Result result;
		if (DecodeInBackGround.result == null){
			Log.i("DecodeInBackGround Info: ", "doInBackground() I");
	 		
			try {
				result = decodeAndDisplay(context, uri[0]);
				running=false;
			} catch (Exception e) {
				Log.i("DecodeInBackGround", "Error: " + e.getMessage());
				running=false;
				result = null;
			}
		}else{
			running=false;
			result = DecodeInBackGround.result;
		}
		 return result;
	}
	/**
	 * Forces the next task to decode the image again instead of reusing the cached Result.
	 */
	public static void resetResult(){
		result=null;
	}

	protected void onProgressUpdate(Integer... values) {
		Log.i("onProgressUpdate: ", "" + values[0]);
	}

	@Override
	protected void onPostExecute(final Result result) {
		
		cancel=false;
		running=false;
		if (result != null) {
			// With scanning per camera off, a found code only shows a toast and is not cached.
			if (!Utils.isCodePerKamera(context)){
				Utils.displayToast(context, context.getString(R.string.app_name)+"\n\n" + context.getString(R.string.codeOff),
				Toast.LENGTH_SHORT);
				return;
			}
			if(menu!=null){

				menu.findItem(R.id.action_qr).setEnabled(true);
				 if (result.getBarcodeFormat().equals(BarcodeFormat.QR_CODE)){
						Log.i("OR-Code detected", "\""+result.toString()+"\""+BarcodeFormat.QR_CODE.toString()+"/"+result.getBarcodeFormat());
						menu.findItem(R.id.action_qr).setIcon(R.drawable.ic_action_scan_qrcode);
					}else{
						Log.i("BARCode detected", "\""+result.toString()+"\"");
						menu.findItem(R.id.action_qr).setIcon(R.drawable.ic_action_scan_barcode);
					}
				 Utils.displayToast(context,
						 context.getString(R.string.ToastDisolve)
						  , Toast.LENGTH_SHORT);

			}
			Utils.vibrate(context,ViewPhoto.VIBTIME,2);
			Utils.playSound(context);
			Notify.showNotification(context,context.getString(R.string.lastFoto) ,context.getString(R.string.bmpShut),Preferences.read(context));
			
			// Cached before dispatch so that a later startActivity or doInBackground can reuse it.
			DecodeInBackGround.result = result;
			if (result.toString().toLowerCase(Locale.GERMAN).contains("http://") && magic){
				Log.i("INFO URL", "\""+ result.toString().substring(result.toString().toLowerCase(Locale.GERMAN).indexOf("http://"))+"\"");
				
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW, Uri.parse(
								result.toString().substring(
										result.toString().toLowerCase(Locale.GERMAN).indexOf("http://"))));
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(browserIntent);
				return;
				}else if (result.toString().toLowerCase(Locale.GERMAN).contains("https://") && magic){
				Log.i("INFO URL", "\""+ result.toString().substring(result.toString().toLowerCase(Locale.GERMAN).indexOf("https://"))+"\"");
					
					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW, Uri.parse(
									result.toString().substring(
											result.toString().toLowerCase(Locale.GERMAN).indexOf("https://"))));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(browserIntent);
					return;
				}else{
					Long isbnVal = null;
					try{
						isbnVal = Long.valueOf(result.toString());
						
						
					}catch (NumberFormatException e){
						// not a number
					}
					if (isbnVal!=null) {
						Log.i("INFO ISBN-Val:", "\""+ isbnVal + "\" value:'"+result.toString()+"' Format: " + result.getBarcodeFormat());
						String longString=String.format(Locale.GERMAN, "%0" + result.toString().length() + "d", isbnVal);
						// Numeric codes are opened only when magic is set; otherwise control falls
						// through to Preferences.safe.
						if (magic && result.toString().equals(longString)) {
							if (ScanUtils.isISBN(result.toString())){
								Log.i("INFO ISBN", "\""+ result.toString()+"\"");
								String url=Utils.getShoppingURL(context) + result.toString();
								Utils.startWebActivity(context,url,result.toString());
							}else{
								Log.i("INFO not ISBN", "\""+ result.toString()+"\"");
								String url=Utils.getShoppingURL(context) + result.toString();
								Utils.startWebActivity(context,url,result.toString());
							}
							return;
						}
					
					}
				
				}
			
		} else {
			Log.i(TAG, "Nothing detected");
			if (menu!=null){
				Log.i(TAG, "setIcon ic_action_scan_codeno");
				menu.findItem(R.id.action_qr).setIcon(R.drawable.ic_action_scan_codeno);
				Utils.displayToast(context,context.getString(R.string.ToastScanNone),
				Toast.LENGTH_SHORT);
			}
		}
		Preferences.safe(context,"NO","FIRST_SCAN");
	}

	/**
	 * Returns the first Result found, or null on a bad Uri, an unreadable image, a memory or size
	 * error, cancellation, or exhaustion of all sizes; running is cleared on every return.
	 */
	public Result decodeAndDisplay(Context c, Uri uri) {

		if (uri == null){
			running=false;
			return null;
		}
		if (uri.toString().equals("")){
			running=false;
			return null;
		}
		Log.i("DecodeInBackGround Uri:", uri.toString());

		int rotate = 0;
		int scale;
		int i = 0;
		int iteration = 0;
		BitmapFactory.Options o;
		o = new BitmapFactory.Options();
		Bitmap tmp;
		// Sampling by 2 halves each side, so a 4000x3000 file yields a 2000x1500 bitmap, and width
		// and height below refer to that halved image.
		o.inSampleSize = 2;
		try {
			tmp = BitmapFactory.decodeFile(uri.toString(), o);
		}catch(Exception e){
			Log.e(TAG,"Exception "+e.toString());				
			cancel=false;
			return null;
		}

		if(tmp==null) {
			InputStream in;
			try {
				in = c.getContentResolver().openInputStream(Uri.parse("file://" +uri));
			}catch(FileNotFoundException e){
				Log.e(TAG,"FileNotFoundException: "+uri.toString() +"\n"+e.toString());				
				cancel=false;
				return null;
			}

			tmp = BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (IOException e) {
				// read already
			}
		}
		
		if (tmp == null) {
			Log.e(TAG,"Uri is not a Bitmap," + uri.toString());
		
			running=false;
			return null;
		}

		int width = tmp.getWidth();
		int height = tmp.getHeight();
		
		// A null grey copy means allocation failed, and the method then goes straight to the final
		// return null.
		Bitmap bmap=toGrayscale(tmp);

		if (bmap != null) {

			// The colour original is no longer needed once the grey copy exists.
			tmp.recycle();
			System.gc();

			MultiFormatReader multiFormatReader = new MultiFormatReader();
			Hashtable<DecodeHintType, Object> hintsMap = new Hashtable<DecodeHintType, Object>();
			Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
			formats.addElement(BarcodeFormat.QR_CODE);
			formats.addElement(BarcodeFormat.EAN_13);
			formats.addElement(BarcodeFormat.EAN_8);
			formats.addElement(BarcodeFormat.CODE_128);
			formats.addElement(BarcodeFormat.UPC_E);
			formats.addElement(BarcodeFormat.UPC_A);
			formats.addElement(BarcodeFormat.CODE_39);
			formats.addElement(BarcodeFormat.CODE_93);
			formats.addElement(BarcodeFormat.DATA_MATRIX);
			formats.addElement(BarcodeFormat.PDF_417);
			formats.addElement(BarcodeFormat.ITF);
			formats.addElement(BarcodeFormat.AZTEC);
			formats.addElement(BarcodeFormat.RSS_14);
			formats.addElement(BarcodeFormat.RSS_EXPANDED);
			formats.addElement(BarcodeFormat.CODABAR);
			formats.addElement(BarcodeFormat.MAXICODE);
			formats.addElement(BarcodeFormat.UPC_EAN_EXTENSION);
			// Restricts the reader to the listed formats; decodeWithState reuses these hints on
			// every attempt.
			hintsMap.put(DecodeHintType.POSSIBLE_FORMATS, formats);
			multiFormatReader.setHints(hintsMap);

			// the scan icon toggles every 250 ms while decoding
			long lastMillis = SystemClock.uptimeMillis();
			boolean lastfirst = true;

			// Resulted Bitmap
			Bitmap resultBitmap2 = null;

			while (true) {
				if (cancel){
					Log.i(TAG,"DecodeInBackGround.cancel => false");
					cancel=false;
					running=false;
					return null;
				}
				iteration++;
				// Posts an icon update to the UI thread on every attempt; lastfirst flips at most
				// once per 250 ms, which makes the icon alternate.
				if ((lastActivity != null) && (menu!=null)){
					if (SystemClock.uptimeMillis() - lastMillis >= 250) {
						Log.i(TAG, "Update icon "+(lastActivity != null)+" / "+(menu!=null));
						lastMillis = SystemClock.uptimeMillis();
						lastfirst = !lastfirst;
					}
					if(lastfirst){
						Log.i(TAG, "Update icon ic_action_scan_doing");
						lastActivity.runOnUiThread(new Runnable() {
			                @Override
			                public void run() {
			                	menu.findItem(R.id.action_qr).setIcon(R.drawable.ic_action_scan_doing);
			                }
			            });
					}else{
						Log.i(TAG, "Update icon ic_action_scan_barcode2");
						lastActivity.runOnUiThread(new Runnable() {
			                @Override
			                public void run() {
			                	menu.findItem(R.id.action_qr).setIcon(R.drawable.ic_action_scan_start);
			                }
			            });
					}
				}
				// i is chosen only on the first pass because it stays nonzero afterwards and only
				// doubles; a 5000x3000 bitmap gives i = 2, and square images take neither branch
				// and start at 1.
				if (i==0 && width > height && width > 2048){
					i=(width/2048);
				}
				if (i==0 && width < height && height > 2048){
					i=(height/2048);
				}
				if (i==0){
					i=1;
				}
				// Width of the unrotated scaled image, used by the stop test at the end of the
				// loop.
				scale = width/i;
				Log.i(TAG, "scale:"+scale+" i:"+i+" bitmapHeight:"+height+" bitmapWidth:"+width);
				// Resizing Bitmap
				if (rotate != 0) {
					// Rotate the bitmap
					Matrix matrix = new Matrix();
					// Rotation and 1/i shrinking are combined in one matrix that is applied to the
					// full grey bitmap.
					matrix.postRotate(rotate);
					matrix.postScale(1f / i, 1f / i);

					try{
						resultBitmap2 = Bitmap.createBitmap(bmap, 0, 0, width,
								height, matrix, true);
					}catch (IllegalArgumentException e){
						Log.e(TAG,"IllegalArgumentException (1)["+iteration+"] "+i+" /["+(width / i)+"]["+(height / i)+"]"+e.getLocalizedMessage());
						Utils.displayToast(context,"IllegalArgumentException (2)["+(width / i)+"]["+(height / i)+"]",Toast.LENGTH_SHORT);
						running=false;
						return null;
					}  catch (OutOfMemoryError e) {
						Utils.displayToast(context,"OutOfMemory (1)",Toast.LENGTH_SHORT);
						running=false;
						return null;
					}
				} else {
					try{
						// Rotation 0 only shrinks, to width/i by height/i.
						resultBitmap2 = Bitmap.createScaledBitmap(bmap, (int)((float)width/(float)i), (int)((float)height/(float)i), true);
					}
					catch (IllegalArgumentException e){
						Log.e(TAG,"IllegalArgumentException (2)["+(width / i)+"]["+(height / i)+"]"+e.getLocalizedMessage());
						Utils.displayToast(context,"IllegalArgumentException (2)["+(width / i)+"]["+(height / i)+"]",Toast.LENGTH_SHORT);
						running=false;
						return null;
					}  catch (OutOfMemoryError e) {
						Utils.displayToast(context,"OutOfMemory (1)",Toast.LENGTH_SHORT);
						running=false;
						return null;
					}
				}

				int maxWidth;
				int maxHeight;
				try{
					maxWidth = resultBitmap2.getWidth();
					maxHeight = resultBitmap2.getHeight();
				}catch (IllegalArgumentException e){
					Log.e(TAG,"IllegalArgumentException ["+(width / i)+"]["+(height / i)+"]"+e.getLocalizedMessage());
					Utils.displayToast(context,"IllegalArgumentException (2)["+(width / i)+"]["+(height / i)+"]",Toast.LENGTH_SHORT);
					running=false;
					return null;
				}
				try {
					int[] pixels;
					try {
						System.gc();
						// One ARGB int per pixel, as RGBLuminanceSource expects.
						pixels = new int[maxWidth * maxHeight];
					} catch (OutOfMemoryError ex) {
						
						Log.e(TAG,"Not enough Memory for deeper Scan [" + maxWidth + "]["
						+ maxHeight + "] :(" + i+ ")");
						Utils.displayToast(context,"Not enough Memory for deeper Scan (3) [" + maxWidth + "]["
								+ maxHeight + "] :(" + i + ")",Toast.LENGTH_SHORT);
						running=false;
						return null;
					}

					try{
						resultBitmap2.getPixels(pixels, 0, maxWidth, 0, 0, maxWidth, maxHeight);
					}catch (IllegalArgumentException e){
							Log.e(TAG,"IllegalArgumentException [" + maxWidth + "/"
									+ maxHeight + "]");
							Utils.displayToast(context,"IllegalArgumentException (4)[" + maxWidth + "/"
									+ maxHeight + "]",Toast.LENGTH_SHORT);
							running=false;
							return null;
					}catch (ArrayIndexOutOfBoundsException e){
						Log.e(TAG,"ArrayIndexOutOfBoundsException [" + maxWidth + "/"
								+ maxHeight + "]");
						Utils.displayToast(context,"ArrayIndexOutOfBoundsException (5) [" + maxWidth + "/"
								+ maxHeight + "]",Toast.LENGTH_SHORT);
						running=false;
						return null;
					}
					if (resultBitmap2 != null) {
						// Recycled as soon as its pixels are copied, since the luminance source
						// works only on the array.
						resultBitmap2.recycle();
					}
					
					RGBLuminanceSource source = new RGBLuminanceSource(maxWidth, maxHeight, pixels);
					BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

					try {
						// decodeWithState throws when no code is found; the catch below logs it
						// and the loop moves on to the next orientation.
						Result result = multiFormatReader.decodeWithState(bitmap);

						if (result != null) {
							Log.i("DecodeInBackGround","Code found:'" + result.toString()+"'");
							// rotate and i still describe the successful attempt here, because
							// they advance only after a failure.
							String opti=optimize(c,maxWidth,maxHeight,rotate,scale,i,width,height,"~"+result.getBarcodeFormat()+"~");
							if (Utils.isCodePerKamera(context)){
								DatabaseHandler db=new DatabaseHandler(context);
								db.addImage(uri.toString(), result.toString(), opti);
								Log.i("DecodeInBackGround","db.addImage(): "+uri.toString()+"/"+result.toString());
							}
							
							running=false;
							return result;
						}
					} catch (Exception ex) {
						Log.i("DecodeInBackGround","Decode failed 1" + ex.toString());
						Log.i("DecodeInBackGround","Decode failed try again with another scale.., scale="+scale+" i="+i+" scaledWidth="+maxWidth+" scaledHeight="+maxHeight);
					}
				} catch (Exception ex) {
					Utils.displayToast(context,"Exception (6)" + ex.getLocalizedMessage(),Toast.LENGTH_SHORT);
				}
				// Orientations cycle 0, 180, 270, 90, 45, 135, with i doubling on the wrap back to
				// 0, so each size gets six attempts.
				switch (rotate) {
				
				case 0:
					rotate = 180;
					break;
				case 90:
					rotate = 45;
					break;
				case 45:
					rotate = 135;
					break;
				case 135:
					rotate = 0;
					i=i*2;
					break;
				case 180:
					rotate = rotate+90;
					break;
				case 270:
					rotate = 90;
					break;
				}
				Log.i("DecodeInBackGround","rotated = " + rotate);

				// Tests the scale of the attempt just made, so the first size below 160 is still
				// tried once: width 1000 gives six attempts each at 1000, 500 and 250, then one at
				// 125, then stops after 19.
				if (scale > width || scale<160) {
					optimize(c,maxWidth,maxHeight,rotate,scale,i,width,height,"None~ ~");
					Utils.displayToast(context,context.getString(R.string.ToastScanNone),Toast.LENGTH_SHORT);
					running=false;
					return null;
				}

			}
		}

		running=false;
		return null;
	}
	
	/**
	 * Draws the original through a saturation 0 colour matrix into a new ARGB_8888 bitmap of the
	 * same size; it returns null if that allocation runs out of memory, and the partly drawn
	 * bitmap if memory runs out later.
	 */
	private static Bitmap toGrayscale(Bitmap bmpOriginal)
	{        
	    int height = bmpOriginal.getHeight();
	    int width = bmpOriginal.getWidth();   
	    Bitmap bmpGrayscale=null;
	    try{
		    bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		    final Canvas c = new Canvas(bmpGrayscale);
		    final Paint paint = new Paint();
		    final ColorMatrix cm = new ColorMatrix();
		    cm.setSaturation(0);
		    final  ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		    paint.setColorFilter(f);
		    c.drawBitmap(bmpOriginal, 0, 0, paint);
	    }
	    catch (java.lang.OutOfMemoryError ex)
        {
			// keep whatever could be created
        }
	    return bmpGrayscale;
	}
	
	/**
	 * Builds a summary such as "Code:~QR_CODE~:sW:1000 sH:750 r:0 s:1000 i:1 bW:1000 bH:750" and
	 * sends it with the installation id when optimizing is on, or sends just "=None" otherwise;
	 * the summary is returned in either case so decodeAndDisplay can store it.
	 */
	public static String optimize(Context c, int maxWidth, int maxHeight, int rotate, int scale, int i,
			int width, int height, String code) {

		String s = "Code:"+code+":sW:" + maxWidth + " sH:"
		+ maxHeight + " r:" + rotate + " s:" + scale + " i:" + i
		+ " bW:" + width + " bH:" + height;

		Log.i(TAG,
				"Optimize:" + s + "c:" + code);

		if (Utils.isOptimizeOn(c)) {
			Utils.sendOptimizeInBackground(Installation.getUniqueID(c)
					+ "=" + s);
		} else {
			Utils.sendOptimizeInBackground(Installation.getUniqueID(c)
					+ "=None");
		}
		return s;
	}
}

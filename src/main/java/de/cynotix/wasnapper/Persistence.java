/*
 * Stores one string in the file REDSNAPPER.tsk inside a RedSnapper folder under the public DCIM
 * directory, creating the folder when needed. getValue reads the whole file back and compare tests
 * it against a value. setValue and appendValue both call write, which replaces the file's content,
 * and deleteFile removes the file.
 */
package de.cynotix.wasnapper;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Persistence
{
	private static final String TAG = "Persistence";

	/**
	 * Returns true only when the stored text equals value; a null value gives false.
	 */
	public static boolean compare(Context context, String value) 
	{
		boolean ret = false;
		String getVal = getValue(context);
		if(getVal!=null) 
		{
			ret = getVal.equals(value);
		}
		return ret; 
	}

	public static String getValue(Context context) 
	{
		String retVal = null;
		BufferedReader inBuff = null;

		String PathUSB = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "RedSnapper/";		
		File theDirectory = new File(PathUSB);
		// The "" set in this branch and the next is overwritten below, because the read either
		// succeeds or lands in the catch.
		if (!theDirectory.exists()) 
		{
			boolean result = theDirectory.mkdir();
			if (result)
			{
				Log.i(TAG, "Directory created ("+ PathUSB +")");
			}
			else 
			{
				Log.i(TAG, "!theDirectory.exists() ("+ PathUSB +")");
			}
			retVal="";
		}		
		String sFileName=PathUSB +"REDSNAPPER.tsk";
		File theFile = new File(sFileName);
		// FileInputStream throws FileNotFoundException, an IOException, for a missing file, so the
		// method then returns "-".
		if(!theFile.exists()) 
		{
			Log.i(TAG, "!theFile.exists()) ("+ sFileName +")");
			retVal="";
		}
		try
		{
			String inputLine;
			StringBuffer outStringBuf = new StringBuffer();	
			FileInputStream fIn =  new FileInputStream(theFile);			
			
			InputStreamReader isr = new InputStreamReader(fIn);
			inBuff = new BufferedReader(isr);

			// readLine drops line breaks, so a file holding "a\nb" comes back as "ab".
			while ((inputLine = inBuff.readLine()) != null) 
			{
				outStringBuf.append(inputLine);
			}
			inBuff.close();	
			Log.i(TAG, "outStringBuf.toString() ("+ outStringBuf.toString() +")");
			retVal=outStringBuf.toString();
		} 
		catch (IOException e) 
		{
			// Any read failure yields "-", never null.
			retVal="-";
		}
		finally 
		{
			try 
			{
				if (inBuff != null) 
				{				
					inBuff.close();
				}
			} 
			catch (IOException e) 
			{
			}
		}
		return retVal;
	}

	/**
	 * Same effect as setValue: write truncates the file and stores only value.
	 */
	public static boolean appendValue(String value, Context context) 
	{
		Log.i(TAG, "appendValue ("+ value +")");
		return write(value, context);
	}

	public static boolean setValue(String value, Context context) 
	{
		Log.i(TAG, "setValue ("+ value +")");
		return write(value, context);
	}

	/**
	 * FileOutputStream on a File truncates existing content. A failed mkdir goes unchecked and
	 * surfaces as an IOException when opening, which returns false.
	 */
	public static boolean write(String value, Context context) 
	{
		OutputStreamWriter osw = null;
		boolean ret = true;		
		String PathUSB = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "RedSnapper/";		
		File theDirectory = new File(PathUSB);
		if (!theDirectory.exists()) 
		{
			Log.i(TAG, "mkdir ("+ PathUSB +")");
			theDirectory.mkdir();
		}		
		try 
		{
			String sFileName=PathUSB +"REDSNAPPER.tsk";
			FileOutputStream fOut = new FileOutputStream(new File(sFileName));
			osw = new OutputStreamWriter(fOut);
			osw.write(value);			
			osw.flush();
			osw.close();
			Log.i(TAG, "write ("+ sFileName +" / "+ value +")");
		} 
		catch (IOException e) 
		{
			ret = false;
		} 
		finally 
		{
			if (osw != null) 
			{
				try 
				{
					osw.close();
				} 
				catch (IOException e) 
				{

				}
			}
		}
		return ret;
	}

	/**
	 * Does nothing when the folder or the file is absent; the result of delete is not checked.
	 */
	public static void deleteFile(Context context)
	{
		String PathUSB = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "RedSnapper/";
		File theDirectory = new File(PathUSB);
		if (theDirectory.exists()) 
		{
			String sFileName=PathUSB +"REDSNAPPER.tsk";
			File theFile = new File(sFileName);
			if (theFile.exists()) 
			{
				theFile.delete();
				Log.i(TAG, "File deleted ("+ sFileName +")");
			}
		}
	}
}

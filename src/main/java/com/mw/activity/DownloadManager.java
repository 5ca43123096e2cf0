/*
 * Downloads an asset zip over HTTP on a background AsyncTask, saves it to external storage or the
 * app files directory, unpacks it there, and records the path and a ready flag in
 * MWDeviceGlobals.config. One instance is cached in MWActivity.assetdm by getInstance, and
 * constructing it starts a download unless areAssetsReady finds both the stored flag and a "lock"
 * file under the stored path. Control loops through downloaded: a negative code launches a new
 * task while retries remain, and a non-negative code unpacks, with any failure re-entering as -1.
 * The field transferred is written by the background task and read by getProgress, and -1 in it
 * marks completion.
 */
package com.mw.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HeaderElement;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpException;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpResponseInterceptor;
import ch.boye.httpclientandroidlib.client.entity.GzipDecompressingEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.protocol.HttpContext;

import com.mw.commonutils.MWActivity;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.commonutils.MWHttpConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadManager
{
	/**
	 * Bytes written in the current attempt; reset to 0 before each attempt and set to -1 once
	 * unpacking succeeds.
	 */
	public int transferred = 0;
	/**
	 * Counts every negative-code call to downloaded, including the one made by the constructor.
	 */
	public int retryCount = 0;
	
	/**
	 * With retryCount starting at 0, tasks launch for counts 0 through 3, so there are at most
	 * four attempts in all.
	 */
	public static final int MAX_RETRY = 4;
	
	/**
	 * Config keys: the boolean ready flag and the folder path that holds the unpacked assets.
	 */
	public static final String ASSETS_READY = "assets_ready";
	public static final String ASSETS_PATH = "assets_path_n";
	
	public static final String ASSET_URL = "https://downloads.example/im/finalsounds_bingo.zip";
	public static final String ASSET_ZIP_FILE = "assets.zip"; 
	/**
	 * 20 MiB (20,971,520 bytes) of free space must be available before a location is chosen.
	 */
	public static final int BYTES_NEEDED = 20 * 1024 * 1024;

	/**
	 * Does the whole job in doInBackground and reports every outcome through dm.downloaded on the
	 * background thread; its result is always null.
	 */
	private static class AssetDownloadTask extends AsyncTask<String, Void, MWHttpConnection.Data>
	{
		DownloadManager dm = null;
		Activity ac = null;
		
		public AssetDownloadTask(DownloadManager dm, Activity ac)
		{
			this.dm = dm;
			this.ac = ac;
		}
		
		@Override
		protected MWHttpConnection.Data doInBackground(String... args)
		{
			String path = null;
			// Location code: 0 for external storage, 1 for the internal files directory, -1 when
			// neither qualifies.
			int code = -1;
			boolean isSDPresent = false;
			
			try
			{
				if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
				{
					// External storage is used only below API 23 with the write permission
					// granted; otherwise control falls through to the internal files directory.
					if (Build.VERSION.SDK_INT < 23 && ContextCompat.checkSelfPermission(ac, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
					{
						File extdir = Environment.getExternalStorageDirectory();
						StatFs stats = new StatFs(extdir.getAbsolutePath());
						// Both factors are cast to long before multiplying; 10,000,000 blocks of
						// 4096 bytes would overflow an int.
						long freebytes = (long)stats.getAvailableBlocks() * (long)stats.getBlockSize();
						if (freebytes >= BYTES_NEEDED)
							isSDPresent = true;
					}
				}
			}
			catch (Throwable th) { }
			
			try
			{
				if (isSDPresent)
				{
					path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Bingo_Tambola_n2/";
					code = 0;
				}
				else
				{
					// Takes the files directory from MWActivity.getCurrentKnownActivity(), not
					// from ac.
					File extdir = MWActivity.getCurrentKnownActivity().getFilesDir();
					StatFs stats = new StatFs(extdir.getAbsolutePath());
					long freebytes = (long)stats.getAvailableBlocks() * (long)stats.getBlockSize();
					if (freebytes >= BYTES_NEEDED)
					{
						path = MWActivity.getCurrentKnownActivity().getFilesDir() + "/.Bingo_Tambola_n2/";
						code = 1;
					}
				}
			} catch (Throwable th) { }

			try
			{
				// No location with enough space counts as a failed attempt and triggers the next
				// retry.
				if (code < 0)
					dm.downloaded(code, null, ac);
				else
				{
					DefaultHttpClient httpclient = new DefaultHttpClient();
					// When Content-Encoding lists gzip, the entity is wrapped in
					// GzipDecompressingEntity, so the bytes saved are the decoded body.
					httpclient.addResponseInterceptor(new HttpResponseInterceptor() 
					{
	                     @Override
	                     public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException 
	                     {
	                         HttpEntity entity = response.getEntity();
	                         Header ceheader = entity.getContentEncoding();
	                         if (ceheader != null) 
	                         {
	                             HeaderElement[] codecs = ceheader.getElements();
	                             for (int i = 0; i < codecs.length; i++) 
	                             {
	                                 if (codecs[i].getName().equalsIgnoreCase("gzip")) 
	                                 {
	                                     response.setEntity(new GzipDecompressingEntity(response.getEntity()));
	                                     return ;
	                                 }
	                             }
	                         }
	                     }
	         			});
	
	
	                  HttpGet request = new HttpGet(args[0]);
					  HttpResponse response = httpclient.execute(request);
					  // Any status below 400 is treated as success.
					  if (response.getStatusLine().getStatusCode() < 400)
					  {
						  InputStream inputStream = response.getEntity().getContent();
						  File file = new File(path + ASSET_ZIP_FILE);
	
						  // A leftover zip from an earlier attempt is removed, and mkdirs creates
						  // the hidden target folder if it is missing.
						  if (file.exists())
						  {
						     file.delete();
						  }
						  
						  file.getParentFile().mkdirs();

						  FileOutputStream fos = new FileOutputStream(file);
						  BufferedInputStream bis = new BufferedInputStream(inputStream);
						  byte[] buf = new byte[60* 1024];
						  while (true)
						  {
							  int n = bis.read(buf, 0, buf.length);
							  
							  if (n < 0)
								  break;
							  
							  // Updated per chunk so getProgress can report while the copy runs.
							  dm.transferred += n;
							  fos.write(buf, 0, n);
						  }
						  
						  try 	{	fos.close();	} catch (Throwable th) { }
						  try 	{	inputStream.close();	} catch (Throwable th) { }
						  try 	{	bis.close();	} catch (Throwable th) { }

						  // Unpacking runs inside downloaded, still on this background thread.
						  dm.downloaded(code, path, ac);
					  }
					  else
						  dm.downloaded(-1, null, ac);
				}
			}
			
			catch (Throwable th)
			{
				// Any exception, such as a broken connection mid-copy, counts as a failed attempt.
				dm.downloaded(-1, null, ac);
			}
			return null;
		}
		
	}
	
	/**
	 * Reached only through getInstance; if the assets are not ready, it launches the first attempt
	 * straight away.
	 */
	private DownloadManager(Activity ac)
	{
		retryCount = 0;
		
		if (!areAssetsReady())
			downloaded(-1, null, ac);
	}

	/**
	 * Creates the instance on first call and stores it in MWActivity.assetdm; later calls return
	 * it and ignore ac.
	 */
	public static DownloadManager getInstance(Activity ac)
	{
		if (MWActivity.assetdm == null)
			MWActivity.assetdm = new DownloadManager(ac);
		
		return MWActivity.assetdm;
	}

	/**
	 * True only when the config flag is set and path + "lock" exists; unpackZip creates that lock
	 * only after every entry is extracted.
	 */
	public boolean areAssetsReady()
	{
		boolean assets_ready = false;
		try 
		{
			// A failed lookup leaves the flag false, so the assets are treated as not ready.
			assets_ready = MWDeviceGlobals.config.getBoolean(ASSETS_READY);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		if (assets_ready)
		{
			String path = null;
			try
			{
				path = MWDeviceGlobals.config.getString(ASSETS_PATH);
			} catch (Exception e) {		e.printStackTrace();	}
				
			try
			{
				File f = new File(path + "lock");
				if (f.exists())
					return true;
			} catch (Throwable th) { }
		}
		
		return false;
	}
	
	/**
	 * Maps high, medium and low density to "hdpi", "mdpi" and "ldpi"; any other density, such as
	 * xhdpi, falls back to "hdpi".
	 */
	public static String getDensityString(Activity ac)
	{
	    switch(ac.getResources().getDisplayMetrics().densityDpi)
	    {
	    case DisplayMetrics.DENSITY_HIGH:
	      return "hdpi";
	    case DisplayMetrics.DENSITY_MEDIUM:
	      return "mdpi";
	    case DisplayMetrics.DENSITY_LOW:
	        return "ldpi";
	    default:
	      return "hdpi";
	    }
	}
	
	/**
	 * Recurses depth-first and stops at the first child that fails; a directory's own entry is
	 * kept and only its contents are deleted. Any exception, including a null listing, yields
	 * false.
	 */
	public boolean deleteAll (File f)
	{
		try
		{
			if (f.isDirectory())
			{
				for (File ff : f.listFiles())
				{
					if (!deleteAll(ff))
						return false;
				}
			}
			else
			{
				if (f.exists())
					f.delete();
			}
			
			return true;
		}
		catch (Throwable e)
		{
			return false;
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links; the separator suffix stops "/a/bc" from
	 * counting as inside "/a/b".
	 */
	private static boolean isInsideDir(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}
	
	/**
	 * Extracts every entry beneath path, then creates the lock file and deletes the zip; any error
	 * returns false, which downloaded treats as a failed attempt.
	 */
	private boolean unpackZip(String path, String zipname)
    {       
		ZipInputStream zis = null;
        try 
        {
        	InputStream is = new FileInputStream(path + zipname);
        	zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[20*1024];
            
            while ((ze = zis.getNextEntry()) != null) 
            {
                String filename = ze.getName();
                // Checked before anything is written for the entry, and one entry that escapes the
                // folder aborts the whole unpack.
                if (!isInsideDir(new File(path), new File(path + filename)))
                	throw new IOException("zip entry outside target folder: " + filename);
                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) 
                {
                   // An existing directory is emptied; if that fails, it is renamed aside to a
                   // random "tmp" name so a fresh one can be made.
                   File fmd = new File(path + filename);
                   if (fmd.exists())
                   {
                	   if (!deleteAll(fmd))
                		   fmd.renameTo(new File(path + "tmp" + (Math.random()*10000000)));
                   }
                   fmd.mkdirs();
                   continue;
                }

                // The parent folder must already exist, created by an earlier directory entry, or
                // opening the stream throws and the unpack fails.
                FileOutputStream fout = new FileOutputStream(path + filename);
                int count = 0;
                // Reads stop when the current entry is exhausted and read returns -1.
                while ((count = zis.read(buffer))>=0)
                {
                    fout.write(buffer, 0, count);             
                }
                try	{	fout.close();	}	catch (Throwable th)	{	}
                try	{	zis.closeEntry();	}	catch (Throwable th)	{	}
            } 
            
            // The lock is recreated only after all entries are written; the zip is deleted only if
            // that succeeds, and otherwise an exception makes the unpack fail.
            File f = new File(path + "lock");
            if (f.exists())
               f.delete();
            if (f.createNewFile())
            {
            	File ff = new File(path + ASSET_ZIP_FILE);
            	if (ff.exists())
            		ff.delete();
            }
            else
            	throw new Exception ("lock file not created");
        } 
        catch(Throwable th) 
        {
        	th.printStackTrace();
        	return false;
        }

        try 
        {
        	zis.close();
        } catch (Throwable tt) {	}

        return true;
     }
	
	/**
	 * Success path for code >= 0, where path must be the folder holding ASSET_ZIP_FILE; failure
	 * path for code < 0.
	 */
	public void downloaded(int code, String path, Activity ac)
	{
		if (code >= 0)
		{
			boolean success = unpackZip(path, ASSET_ZIP_FILE);
			// A failed unpack re-enters as -1, which uses up one retry.
			if (!success)
				downloaded(-1, null, ac);
			else
			{
				// The path is stored before the ready flag, so a set flag always has a path
				// recorded beside it.
				try	{	MWDeviceGlobals.config.put(ASSETS_PATH, path);	} catch (Throwable th)	{	th.printStackTrace();	}
				try	{	MWDeviceGlobals.config.put(ASSETS_READY, true);	}	catch (Throwable th)	{	th.printStackTrace();	}

				transferred = -1;	// indicate finished state
			}
		}
		else if (code < 0)
		{
			transferred = 0;
			if (retryCount < MAX_RETRY)
			{
				AssetDownloadTask task = new AssetDownloadTask(this, ac);
				task.execute(ASSET_URL);
			}
			// Incremented even when no task is launched, so calls after the limit only raise the
			// count.
			++retryCount;
		}
	}

	/**
	 * Percent of a fixed 4 MiB: 2,097,152 bytes gives 50, and the -1 finished state gives 100.
	 */
	public int getProgress ()
	{
		if (transferred == -1)
			return 100;
		else
			return transferred * 100 / (4 * 1024 * 1024);
	}
}

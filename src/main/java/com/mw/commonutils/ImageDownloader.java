/*
 * Keeps a bounded, newest-first list of image URLs and their bitmaps, fills it from a JSON server
 * response, and downloads missing images one at a time over a single HTTP connection whose
 * callbacks come back to this class. setResponse parses result rows, records uuid-to-URL mappings,
 * pushes each http URL to the front of the list and starts fetching. Each successful download is
 * cropped and scaled, stored in its entry, triggers the next fetch and notifies the callback. The
 * list can be saved to two private files and reloaded. reset hands the current list to a
 * background thread for saving and puts a fresh empty list in its place.
 */
package com.mw.commonutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

import com.mw.activity.MWBitmap;
import com.mw.activity.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDownloader implements MWHttpCallback 
{
	/**
	 * Ordered newest first; insertIntoIms keeps it at most maxSize entries, and a fetch's
	 * connection id is an index into it.
	 */
	public Vector<ImObj> imArr = null;
	
	/**
	 * Static, so at most one background save runs at a time across all instances; it goes back to
	 * null when the save thread finishes.
	 */
	public static Thread savingThread = null;
	
	/**
	 * Scratch buffers used only during save and load, parallel by index (URL i matches image bytes
	 * i); cleared and nulled afterwards.
	 */
	public Vector<String> imUrls;
	public Vector<byte[]> bitBuf;
	/**
	 * Maps each result's uuid to its image URL; setResponse fills it and reset empties it.
	 */
	public HashMap<String, String> uuidImMap;
	
	/**
	 * Placeholder shown in any view whose bitmap is evicted or cleared.
	 */
	public Bitmap fbtmpBitmap;
	/**
	 * Status message taken from the last response's sd.msg.
	 */
	public String msg = "";
	
	/**
	 * One parsed row of a response; setResponse fills the fields in the order they appear in the
	 * delimited string.
	 */
	public static  class Result{
		public String un;
		public String score;
		public String isocc;
		public String imurl;
		public String st;
		public String uuid;
	}
	
	public Vector<Result> rs;
	
	/**
	 * bm stays null until the image is downloaded or loaded from the cache; startImageFetch looks
	 * for such entries.
	 */
	public static class ImObj{
		public String imUrl = null;
		public MWBitmap bm = null;
		public ImObj(String imUrl)
		{
			this.imUrl = imUrl;
		}
	}
	public int maxSize = 22;
	
	public interface ImageDownloadCallback{
		public void dataChanged();
	};
	
	/**
	 * Null means cancelled: downloads that complete afterwards are dropped and no further fetches
	 * are chained.
	 */
	ImageDownloadCallback idc = null;
	/**
	 * The single in-flight download; startImageFetch starts a new one only while this is null.
	 */
	MWHttpConnection mh = null;
	Context ctxt;
	public ImageDownloader(int maxSize, ImageDownloadCallback idc, Context ctxt)
	{
		this.ctxt = ctxt;
		fbtmpBitmap = BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.fbtmp);
		uuidImMap = new HashMap<String, String>();
		// A missing or unreadable cache leaves an empty list and deletes both cache files, so the
		// next save starts fresh.
		try
		{
			imArr = loadImArr();
		}
		catch(Exception e){
			imArr = new Vector<ImObj>();
			//First cleanup the junk that may be lying around from previous executions.
			try{ctxt.deleteFile("imarr1.bin");} catch(Exception e1){}
			try{ctxt.deleteFile("urlarr1.bin");} catch(Exception e1){}
			
		}
		this.maxSize = maxSize;
		this.idc = idc;
		rs = new Vector<Result>();
	}
	
	public ImageDownloader(int maxSize, Context ctxt)
	{
		this(maxSize, null, ctxt);
		fbtmpBitmap = BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.fbtmp);
	}
	
	public void setImageDownloadCallback(ImageDownloadCallback idc)
	{
		this.idc = idc;
	}
	
	/**
	 * Points every ImageView attached to a cached bitmap back at the placeholder and forgets those
	 * views; the bitmaps themselves stay in the list. Errors on a single view are swallowed so the
	 * remaining views are still reset.
	 */
	public void clearImViews ()
	{
		try
		{
			for(int i=0; i<imArr.size(); i++)
			{
				ImObj imo = imArr.elementAt(i);
				if(imo.bm==null) continue;
				try
				{
					Set<ImageView> keys = imo.bm.imViews.keySet(); 
					Iterator<ImageView> keysItr = keys.iterator() ;
					while(keysItr.hasNext())
					{
						try
						{
							ImageView imgview = keysItr.next();
							imgview.setImageBitmap(fbtmpBitmap);
						}
						catch (Throwable e) {
						}
					}
				}
				catch(Throwable e)
				{
				}
				imo.bm.imViews.clear();
			}
		}
		catch(Throwable e)
		{
			
		}
	}
	
	/**
	 * Reloads from the cache only when the list is null or empty; a non-empty list is left as it
	 * is.
	 */
	public void loadImageArr()
	{
		boolean load = false;
		if(null == imArr) load = true;
		else if(imArr.size()==0) {
			load = true;
			imArr = null;
		}
		if(load) {
			try
			{
				imArr = loadImArr();
			}
			catch(Exception e){
				imArr = new Vector<ImObj>();
				//First cleanup the junk that may be lying around from previous executions.
				try{ctxt.deleteFile("imarr1.bin");} catch(Exception e1){}
				try{ctxt.deleteFile("urlarr1.bin");} catch(Exception e1){}
				
			}		
		}
	}
	
	public void cancel()
	{
		idc = null;
	}
	
	/**
	 * Resolves the uuid to an image URL through uuidImMap, then searches the list; returns null
	 * when isuuid is false, the uuid is unknown or the image is not cached.
	 */
	public Bitmap getBitmap(String uuid, boolean isuuid)
	{
		if(isuuid)
		{
			String im = uuidImMap.get(uuid);
			MWBitmap mb = getBitmap(im);
			if(null != mb) return mb.bitmap;
		}

		return null;
	}
	/**
	 * Linear search by exact URL; returns the first match's bitmap, which is still null if that
	 * image has not been downloaded.
	 */
	public MWBitmap getBitmap(String url)
	{
		if(null == url) return null;
		for(int i=0; i<imArr.size(); i++)
		{
			ImObj imo = imArr.elementAt(i);
			if(url.equals(imo.imUrl)) return imo.bm;
		}
		return null;
	}
	
	public void saveImArr() throws Exception
	{
		saveImArr(imArr);
	}
	
	/**
	 * Drains the given list from the front. Each entry with a bitmap is encoded to a temporary
	 * private file, read back as bytes and recorded with its URL, then its bitmap is recycled;
	 * entries without a bitmap are dropped. The byte and URL vectors are then serialized to two
	 * files. An empty list writes nothing, so existing cache files stay.
	 */
	private void saveImArr(Vector<ImObj> imArr) throws Exception
	{
		
		if(imArr.size() > 0)
		{
			bitBuf = new Vector<byte[]>();
			imUrls = new Vector<String>();
			int count = imArr.size();
			for(int i=0; i<count; i++)
			{
				ImObj imo = imArr.elementAt(0);
				if(imo.bm!=null && imo.bm.bitmap!=null) {
					try
					{
						FileOutputStream fos = ctxt.openFileOutput("output.jpg", Context.MODE_PRIVATE);
				        imo.bm.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				        fos.flush();
				        fos.close();
					}
					catch(Exception e){
						e.printStackTrace();
					}
					try
					{
						byte buf[];
				        File file = ctxt.getFileStreamPath("output.jpg");
				        FileInputStream fileInputStream = new FileInputStream(file);
				        buf = new byte[(int) file.length()];
						int n = 0;
						int bytesRead = 0;
						
						// Reads in 1024-byte steps and doubles the buffer when fewer than 1024
						// free bytes remain, so the stored array can be longer than the encoded
						// image.
						while((n=fileInputStream.read(buf, bytesRead, 1024))>=0)
						{
							bytesRead+=n;
							if((bytesRead+1024)>=buf.length){
								byte tmp[] = buf;
								buf = new byte[buf.length*2];
								System.arraycopy(tmp, 0, buf, 0, bytesRead);
							}
						}
						try{fileInputStream.close();} catch(Exception e){e.printStackTrace();}
						bitBuf.add(buf);
						imUrls.add(imo.imUrl);
					}
					catch(Exception e){
						e.printStackTrace();
					}
					
					imo.bm.bitmap.recycle();
					imo.bm = null;
					System.gc();
				}
				imArr.remove(0);
			}
			
			// The two files are parallel: entry i of the byte list belongs to entry i of the URL
			// list.
			FileOutputStream fos = ctxt.openFileOutput("imarr1.bin", Context.MODE_PRIVATE);
			ObjectOutputStream bitStream = new ObjectOutputStream(fos);
			bitStream.writeObject(bitBuf);
			bitStream.flush();
			try{fos.close();} catch(Exception e){e.printStackTrace();}
			try{bitStream.close();} catch(Exception e){e.printStackTrace();}
			
			FileOutputStream fos1 = ctxt.openFileOutput("urlarr1.bin", Context.MODE_PRIVATE);
			ObjectOutputStream urlStream = new ObjectOutputStream(fos1);
			urlStream.writeObject(imUrls);
			urlStream.flush();
			try{fos1.close();} catch(Exception e){e.printStackTrace();}
			try{urlStream.close();} catch(Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * Rebuilds the list from the two cache files, decoding each byte array into a bitmap. Each
	 * entry is inserted at the front, so the rebuilt order is the reverse of the file order. Any
	 * failure is rethrown as a plain Exception, which callers treat as a missing cache.
	 */
	public Vector<ImObj> loadImArr() throws Exception
	{
		try
		{
			FileInputStream fileInputStream = ctxt.openFileInput("imarr1.bin");
			ObjectInputStream bitStream = new ObjectInputStream(fileInputStream);
			bitBuf = (Vector<byte[]>) bitStream.readObject();
			try{fileInputStream.close();} catch(Exception e){e.printStackTrace();}
			try{bitStream.close();} catch(Exception e){e.printStackTrace();}
			
			
			FileInputStream fileInputStream1 = ctxt.openFileInput("urlarr1.bin");
			ObjectInputStream urlStream = new ObjectInputStream(fileInputStream1);
			imUrls = (Vector<String>) urlStream.readObject();
			try{fileInputStream1.close();} catch(Exception e){e.printStackTrace();}
			try{urlStream.close();} catch(Exception e){e.printStackTrace();}
			
			imArr = new Vector<ImObj>();
			int count = imUrls.size();
			for(int i=0; i<count; i++)
			{
				ImObj imobj = new ImObj(imUrls.elementAt(0));
				byte barr[] = bitBuf.elementAt(0);
				imobj.bm = new MWBitmap(BitmapFactory.decodeByteArray(barr, 0, barr.length));
				imArr.add(0, imobj);
				bitBuf.remove(0);
				imUrls.remove(0);
				System.gc();
			}
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception("");
		}
		finally
		{
			// Runs on success and on failure, so the scratch buffers never outlive the load.
			if(imUrls != null) imUrls.clear();
			if(bitBuf != null) bitBuf.clear();
			imUrls = null;
			bitBuf = null;
			System.gc();
		}
		return imArr;
	}
	
	/**
	 * Hands the current list to a background thread that saves it, and at once installs a fresh
	 * empty list and clears the uuid map. If a save is already running, nothing is swapped or
	 * saved. Any in-flight download is stopped either way.
	 */
	public void reset()
	{
		if(null == savingThread){
			final Vector<ImObj> savedArr = imArr;
			imArr = new Vector<ImObj>();
			uuidImMap.clear();
			//This is a huge and lengthy operation, do not perform this in UI thread.
			savingThread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						saveImArr(savedArr);
					}
					catch(Exception e){
						e.printStackTrace();
						//Saving failed, delete the cache files.
						try{ctxt.deleteFile("imarr1.bin");} catch (Exception e2){}
						try{ctxt.deleteFile("urlarr1.bin");} catch (Exception e2){}
						
						
					}
					finally{
						if(imUrls != null) imUrls.clear();
						if(bitBuf != null) bitBuf.clear();
						imUrls = null;
						bitBuf = null;
						System.gc();
					}
					// This recycles any bitmaps still left in the saved list after the save.
					if(null!=savedArr)
					{
						for(int i=0; i<savedArr.size(); i++)
						{
							ImObj imo = savedArr.get(i);
							if(null == imo.bm) continue;
							if(null!=imo.bm.bitmap) imo.bm.bitmap.recycle();
							imo.bm = null;
						}
						savedArr.clear();
					}
					System.gc();
					// Cleared last, so a later reset can start a new save only after this one has
					// fully finished.
					savingThread = null;
				}
			};
			savingThread.start();
		}
		if(null != mh)
		{
			mh.stopAndCleanup();
		}
	}
	
	public Bitmap getFBTempBitmap()
	{
		return fbtmpBitmap;
	}
	
	public void insertIntoIms(String url)
	{
		//Move the url to the top of the list, evicting the oldest entry beyond maxSize.
		if(null != mh) {
			// The running download is stopped because its id is a list index, and inserting at the
			// front shifts every index by one.
			mh.stopAndCleanup();
			mh = null;
		}
		// An empty URL is ignored, but the download above has already been stopped.
		if(url.length()==0) return;
		
		
		for(int i=0; i<imArr.size(); i++)
		{
			ImObj imo = imArr.elementAt(i);
			if(url.equals(imo.imUrl)) {
				imArr.remove(imo);
				imArr.add(0, imo);
				return;
			}
		}
		boolean notifyDataChanged = false;
		ImObj imo = new ImObj(url);
		imArr.add(0, imo);
		// With maxSize 22, adding a 23rd entry evicts the last one: its views get the placeholder
		// and its bitmap is recycled. The callback is told only if a bitmap was actually dropped.
		if(imArr.size()>maxSize)
		{
			ImObj oldest = imArr.elementAt(imArr.size()-1);
			if(null != oldest.bm) 
			{
				Set<ImageView> keys = oldest.bm.imViews.keySet(); 
				Iterator<ImageView> keysItr = keys.iterator() ;
				while(keysItr.hasNext())
				{
					try
					{
						ImageView imgview = keysItr.next();
						imgview.setImageBitmap(fbtmpBitmap);
					}
					catch (Throwable e) {
					}
				}
				if(oldest.bm.bitmap!=null) oldest.bm.bitmap.recycle();
				notifyDataChanged = true;
				oldest.bm = null;
			}
			imArr.removeElementAt(imArr.size()-1);
			if(notifyDataChanged) {
				if(idc != null)
				{
					idc.dataChanged();
				}
			}
		}
	}
	
	/**
	 * Only one download runs at a time; if mh is set, nothing starts. The connection's id records
	 * the list index so the response can be stored in the right entry.
	 */
	public void startImageFetch(int i)
	{
		//Start fetching the first image from index i on that has no bitmap yet.
		try
		{
			for(; i<imArr.size(); i++)
			{
				ImObj imo = imArr.elementAt(i);
				if(imo.bm==null && mh ==null)
				{
					mh = new MWHttpConnection(imo.imUrl, this);
					mh.id = i;
					mh.binary = true;
					mh.fetch();
					break;
				}				
			}
		}
		catch(Exception e){}
	}
	
	public int getFetchCount(){
		if(null==imArr) return 0;
		return imArr.size();
	}
	
	public void setResponse(String resp)
	{
		try
		{
			JSONObject obj = new JSONObject(resp);
			JSONObject jobj = obj.getJSONObject("sd");
			JSONArray arr = jobj.getJSONArray("data");
			msg = obj.getJSONObject("sd").getString("msg");
			int arrSize = arr.length();
			rs.clear();
			for(int i=0; i<arrSize; i++)
			{
				String str = arr.getString(i);
				String delim = "<<>>";
				String un="", ic="", score="", st="", uuid="", imurl="";
				Result r = new Result();
				// Each pass takes the text before the next delimiter, then skips its four
				// characters. For "a<<>>b<<>>c<<>>d<<>>e<<>>f", passes 0 to 4 take a to e; pass 5
				// finds no delimiter, takes the rest, f, and ends the loop.
				for(int j=0; ; j++){
					int ind = str.indexOf(delim);
					switch(j)
					{
						case 0:
							un = str.substring(0,ind);
							r.un = un;
							break;
						case 1:
							ic = str.substring(0,ind);
							r.isocc = ic;
							break;
						case 2:
							score = str.substring(0,ind);
							r.score = score;
							break;
						case 3:
							st = str.substring(0,ind);
							r.st = st;
							break;
						case 4:
							uuid = str.substring(0,ind);
							r.uuid = uuid;
							break;
						case 5:
							imurl = str.substring(0);
							r.imurl = imurl;
							break;
					}
					if(ind<0)
					{
						break;
					}
					str = str.substring(ind+4);
				}
				rs.add(r);
				uuidImMap.put(uuid, imurl);
				if(imurl.startsWith("http://")) insertIntoIms(imurl);
			}
			startImageFetch(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void connectionFailed(MWHttpConnection conn, int code, String msg) {
		mh = null;
		if(idc!=null) startImageFetch(conn.id+1);
	}
	
	@Override
	public void connectionSuccessful(MWHttpConnection conn, String data) {
		
	}
	
	@Override
	public void connectionSuccessful(MWHttpConnection conn, byte buf[], int len) {
		try
		{
			mh = null;
			if(idc==null){
				return;
			}
			ImObj imo = imArr.elementAt(conn.id);
			Bitmap temp = BitmapFactory.decodeByteArray(buf, 0, len);
			Bitmap targetBitmap = temp;
			if(temp!=null){
				// The output is 65 density-independent pixels square; at density 2.0 that is 130
				// by 130 pixels.
				int standardSize = 65;
				float scale = ctxt.getResources().getDisplayMetrics().density;
				int mOutputX = (int) (standardSize * scale);
				int mOutputY = (int) (standardSize * scale);
				targetBitmap = Bitmap.createBitmap(mOutputX, mOutputX, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(targetBitmap);
				
				//Crop the top-left square of the image and scale it to the output size.
				int srcX=temp.getWidth(),srcY=temp.getHeight(),m;
			    // m is the shorter side: a 200 by 100 image gives m 100, so its top-left 100 by
			    // 100 square is scaled to the output size.
			    if(srcX > srcY) m = srcY;
			    else if(srcX < srcY) m = srcX;
			    else m = srcX;

			    Rect src = new Rect(0, 0, m, m);
			    Rect dst = new Rect(0, 0, mOutputX, mOutputY);
			    canvas.drawBitmap(temp, src, dst, null);
			    temp.recycle();
				
			}
			imo.bm = new MWBitmap((targetBitmap));
			
			// Fetching continues from the next index, so images download in list order.
			startImageFetch(conn.id+1);
			idc.dataChanged();
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
}

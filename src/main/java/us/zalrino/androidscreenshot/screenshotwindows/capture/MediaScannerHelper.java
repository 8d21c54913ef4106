/*
 * Gets the Android media scanner to index a list of file paths on a background thread. Callers
 * queue paths with addPath and then call scanFiles. scanFiles drops paths whose files no longer
 * exist and broadcasts a scan request for a parent folder instead. It then connects a
 * MediaScannerConnection, which asks for each remaining path to be scanned and disconnects once
 * the completions have arrived. If creating or connecting the connection throws, each path is sent
 * as a scan-file broadcast instead. The path list is kept between calls, so a later scanFiles also
 * rescans earlier paths.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class MediaScannerHelper
{
	  /**
	   * Paths accumulate across scanFiles calls; only missing files are removed, and only by the
	   * scan thread.
	   */
	  ArrayList<String> paths = new ArrayList<String>();
	  Context x = null;
	  MediaScannerConnection scanner = null;
	  /**
	   * Set by onMediaScannerConnected after all scan requests are issued; together with
	   * scansCompleted it decides when the connection is closed.
	   */
	  boolean scanCompleted = false;
	  int scansCompleted = 0;

	  public MediaScannerHelper(Context mx)
	  {
	    x = mx;
	  }

	  /**
	   * Clears the context and disconnects the scanner; if scanner is null, the inner try throws
	   * and the exception is ignored. The scan thread reads x, so call this only once scanning is
	   * no longer needed.
	   */
	  public final void release()
	  {
	    try
	    {
	      x = null;
	      try
	      {
	        scanner.disconnect();
	      }
	      catch (Exception perr)
	      {
	      }
	      scanner = null;
	    }
	    catch (Exception perr)
	    {
	    }
	    catch (Error perr)
	    {
	    }
	  }

	  public final void addPath(String path)
	  {
	    try
	    {
	      paths.add(path);
	    }
	    catch (Exception perr)
	    {
	    }
	  }
	  
	  public final void disconnectScanner()
	  {
	    try
	    {
		    if (scanner != null)
		    {
		      scanner.disconnect();
		      scanner = null;
		    }
	    }
	    catch (Exception perr)
	    {
	    }
	  }

	  public final void scanFiles()
	  {
	    // Both counters are reset before the thread starts, so completions counted in an earlier
	    // run do not count toward this one.
	    scanCompleted = false;
	    scansCompleted = 0;
	    try
	    {
	      new Thread(new Runnable()
	      {
	        @Override
	        public final void run()
	        {
	          try
	          {
	        	  String sFolder = "";
	        	  for (Iterator<String> iterator = paths.iterator(); iterator.hasNext();)
	        	  {
					String path = iterator.next();
					  try
					  {
						  File fl = new File(path);
						  if (fl.exists())
						  {
							  // existing files are scanned individually below
						  }
						  else
						  {
							  // a missing file: drop it and refresh its parent folder instead
							  try
							  {
								  // Only the parent of the last missing path survives the loop.
								  // For example, with missing a/x.png and b/y.png, only folder b
								  // is broadcast.
								  sFolder = (new File(path).getParent());
								  // Removing through the iterator keeps the loop valid and leaves
								  // only existing files for the scanner.
								  iterator.remove();
							  }
					    	  catch (Exception e1)
					    	  {
							  }
						  }
					  }
					  catch (Exception e)
					  {
					  }
				  }
				  if (!sFolder.equals(""))
	        	  {
					  x.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
		  				Uri.fromFile(new File(sFolder))));
	    		  }
	          } catch (Exception e) {
	        	  
	          }
	          try
	          {
		        if (scanner != null)
		        {
		          // A connection left over from an earlier run is closed before a new one replaces
		          // it.
		          scanner.disconnect();
		          scanner = null;
		        }
	          }
	    	  catch (Exception e1)
	    	  {
			  }
	          try
	          {
	        	  // If every path was removed as missing, no connection is opened at all.
	        	  if (paths.size() != 0) {
	        	  scanner = new MediaScannerConnection(x, new MediaScannerConnection.MediaScannerConnectionClient()
	              {
	                @Override
	                public final void onMediaScannerConnected()
	                {
	                  try
	                  {
	                    if (scanner != null)
	                    {
	                    
	                      for (Iterator<String> pathIterator = paths.iterator(); pathIterator.hasNext();)
	                      {
	                        String path = (String)pathIterator.next();
	                        scanner.scanFile(path, null);
	                      }
	                    }
	                  }
	                  catch (Exception perr)
	                  {
	                  }
	                  // Every completion is counted; the last path's completion disconnects if it
	                  // arrives after this flag is set.
	                  scanCompleted = true;
	                }

	      		    @Override
	      		    public final void onScanCompleted(String path, Uri uri)
	                {
	                  scansCompleted++;
	                  if (scanCompleted && scansCompleted >= paths.size())
	                  {
	      		    	try
				    	{
	                    if (scanner != null)
	                    {
	                      scanner.disconnect();
	                      scanner = null;
	                    }
				    	}
				    	catch (Exception e1)
				    	{
						}
	                  }
	                }
	              });
	              // connect returns before the service is bound; the scan requests go out only
	              // from onMediaScannerConnected.
	              scanner.connect();
	        	  }
	        	  
	          }
	          catch (Exception perr)
	          {
	        	  // fall back to scan broadcasts for each file
	        	  try
	        	  {
	        		  Log.e("doMediaScannerEditFunction", "5", perr);
	        		  for (Iterator<String> pathIterator = paths.iterator(); pathIterator.hasNext();)
	                  {
	                    String path = (String)pathIterator.next();
	              		  x.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
	              				Uri.fromFile(new File(path))));
	                  }
	              
	        	  }
	        	  catch (Exception e2)
	        	  {
	        	  }
	        	  
	          }
	        }
	      }).start();
	    }
	    catch (Exception perr)
	    {
	    }
	  }
}

/*
 * Deletes a list of files on a background thread, gives the paths that were actually removed to
 * the MediaScannerHelper, then reports to a DeleteListener. Callbacks come in the order onStart,
 * onDeleted, onFinished, all on this thread rather than the caller's. Each callback is in its own
 * try, so a listener that throws does not stop the later steps.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;
import android.util.SparseBooleanArray;

import java.io.File;
import java.util.ArrayList;

/**
 * A helper thread for deleting files.
 */
public final class FileDeleteThread extends Thread
{
	public interface DeleteListener
	{
		public void onStart();
		public void onDeleted(SparseBooleanArray selected);
		public void onFinished();
	}
	
	ArrayList<String> paths;
	Context context;
	MediaScannerHelper owner;
	
	//Array of selected items' position.
	SparseBooleanArray checkedItems;
	
	private final DeleteListener listener;

	public FileDeleteThread(Context context, ArrayList<String> paths, SparseBooleanArray checkedItems, DeleteListener listener, MediaScannerHelper owner)
	{
		super("ClassThreadDelete");
		this.context = context;
		this.paths = paths;
		this.checkedItems = checkedItems;
		this.listener = listener;
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		try
		{
			listener.onStart();
		}
		catch(Exception e)
		{
		}
		
		try
		{
			java.util.ArrayList<String> deletedPaths = new java.util.ArrayList<String>();
			// A path whose delete returns false or throws is left out of deletedPaths, so only
			// files that were removed reach the scanner.
			for(String path : paths)
			{
				try
				{
					File rem = new File(path);
					boolean result = rem.delete();
					if(result)
					{
						deletedPaths.add(path);
					}
				}
				catch(Exception e)
				{
				}
			}
			
			//Inform MediaScanner.
			try
			{
				// owner.paths is replaced by a copy of the deleted paths before scanFiles runs.
				// onDeleted still gets the selection exactly as it was passed in, whatever the
				// deletes returned.
				owner.paths = (ArrayList<String>)deletedPaths.clone();
			}
			catch(Exception e)
			{
			}
			owner.scanFiles();
	
			//Notify the listener.
			try
			{
				listener.onDeleted(checkedItems);
			}
			catch(Exception e)
			{
			}
		}
		catch(Exception e)
		{
			try
			{
				e.getMessage();
			}
			catch(Exception e1)
			{
			}
		}
		
		try
		{
			// This runs even when the deletion block threw, so the listener always hears the end.
			listener.onFinished();
		}
		catch(Exception e)
		{
		}
	}
}

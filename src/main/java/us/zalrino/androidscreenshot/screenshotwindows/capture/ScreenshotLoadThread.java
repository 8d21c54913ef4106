/*
 * Lists the image files in one folder on a background thread, newest first, and reports their
 * absolute paths to a LoadListener together with an aspect ratio taken from the newest image.
 * Callbacks run on this thread in the order onStart, onLoaded, onFinished. onLoaded is skipped if
 * listing or sorting throws, but onFinished still runs.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class ScreenshotLoadThread extends Thread
{
	Context context;
	String dir = "";
	private final LoadListener listener;
	
	public interface LoadListener
	{
		public void onStart();
		public void onLoaded(ArrayList<String> images, float wRatio, float hRatio);
		public void onFinished();
	}
	
	public ScreenshotLoadThread(Context context, String dir, LoadListener listener)
	{
		super("ClassThreadLoadSS");
		this.context = context;
		this.dir = dir;
		this.listener = listener;
	}
	
	/**
	 * Drops the context and the folder path but keeps the listener. If dir is dropped before run
	 * lists the folder, the listing throws and onLoaded is skipped.
	 */
	public final void clearReferences()
	{
		try
		{
			context = null;
		}
		catch(Exception e)
		{
		}
		catch(Error e)
		{
		}
		try
		{
			dir = null;
		}
		catch(Exception e)
		{
		}
		catch(Error e)
		{
		}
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
			ArrayList<String> paths = new ArrayList<String>();
			File[] imageFiles = null;
			
			FilenameFilter filter = new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					String lowercaseName = name.toLowerCase();
					// Matches .png, .jpg, .jpeg and .bmp only, ignoring case.
					if(lowercaseName.endsWith(".png") || lowercaseName.endsWith(".jpg") || 
							lowercaseName.endsWith(".jpeg") || lowercaseName.endsWith(".bmp")) 
					{
						return true;
					} 
					else
					{
						return false;
					}
				}
			};

			// listFiles returns null when dir is not a readable folder; sorting that null then
			// throws, and the outer catch skips onLoaded.
			imageFiles = new File(dir).listFiles(filter);
			
			// Newest files first.
			Arrays.sort(imageFiles, new Comparator()
			{
				@Override
				public int compare(Object object1, Object object2)
				{
					return compareLastModified((File)object1, (File)object2);
				}

				// Sorts by descending modification time. Equal times compare as 0 and keep their
				// listing order, because the object-array sort is stable.
				private int compareLastModified(File file1, File file2) 
				{
					try
					{
						if(file1.lastModified() > file2.lastModified()) 
						{
							return -1;
						}
						else 
						if(file1.lastModified() < file2.lastModified()) 
						{
							return 1;
						}
					}
					catch(Exception e)
					{
					}
					return 0;
				}
			}  );
			
            paths.clear();
            try
            {
                for(File imageFile : imageFiles)
                {
                    try
                    {
                        paths.add(imageFile.getAbsolutePath());
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
            catch(Exception e)
            {
            }

            float wr = 0F;
            float hr = 0F;
	        try
	        {
	            // The ratios come from the newest image only. A landscape 1920 x 1080 image gives
	            // wr 1.78 and hr 0. A portrait or square image sets hr to height / width instead,
	            // so 1080 x 1920 gives hr 1.78 and wr stays 0.
	            int[] dimensions = ImageUtils.getImageSize(paths.size() > 0 ? paths.get(0) : "");
	            // Both a width and a height are needed; with fewer values, both ratios stay 0.
	            if(dimensions.length > 1)
	            {
	                if(dimensions[0] > dimensions[1])
	                {
	                	wr = (float)dimensions[0] / (float)dimensions[1];
	                }
	                else
	                {
	                	hr = (float)dimensions[1] / (float)dimensions[0];
	                }
	            }
	        }
	        catch(Exception e)
	        {
	        }
	        
			//Return the result.
			listener.onLoaded(paths, wr, hr);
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
			listener.onFinished();
		}
		catch(Exception e)
		{
		}
	}
}

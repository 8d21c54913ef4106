/*
 * Takes a screenshot by asking a local helper process over a TCP socket for raw pixels, then
 * encoding them to a PNG or JPEG file. capture first checks the framebuffer preference and
 * installs the bundled absel binary if it is missing. It then resets the binary's log and, on the
 * root path, starts the binary when nothing answers on the port yet. requestFrame sends a request,
 * parses a text header and reads the pixel bytes it announces into a FrameData. capture turns that
 * into a Bitmap whose config follows the reported bits per pixel and compresses it to saveFolder
 * plus filename.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;
import android.graphics.Bitmap;

import com.shellaccess.shell.exceptions.RootAccessDeniedException;
import com.shellaccess.shell.execution.ShellCommand;
import com.shellaccess.tools.RootAccess;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public final class AbselCapture
{
	String filesDir;
	String binaryPath;
	String logPath;
	
	/**
	 * Overwritten by useScale on each capture; only the exact value "jpg" picks JPEG, and anything
	 * else yields PNG.
	 */
	String format = "png";
	
	Context context = null;
	
	public AbselCapture()
	{
		
	}
	
	/**
	 * Holds one frame as parsed by requestFrame: the header's dimensions and depth, and a buffer
	 * of width*height*bitsPerPixel/8 bytes rewound to position 0.
	 */
	static final class FrameData
	{
		public Buffer buffer;
		public int width;
		public int height;
		public int bitsPerPixel;
	}
    
	
	public final void capture(Context context, boolean useRoot, String useScale, String saveFolder, String filename) throws Exception, Error
	{
		this.context = context;
		filesDir = this.context.getFilesDir().getAbsolutePath();
		binaryPath = filesDir + File.separator + "absel";
		logPath = filesDir + File.separator + "absellog.log";
		
		format = useScale;
		
		// Abort if the framebuffer method is disabled in settings
		
		String mode = "";
		
		try
		{
			// If the preference read fails, mode stays the empty string, so capture carries on as
			// if the method were not disabled.
			mode = new PrefsHelper(this.context).getString("sett_framebuffer_default", "auto");
		}
		catch (Exception e) {}
		
		if (mode != null)
		{
			if (mode.equals("disable"))
			{
				throw new Exception(context.getString(R.string.error));
			}
		}
		
		
		// Copy if not there
		
		if (!(new File(binaryPath).isFile()))
		{
			// The binary is copied and set to 755 only when no regular file exists at binaryPath;
			// an existing file is reused as is.
			RawResourceCopier.copyRawResourceToFile(this.context, R.raw.absel, binaryPath);
			ArrayList<String> files = new ArrayList<String>();
			files.add(binaryPath);
			RootUtils.chmodFiles(this.context, files, "755");
		}
		
		
		// Delete log / create empty
		
		if (new File(logPath).isFile())
		{
			// Deleting and recreating leaves an empty log file, whose path is the binary's only
			// argument below.
			new File(logPath).delete();
		}
		if (!(new File(logPath).isFile()))
		{
			new File(logPath).createNewFile();
		}
		

		// With server, don't create another instance
		if (useRoot)
		{
		// Skipped entirely when useRoot is false, so that path uses whatever server is already
		// listening; a running server is reused instead of launching a second instance.
		if (!isServerRunning())
		{
			try
			{
				
				
				
				ShellCommand shellCommand = new ShellCommand(RootUtils.escapePath(binaryPath) + " " + RootUtils.escapePath(logPath));
				RootAccess.getShell(useRoot).add(shellCommand);
				RootUtils.waitForCommand(RootAccess.getShell(useRoot), shellCommand, 20000);
			}
			catch (RootAccessDeniedException e)
			{
				throw new Exception(context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
			}
			catch (IOException e)
			{
				throw new Exception(context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
			}
			catch (TimeoutException e)
			{
				throw new Exception(context.getString(R.string.error) + ScreenshotUtils.formatTitle(e.getMessage()));
			}
		}
		}
		
		// A null result means the header had fewer than three fields; that, a missing or empty
		// buffer, or a non-positive size all end in IllegalArgumentException.
		FrameData fd = requestFrame();
		String path = saveFolder + filename;
		
		if(fd != null)
        { 
            if((fd.buffer != null)
               && (fd.buffer.capacity() != 0)
               && (fd.buffer.limit() != 0)
               && (fd.width > 0)
               && (fd.height > 0))
            {
                if(path == null || path.length() == 0)
                {
                    throw new IllegalArgumentException();
                }
                
                Bitmap.Config cfg = Bitmap.Config.ARGB_8888;
                
                // Only 32 and 16 bits per pixel change the config; any other depth keeps the
                // ARGB_8888 default.
                switch(fd.bitsPerPixel)
                {
                case 32:
                    cfg = Bitmap.Config.ARGB_8888;
                    break;
                case 16:
                    cfg = Bitmap.Config.RGB_565;
                    break;
                }
                
                Bitmap bmp = Bitmap.createBitmap(fd.width, fd.height, cfg);
                
                bmp.copyPixelsFromBuffer(fd.buffer);
                
                // Save to disk
                FileOutputStream fos;
				try
				{
					fos = new FileOutputStream(path);
					
					int quality = 100;
					try
					{
						// A failed preference read keeps quality at 100; PNG output ignores the
						// quality value because it is lossless.
						quality = new PrefsHelper(this.context).getInt("sett_imagequality", 100);
					}
					catch (Exception e) {}
					
					
					boolean compressed;
					if (format.equals("jpg"))
					{
						compressed = bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
					}
					else
					{
						compressed = bmp.compress(Bitmap.CompressFormat.PNG, quality, fos);
					}
					
					try
					{
						fos.flush();
					}
					catch (Exception e) {}
					try
					{
						fos.close();
					}
					catch (Exception e) {}
					// flush and close have already run, so the stream is closed even when compress
					// reports failure.
					if (!compressed)
					{
						throw new Exception(context.getString(R.string.error));
					}
				}
				catch (FileNotFoundException e)
				{
					throw new InvalidParameterException();
				}
                
                
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        else
        {
            throw new IllegalArgumentException();
        }
	}
	

    // Check if server is up
    private static boolean isServerRunning()
    {
    	// Must match the port in requestFrame. Probes with a 10 ms connect timeout; any connection
    	// failure counts as not running, and a successful probe socket is closed at once.
    	final int port = 42380;
    	final String url = "localhost";
    	
        Socket s = null;
        try
        {
            s = new Socket();
            s.connect(new InetSocketAddress(url, port), 10);
        }
        catch (Exception e)
        {
            return false;
        }

        try
        {
        	s.close();
        }
        catch (Exception e) {}
        
        return true;
    }
    
    
    


    // Request frame
    
    	private FrameData requestFrame() throws Exception
    {
    	// Same port as isServerRunning, but the connect here allows 1000 ms; a refused or
    	// timed-out connection closes the socket and throws the generic error.
    	final int port = 42380;
    	final String url = "localhost";

    		Socket sk = new Socket();
    	
    	try
    	{
    		sk.connect(new InetSocketAddress(url, port), 1000);
    	}
    	catch (Exception e)
    	{
    		try
    		{
    			sk.close();
    		}
    		catch (Exception e2) {}
    		
    		throw new Exception(context.getString(R.string.error));
    	}
    	
    	
    		try
    	{
    		// The request is the ASCII bytes SCREEN with no terminator; the reply starts with a
    		// space-separated text header such as "1080 1920 32".
    		sk.getOutputStream().write("SCREEN".getBytes("ASCII"));
    		
    		InputStream ds = sk.getInputStream();
    		
    		StringBuilder sb = new StringBuilder();
    		
    		
    		// Header "width height bitsPerPixel" ends at a zero byte or end of stream
    		while(true)
    		{
    			int read = ds.read();
    			if(read == -1 || read == 0)
    				break;
    			
                sb.append((char)read);
    		}
    		
    		String[] parts = sb.toString().split(" ");
    		
    		// Fewer than three fields skips frame building and falls through to return null; any
    		// extra fields are ignored.
    		if(parts.length >= 3)
    		{
                FrameData fd = new FrameData();
                
    			fd.width = Integer.parseInt(parts[0]);
    			fd.height = Integer.parseInt(parts[1]);
    			fd.bitsPerPixel = Integer.parseInt(parts[2]);
                
    			if (fd.width <= 0 || fd.height <= 0 || fd.bitsPerPixel <= 0)
    			{
    				throw new Exception(context.getString(R.string.error));
    			}
    			
    			long pixels = (long) fd.width * (long) fd.height;
    			
    			// Rejects frames whose byte count would exceed Integer.MAX_VALUE. Example:
    			// 1080x1920 gives 2,073,600 pixels, and at 32 bits the limit is 536,870,911
    			// pixels, so the frame passes and totalcapacity becomes 8,294,400 bytes.
    			if (pixels > ((long) Integer.MAX_VALUE * 8L) / fd.bitsPerPixel)
    			{
    				throw new Exception(context.getString(R.string.error));
    			}
    			
    			int totalcapacity = (int) ((pixels * fd.bitsPerPixel) / 8L);
    			
    			// Catches depths below 8 bits, where integer division can round the byte count to
    			// zero; for example, 1x1 at 4 bits gives 0.
    			if (totalcapacity <= 0)
    			{
    				throw new Exception(context.getString(R.string.error));
    			}
    			
                Buffer b = ByteBuffer.allocate(totalcapacity);
                
                BufferedInputStream bis = new BufferedInputStream(ds);
                
                
                byte data[] = new byte[1024];
                int count;
                ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                
                // Each read asks for at most the bytes still missing, so nothing past the frame is
                // consumed; the loop also stops when read returns 0 or -1.
                while (outstream.size() < totalcapacity
                		&& (count = bis.read(data, 0, Math.min(data.length, totalcapacity - outstream.size()))) > 0)
                {
                	outstream.write(data, 0, count);
                }
                
                // If the stream ended early, only the bytes received are put, and the rest of the
                // zero-filled buffer stays zero.
                if(b.capacity() > outstream.toByteArray().length)
                	totalcapacity = outstream.toByteArray().length;
                
                ((ByteBuffer)b).put(outstream.toByteArray(), 0, totalcapacity);
                
                // put leaves the position after the last byte written; rewinding lets
                // Bitmap.copyPixelsFromBuffer in capture read from the first pixel.
                b.position(0);
                
                fd.buffer = b;
                
                try
                {
                	sk.close();
                }
                catch (Exception e2) {}
                
                return fd;
    		}
    		
    	}
    		catch (Exception e)
    	{
    		try
        	{
        		sk.close();
        	}
        	catch (Exception e2) {}
        	
        	// Any failure here, including a NumberFormatException from a malformed header, closes
        	// the socket before rethrowing as a wrapped Exception.
        	throw new Exception(e.fillInStackTrace());
    	}
    	
    	try
    	{
    		sk.close();
    	}
    	catch (Exception e) {}
		return null;
    }
    
    
	
}

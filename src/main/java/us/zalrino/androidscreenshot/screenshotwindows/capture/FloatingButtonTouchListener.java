package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import java.util.Date;

/*
 * Listens for touches, clicks and long clicks on the floating button and moves the
 * view based on user's drags.
 */
public final class FloatingButtonTouchListener implements View.OnTouchListener, View.OnLongClickListener, View.OnClickListener
{
	PrefsHelper settings;
	/**
	 * Last window position of the button, passed to onButtonReleased on every release.
	 */
	int posX = 0;
	int posY = 0;
	boolean moved = false;
	boolean pressed = false;
	int touchOffsetX = 0;
	int touchOffsetY = 0;
	long downTime = 0;
	long upTime = 0;
	View button = null;

	public interface FloatingButtonListener
	{
		public void onButtonReleased(int x, int y);
		public void onButtonClicked();
	}

	Context context;
	WindowManager windowManager;
	private final FloatingButtonListener listener;

	public FloatingButtonTouchListener(Context context, PrefsHelper settings, FloatingButtonListener listener, WindowManager windowManager, int posX, int posY)
	{
		this.context = context;
		this.settings = settings;
		this.listener = listener;
		this.windowManager = windowManager;
		this.posX = posX;
		this.posY = posY;
	}

	/**
	 * Replaces any touch, click and long-click listeners already set on the button.
	 */
	public final void attachTo(ImageButton button)
	{
		try
		{
		    this.button = button;
			this.button.setOnTouchListener(this);
			this.button.setOnLongClickListener(this);
			this.button.setOnClickListener(this);
		}
		catch(Exception ex)
		{
		    // the error message is built but not reported
		    try { String errorMessage = "Error 3: " + ex.getMessage() + "..."; } catch(Exception ex2) {}
		}
	}

	/**
	 * Clears the listeners but keeps the button reference.
	 */
	public final void detach()
	{
		try
		{
		    if(button != null)
		    {
		        button.setOnTouchListener(null);
                button.setOnLongClickListener(null);
                button.setOnClickListener(null);
		    }
		}
		catch(Exception ex)
		{
		    // the error message is built but not reported
		    try { String errorMessage = "Error 4: " + ex.getMessage() + "..."; } catch(Exception ex2) {}
		}
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
	    try
	    {
            final int action = event.getAction();
            // Raw screen position shifted by half the button size so the button's centre follows
            // the finger, e.g. raw x 300 with width 100 gives 250.
            int X = (int)event.getRawX() - button.getWidth() / 2;
            int Y = (int)event.getRawY() - button.getHeight() / 2;

            switch (action)
            {
            case MotionEvent.ACTION_DOWN:
                downTime = new Date().getTime();
                touchOffsetX = X;
                touchOffsetY = Y;
                pressed = true;
                moved = false;
                // Returning false lets the view itself still detect the click and the long click.
                return false;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once the finger moves more than 2 px from the down point on either
                // axis; after that every move is followed.
                if(moved || (pressed && (Math.abs(touchOffsetX - X) > 2 || Math.abs(touchOffsetY - Y) > 2)))
                {
                    touchOffsetX = X;
                    touchOffsetY = Y;


                    moved = true;
                }
                else
                {
                    moved = false;
                    // Small jitter is not consumed, so the view keeps handling the touch as a
                    // possible click.
                    return false;
                }

                // move the button along with the drag
                try
                {
                    if(button != null)
                    {
                        // The cast requires the button to have been added through windowManager,
                        // so its params are WindowManager.LayoutParams.
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams)button.getLayoutParams();
                        int coorX = (int)(X);
                        int coorY = (int)(Y);

                        params.x = coorX;
                        params.y = coorY;

                        posX = params.x;
                        posY = params.y;

                        windowManager.updateViewLayout(button, params);
                    }
                }
                catch(Exception ex) { }
                return true;

            // Handles UP, CANCEL and every other action; each clears the press state and reports
            // the position, even without a drag.
            default:
                upTime = new Date().getTime();
                // a finished drag consumes the event so no click follows
                boolean wasMoved = moved;

                pressed = false;
                moved = false;

                try { listener.onButtonReleased(posX, posY); }
                catch(Exception ex) { }
                return wasMoved;
            }
        }
        catch(Exception ex)
        {
            // the error message is built but not reported
            try { String errorMessage = "Error 5: " + ex.getMessage() + "..."; } catch(Exception ex2) {}
        }

        // Reached only after an exception.
        return false;
	}

	// long clicks are consumed only if the touch didn't result in a drag.
	@Override
	public final boolean onLongClick(View v)
	{
	    boolean handled = false;
		try
		{
			// Returning true here keeps the view from also delivering a click when the long press
			// ends.
			if(!this.moved)
			{
				handled = true;
			}
		}
		catch(Exception ex)
		{
		    // the error message is built but not reported
		    try { String errorMessage = "Error 6: " + ex.getMessage() + "..."; } catch(Exception ex2) {}
		}

		return handled;
	}

	// clicks are only passed on if the touch didn't result in a drag.
    @Override
    public final void onClick(View view)
    {
        try
        {
            if(!this.moved)
            {
                listener.onButtonClicked();
            }
        }
        catch(Exception ex)
        {
            // the error message is built but not reported
            try { String errorMessage = "Error 7: " + ex.getMessage() + "..."; } catch(Exception ex2) {}
        }
    }
}

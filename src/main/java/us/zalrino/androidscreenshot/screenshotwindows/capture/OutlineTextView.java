/*
 * Draws one line of text as a filled glyph outline with a stroke around it, and sizes itself from
 * that text and the fill paint's font metrics. setOutlineText and setTextSize store the new value,
 * then ask for a new layout and a redraw. onMeasure works out the size and, through measureHeight,
 * the ascent offset that onDraw uses to place the baseline. The stroke is painted first and the
 * fill over it, so the fill hides the inner half of the stroke and only a ring shows around each
 * glyph.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.TextView;

/**
 * Custom widget to display text with an outline.
 */
public final class OutlineTextView extends TextView
{
	/**
	 * The text is held only here and never passed to TextView.setText, so TextView's own drawing
	 * does not see it.
	 */
	private String text = "";
	private Paint fillPaint;
	private Paint strokePaint;
	/**
	 * Offset created by differences between ascent and descent.
	 */
	private int ascentOffset;
	
	/**
	 * Reusable Path to use for rendering.
	 */
    Path path = new Path();
	
	public OutlineTextView(Context context)
	{
		super(context);
        try
        {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            // The size is in pixels scaled by screen density; at a density of 2.0 the text is 32
            // px. Both paints start black, so the outline only stands out after resetColors.
            fillPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
            fillPaint.setColor(Color.BLACK);
            fillPaint.setStyle(Paint.Style.FILL);
            
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setTextSize(16 * getResources().getDisplayMetrics().density);
            strokePaint.setColor(Color.BLACK);
            strokePaint.setStyle(Paint.Style.STROKE);
            // The stroke width is in pixels, and half of it lands outside the glyph edge.
            strokePaint.setStrokeWidth(4);
        }
        catch(Exception e)
        {
        }
	}

	@Override
	protected final void onDraw(Canvas canvas)
	{
        try
        {
            // After measuring, ascentOffset is negative, so the baseline sits below the top
            // padding by the font ascent. With paddingTop 4 and an ascent of -30, the baseline is
            // at y 34.
            fillPaint.getTextPath(text, 0, text.length(), getPaddingLeft(), getPaddingTop() - ascentOffset, path);
            canvas.drawPath(path, strokePaint);
            canvas.drawPath(path, fillPaint);
        }
        catch(Exception e)
        {
        }
        // The base TextView then draws its own text, if any, over the outline.
        super.onDraw(canvas);
    }
	
    public final void setOutlineText(String text)
    {
        this.text = text;
        try
        {
            requestLayout();
        }
        catch(Exception e)
        {
        }
        try
        {
            invalidate();
        }
        catch(Exception e)
        {
        }
    }
	
	@Override
	public final void setTextSize(float textSize)
	{
	    try
	    {
	        // This is a raw pixel size, unlike the inherited TextView.setTextSize(float), which
	        // takes scaled sp units.
	        fillPaint.setTextSize(textSize);
	        strokePaint.setTextSize(textSize);
			requestLayout();
			invalidate();
	    }
	    catch(Exception e)
	    {
	    }
	}
	
    public final void resetColors()
    {
        try
        {
            fillPaint.setColor(Color.WHITE);
            strokePaint.setColor(Color.BLACK);

            invalidate();
        }
        catch(Exception e)
        {
        }
    }
    
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    try
	    {
            int width = measureWidth(widthMeasureSpec);
            int height = measureHeight(heightMeasureSpec);
            setMeasuredDimension(width, height);
	    }
	    catch(Exception e)
	    {
	    }
	}

	private int measureWidth(int measureSpec)
	{
	    int result = 0;
	    try
	    {
            int specMode = MeasureSpec.getMode(measureSpec);
            int specSize = MeasureSpec.getSize(measureSpec);
            
            if(specMode == MeasureSpec.EXACTLY)
            {
                // We were told how big to be
                result = specSize;
            }
            else
            {
                // Measure the text
                result = (int)fillPaint.measureText(text) + getPaddingLeft() + getPaddingRight();
                // Example: text 100 px wide with 8 px of padding on each side gives 116, which is
                // cut to 90 if the parent allows at most 90.
                if (specMode == MeasureSpec.AT_MOST)
                {
                    // Respect AT_MOST value if that was what is called for by measureSpec
                    result = Math.min(result, specSize);
                }
            }
	    }
	    catch(Exception e)
	    {
	    }
        return result;
    }

    private int measureHeight(int measureSpec)
    {
        int result = 0;
        try
        {
            int specMode = MeasureSpec.getMode(measureSpec);
            int specSize = MeasureSpec.getSize(measureSpec);
            
            // The ascent is stored for onDraw, which reads it but never computes it, so a measure
            // pass must come before a correct draw.
            ascentOffset = (int) fillPaint.ascent();
            
            if(specMode == MeasureSpec.EXACTLY)
            {
                // We were told how big to be
                result = specSize;
            }
            else
            {
                // Measure the text (beware: ascent is a negative number)
                result = (int)(-ascentOffset + fillPaint.descent()) + getPaddingTop() + getPaddingBottom();
                // Example: an ascent of -30, a descent of 8 and 4 px of padding at top and bottom
                // give 46 before this clamp.
                if(specMode == MeasureSpec.AT_MOST)
                {
                    // Respect AT_MOST value if that was what is called for by measureSpec
                    result = Math.min(result, specSize);
                }
            }
        }
        catch(Exception e)
        {
        }
        return result;
    }
}

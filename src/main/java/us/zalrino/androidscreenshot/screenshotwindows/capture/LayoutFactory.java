/*
 * Builds plain Android views in code: spinners, vertical and weighted LinearLayouts, scroll views,
 * and text views with text, centre gravity or the list separator style. Every builder is static
 * except createWeightedLayout, which needs the instance's matchSize that the constructor picks
 * from the running SDK level.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

public final class LayoutFactory
{
    /**
     * This size is used for both the width and the height of weighted layouts. The constructor
     * picks FILL_PARENT below FROYO and MATCH_PARENT from FROYO on.
     */
    int matchSize = LinearLayout.LayoutParams.MATCH_PARENT;
    
    public LayoutFactory()
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
        {
            matchSize = LinearLayout.LayoutParams.FILL_PARENT;
        }
        else
        {
            matchSize = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }
    
    public static Spinner createSpinner(Context context, String[] items)
    {
        Spinner sp = new Spinner(context);
        // The adapter draws the closed spinner with simple_spinner_item and, once the next line
        // runs, its open list with simple_spinner_dropdown_item. The items appear in array order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        
        return sp;
    }
    
    public static LinearLayout createVerticalLayout(Context context)
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }
    
    public final LinearLayout createWeightedLayout(Context context)
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        // Weight 1 lets this layout take a share of the leftover space when it sits in a
        // LinearLayout parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(matchSize, matchSize, 1f);
        layout.setLayoutParams(params);
        
        return layout;
    }
    
    public static ScrollView createScrollView(Context context)
    {
        return new ScrollView(context);
    }
    
    public static TextView createTextView(Context context, String text)
    {
        TextView tv = new TextView(context);
        tv.setText(text);
        return tv;
    }
    
    public static TextView createSpacerTextView(Context context)
    {
        TextView tv = new TextView(context);
        // A single space gives the view one line of height while showing nothing.
        tv.setText(" ");
        return tv;
    }
    
    public static TextView createCenteredTextView(Context context, String text)
    {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }
    
    public static TextView createSeparatorTextView(Context context, String text)
    {
        // Passing the theme attribute as the default style makes the view look like a list section
        // header.
        TextView tv = new TextView(context, null, android.R.attr.listSeparatorTextViewStyle);
        tv.setText(text);
        return tv;
    }
}

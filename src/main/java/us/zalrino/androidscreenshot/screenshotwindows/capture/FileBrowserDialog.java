/*
 * Builds small AlertDialog builders (a seek bar, a one-line text field or a plain message, each
 * with a don't-show-again switch row) and fills a ListView with the contents of a folder. Each
 * create method stores its context and overwrites the public view fields, so the caller reads
 * seekBar, editText or dontShowSwitch after building and adds its own buttons before showing.
 * browse needs context and fileList set beforehand, with pathView optional. It rebuilds filePaths
 * and the adapter rows as two lists kept in the same order, which ItemClickListener relies on to
 * map a tapped row back to its path.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.Switch;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.zalrino.androidscreenshot.screenshotwindows.capture.R;

public final class FileBrowserDialog {

	LayoutFactory views = new LayoutFactory();
	FileUtils formatter = new FileUtils();
	ProgressHelper helper;
	PrefsHelper settings;
	public LinearLayout container;
	public EditText editText;
	public SeekBar seekBar;
	public Switch dontShowSwitch;
	public TextView pathView;
	public TextView infoView;
	public ListView fileList;
	public Context context;
	String filter = "";
	/**
	 * Width for the seek bar's layout params; FILL_PARENT makes the bar span the dialog.
	 */
	int paramWidth = ViewGroup.LayoutParams.FILL_PARENT;
	/**
	 * Path of each listed row, in row order; index 0 is the parent folder whenever currentPath is
	 * not the root.
	 */
	public List<String> filePaths = null;
	public String rootPath = "/";
	public String currentPath = "/";
	/**
	 * File name endings to keep; null lists every file, while folders are listed regardless of
	 * this filter.
	 */
	String[] extensions = null;
	String pendingName = "";
	/**
	 * browse resets this to false at its start, so rows get icon resources rather than decoded
	 * bitmaps.
	 */
	boolean showThumbnails = false;
	/**
	 * Row maps for the SimpleAdapter, keyed line1, line2 and img to match the from and to arrays
	 * in browse.
	 */
	List<Map<String, Object>> items = null;
	
	/**
	 * Leaves context null; the first create method called sets it, and browse then needs it for
	 * strings and the adapter.
	 */
	public FileBrowserDialog() {
		context = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			paramWidth = ViewGroup.LayoutParams.FILL_PARENT;
		else
			paramWidth = ViewGroup.LayoutParams.FILL_PARENT;
	}
	
	// Stops at the first Error, leaving the remaining references untouched
	public final void release() {
		// Each reference is cleared in its own try, so an Exception in one step does not stop the
		// steps after it.
		try { this.context = null; } catch (Exception e) { } catch (Error e) { return; }
		try { views = null; } catch (Exception e) { } catch (Error e) { return; }
	    try { formatter = null; } catch (Exception e) { } catch (Error e) { return; }
	    try { settings = null; } catch (Exception e) { } catch (Error e) { return; }
	    // When helper was never assigned this throws a NullPointerException, which is swallowed so
	    // the next line still clears the field.
	    try { helper.release(); } catch (Exception e) { } catch (Error e) { return; }
	    try { helper = null; } catch (Exception e) { } catch (Error e) { }
	}

	/**
	 * Builds, without showing, a dialog whose seek bar starts at progress out of max; a null
	 * listener leaves the bar without a change callback. The returned builder has no buttons, and
	 * the seekBar and dontShowSwitch fields now point at this dialog's views.
	 */
	public final AlertDialog.Builder createSeekBarDialog(Context dialogContext, String titleText, int progress, int max, SeekBar.OnSeekBarChangeListener listener) {
		context = dialogContext;
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titleText);
		
		LinearLayout dialogLayout = new LinearLayout(context);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout dialogLayout2 = new LinearLayout(context);
		dialogLayout2.setOrientation(LinearLayout.VERTICAL);
		
		// Content goes into dialogLayout inside a ScrollView so long content can scroll, and the
		// outer dialogLayout2 carries the 5 dp padding set at the end.
		ScrollView scroll = new ScrollView(context);
		scroll.addView(dialogLayout);
		dialogLayout2.addView(scroll);
		
		seekBar = new SeekBar(dialogContext);
		seekBar.setMax(max);
		seekBar.setProgress(progress);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(paramWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		seekBar.setLayoutParams(params);
		if (listener != null)
			seekBar.setOnSeekBarChangeListener(listener);
		dialogLayout.addView(seekBar);
		dialogLayout.addView(views.createSpacerTextView(this.context));
		
		// The switch row is optional: if inflating or wiring it throws, the dialog is still
		// returned without it and dontShowSwitch keeps whatever an earlier call stored.
		try {
			LayoutInflater linflater = LayoutInflater.from (context);
			View v = linflater.inflate (R.layout.part_textviewswitch2, dialogLayout, false);
			
			((TextView)v.findViewById (R.id.Text01)).setText(R.string.don_t_show_again);
			((TextView)v.findViewById (R.id.Text01)).setTextSize(16);
			((TextView)v.findViewById (R.id.Text01)).setOnClickListener(new View.OnClickListener() {
				// Tapping the label flips the switch too; the switch is read through the field at
				// tap time.
				@Override
				public void onClick(View view) {
					try {
						dontShowSwitch.setChecked(!dontShowSwitch.isChecked());
					} catch (Exception e) { } catch (Error e) { }
				}
			});
			
			// A nonzero style from ThemeUtils restyles the label to match the themed dialog; zero
			// keeps the layout's own text look.
			if (ThemeUtils.getAlertDialogStyle(context) != 0)
				((TextView)v.findViewById (R.id.Text01)).setTextAppearance(context, ThemeUtils.getAlertDialogStyle(context));
			
			dontShowSwitch = (Switch) v.findViewById (R.id.Switch01);
			// Starts unchecked, so the caller reads false unless the user opts out.
			dontShowSwitch.setChecked(false);
			dialogLayout.addView(v);
		} catch (Exception e) { }
		
		dialogLayout2.setPadding(ScreenshotUtils.dpToPx(context, 5), ScreenshotUtils.dpToPx(context, 5), ScreenshotUtils.dpToPx(context, 5), ScreenshotUtils.dpToPx(context, 5));
		dialog.setView(dialogLayout2);
		return dialog;
	}
	
	/**
	 * Same layout as createSeekBarDialog, with a single-line EditText prefilled from defaultTxt in
	 * place of the bar. Appending an empty string turns a null defaultTxt into the text null
	 * instead of throwing.
	 */
	public final AlertDialog.Builder createEditDialog(Context dialogContext, String titleText, String defaultTxt) {
		context = dialogContext;
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titleText);
		
		LinearLayout dialogLayout = new LinearLayout(context);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout dialogLayout2 = new LinearLayout(context);
		dialogLayout2.setOrientation(LinearLayout.VERTICAL);
		
		ScrollView scroll = new ScrollView(context);
		scroll.addView(dialogLayout);
		dialogLayout2.addView(scroll);
		
		editText = new EditText(context);
		editText.setText(defaultTxt + "");
		editText.setSingleLine();
		if (ThemeUtils.getAlertDialogStyle(context) != 0)
			editText.setTextAppearance(dialogContext, ThemeUtils.getAlertDialogStyle(context));
		dialogLayout.addView(editText);
		dialogLayout.addView(views.createSpacerTextView(this.context));
		
		try {
			LayoutInflater linflater = LayoutInflater.from (context);
			View v = linflater.inflate (R.layout.part_textviewswitch2, dialogLayout, false);
			
			((TextView)v.findViewById (R.id.Text01)).setText(R.string.don_t_show_again);
			((TextView)v.findViewById (R.id.Text01)).setTextSize(16);
			((TextView)v.findViewById (R.id.Text01)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						dontShowSwitch.setChecked(!dontShowSwitch.isChecked());
					} catch (Exception e) { } catch (Error e) { }
				}
			});
			
			if (ThemeUtils.getAlertDialogStyle(context) != 0)
				((TextView)v.findViewById (R.id.Text01)).setTextAppearance(context, ThemeUtils.getAlertDialogStyle(context));
			
			dontShowSwitch = (Switch) v.findViewById (R.id.Switch01);
			dontShowSwitch.setChecked(false);
			dialogLayout.addView(v);
		} catch (Exception e) { }
		
		dialogLayout2.setPadding(ScreenshotUtils.dpToPx(context, 5), ScreenshotUtils.dpToPx(context, 5), ScreenshotUtils.dpToPx(context, 5), ScreenshotUtils.dpToPx(context, 5));
		dialog.setView(dialogLayout2);
		return dialog;
	}
	
	/**
	 * Message variant: an empty titleText or msgText is left off the builder instead of being set
	 * blank. The message goes through setMessage, so the scroll area holds only the switch row.
	 */
	public final AlertDialog.Builder createMessageDialog(Context dialogContext, String titleText, String msgText) {
		context = dialogContext;
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		if (!titleText.equals(""))
			dialog.setTitle(titleText);
		
		LinearLayout dialogLayout = new LinearLayout(context);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout dialogLayout2 = new LinearLayout(context);
		dialogLayout2.setOrientation(LinearLayout.VERTICAL);
		
		ScrollView scroll = new ScrollView (dialogContext);
		scroll.addView(dialogLayout);
		dialogLayout2.addView(scroll);
		
		if (!msgText.equals(""))
			dialog.setMessage(msgText);
		
		try {
			LayoutInflater linflater = LayoutInflater.from (context);
			View v = linflater.inflate (R.layout.part_textviewswitch2, dialogLayout, false);
			
			((TextView)v.findViewById (R.id.Text01)).setText(R.string.don_t_show_again);
			((TextView)v.findViewById (R.id.Text01)).setTextSize(16);
			((TextView)v.findViewById (R.id.Text01)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						dontShowSwitch.setChecked(!dontShowSwitch.isChecked());
					} catch (Exception e) { } catch (Error e) { }
				}
			});
			
			if (ThemeUtils.getAlertDialogStyle(context) != 0)
				((TextView)v.findViewById (R.id.Text01)).setTextAppearance(context, ThemeUtils.getAlertDialogStyle(context));
			
			dontShowSwitch = (Switch) v.findViewById (R.id.Switch01);
			dontShowSwitch.setChecked(false);
			dialogLayout.addView(v);
		} catch (Exception e) { }
		
		dialogLayout2.setPadding(ScreenshotUtils.dpToPx(context, 5), ScreenshotUtils.dpToPx(context, 5), ScreenshotUtils.dpToPx(context, 5), ScreenshotUtils.dpToPx(context, 5));
		dialog.setView(dialogLayout2);
		
		return dialog;
	}
	
	/**
	 * Lists path in fileList: an optional ../ row, then folders and files in case-insensitive name
	 * order, each with its lastModified date formatted as yyyy-MM-dd. A null path does nothing,
	 * and any exception inside is swallowed, so callers get no error signal.
	 */
	@SuppressLint("SimpleDateFormat")
	public final void browse(String path) {
		if(path != null) {
			try {
				currentPath = path;
	
				showThumbnails = false;
				
				// Both lists are replaced rather than cleared, so an adapter built from an earlier
				// listing keeps its own rows until it is swapped out.
				filePaths = new ArrayList<String>();
				items = new ArrayList<Map<String, Object>>();
				
				File f = new File(currentPath);
				// listFiles returns null for a missing or unreadable folder, which then lists as an
				// empty one.
				File[] files = f.listFiles();
				if (files == null)
					files = new File[0];
		        
				// The comparator reads sortMode while it runs, and Arrays.sort calls it before
				// returning, so with nameasc set here only the case-insensitive name branch is
				// taken; for example Beta sorts after alpha and before Gamma.
				sortMode = "nameasc";
				Arrays.sort(files, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						return compareFiles((File) o1, (File) o2);
					}
					
					private int compareFiles(File file1, File file2) {
						int i = 0;
						// A comparison that throws counts as equal (0) instead of aborting the
						// sort.
						try {
	                		if(sortMode.equals("dateasc"))
	                		   	i = String.valueOf(file1.lastModified()).compareTo(String.valueOf(file2.lastModified()));
	                		else if(sortMode.equals("datedesc"))
	                    		i = String.valueOf(file2.lastModified()).compareTo(String.valueOf(file1.lastModified()));
	                		else if(sortMode.equals("nameasc"))
	                			i = String.valueOf(file1.getName()).compareToIgnoreCase(String.valueOf(file2.getName()));
	                		else if(sortMode.equals("namedesc"))
	                			i = String.valueOf(file2.getName()).compareTo(String.valueOf(file1.getName()));
	                		else
	                			i = String.valueOf(file2.lastModified()).compareTo(String.valueOf(file1.lastModified()));
						} catch (Exception e) { }
						return i;
					}
				});
				
				
				// Outside the root, row 0 is ../ and its path is the parent folder, e.g.
				// /sdcard/Pictures adds /sdcard; filePaths and items each get one entry so their
				// indices stay matched.
				if (!currentPath.equals("/")) {
					filePaths.add(f.getParent());
					currentItem = new HashMap<String, Object>();
					currentItem.put("line1", "../");
					currentItem.put("line2", context.getString(R.string.go_one_folder_up));
					currentItem.put("img", android.R.drawable.ic_menu_revert);
	        		items.add(currentItem);
				}
	        	
				// pathView is optional; a failure here is caught on its own so the list is still
				// built.
				try {
					pathView.setText(currentPath);
	        	} catch (Exception e) { }
	        	
	        	for (int i = 0; i < files.length; ++i) {
	        		File file = files[i];
	        		// Every folder is listed, whatever extensions holds.
	        		if(file.isDirectory()) {
	        			filePaths.add(file.getPath());
	        			currentItem = new HashMap<String, Object>();
	        			currentItem.put("line1", file.getName() + "/");
	        			
	        			String details = " (" + new SimpleDateFormat("yyyy-MM-dd").format(file.lastModified()) + ")";

	                	// listFiles returns null for an unreadable folder, so .length throws and
	                	// the catch puts - before the date. Otherwise the singular file string is
	                	// used only for exactly one entry, so 0 and 3 entries both take the
	                	// plural.
	                	try {
		        			File f2 = new File(file.getPath());
		                	File[] files2 = f2.listFiles();
		                	if (files2.length == 1)
		                		details = files2.length + " " + context.getString(R.string.file) + details;
		                	else
		                		details = files2.length + " " + context.getString(R.string.files) + details;
	                	}
	                	catch (Exception e) {
	                		details = "-" + details;
	                	}

	                	currentItem.put("line2", details);
	        			
	        			currentItem.put("img", ScreenshotUtils.getFileIconResource("folder"));
	        			items.add(currentItem);
	        		} else {
	        			String filename = file.getName();
	        			// With a filter, a file is listed when its name ends with any entry,
	        			// compared case-sensitively, so photo.PNG does not match .png.
	        			if (extensions != null) {
		        			for (int i2 = 0; i2 < extensions.length; i2++) {
			        			if (file.getName().endsWith(extensions[i2])) {
			                		filePaths.add(file.getPath());
			                		currentItem = new HashMap<String, Object>();
			                		currentItem.put("line1", filename);
			                		
			                		String details = " (" + new SimpleDateFormat("yyyy-MM-dd").format(file.lastModified()) + ")";
			                    	// Size text from FileUtils.formatSize, followed by the date in
			                    	// parentheses.
			                    	currentItem.put("line2",  FileUtils.formatSize(file.length()) +  details);
			                		// Image names get a bitmap decoded at 50 by 50 only when
			                		// showThumbnails is set; every other row gets an icon resource
			                		// chosen from the file name.
			                		if ((filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png") || filename.endsWith(".bmp") || filename.endsWith(".tiff") || filename.endsWith(".gif")) && showThumbnails) {
			                    		currentItem.put("img", ImageUtils.decodeScaledBitmap(this.currentPath + "/" + filename, 50, 50));
			                    	}
			                		else {
			                			currentItem.put("img", ScreenshotUtils.getFileIconResource(filename));
			                		}
			                		items.add(currentItem);
			                		// Stops at the first match, so a name matching two entries,
			                		// such as .png and png, is added only once.
			                		break;
			        			}
		        			}
	        			}
	        			else {
	                		filePaths.add(file.getPath());
	                		currentItem = new HashMap<String, Object>();
	                		currentItem.put("line1", filename);
	                		
	                		String details = " (" + new SimpleDateFormat("yyyy-MM-dd").format(file.lastModified()) + ")";
	                		currentItem.put("line2",  FileUtils.formatSize(file.length()) +  details);
	                		if ((filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png") || filename.endsWith(".bmp") || filename.endsWith(".tiff") || filename.endsWith(".gif")) && showThumbnails) {
	                    		currentItem.put("img", ImageUtils.decodeScaledBitmap(this.currentPath + "/" + filename, 50, 50));
	                    	}
	                		else {
	                			currentItem.put("img", ScreenshotUtils.getFileIconResource(filename));
	                		}
	                		items.add(currentItem);
	        			}
	        		}
	        	}
				
	        	SimpleAdapter simpleadapter;
				// A nonzero dialog style picks the popup row layout; both layouts bind line1,
				// line2 and img to text1, text2 and img.
				if (ThemeUtils.getAlertDialogStyle(context) != 0) {
		        	simpleadapter = new SimpleAdapter(context, items, R.layout.list_img_txt2_popup,
		        		new String[] { "line1", "line2", "img" }, new int[] { R.id.text1, R.id.text2,
						R.id.img });
				}
				else {
		        	simpleadapter = new SimpleAdapter(context, items, R.layout.list_img_txt2,
			        		new String[] { "line1", "line2", "img" }, new int[] { R.id.text1, R.id.text2,
							R.id.img });
				}
	        	// Thumbnails are stored as bitmaps and need to be bound by hand
	        	simpleadapter.setViewBinder(new SimpleAdapter.ViewBinder() {			
					@Override
					public boolean setViewValue(View view, Object data, String textRepresentation) {           			
						try {
							// Only a Bitmap going into an ImageView is handled here; returning
							// false hands every other value, such as text and icon resource ids,
							// back to SimpleAdapter's default binding.
							if((view instanceof ImageView) & (data instanceof Bitmap)) {
								ImageView iv = (ImageView) view;
								iv.setImageBitmap((Bitmap) data);
								return true;
							}
						} catch (Exception e) { }
						return false;
					}
				});
	        	// The new adapter replaces the shown rows, which now line up with filePaths for
	        	// click handling.
	        	fileList.setAdapter(simpleadapter);
			} catch (Exception e) { }
        }
	}

	/**
	 * Read by the comparator in browse, which assigns it before each sort.
	 */
	String sortMode = "";
	/**
	 * Scratch reference to the row being built; each row gets a fresh map, so earlier rows are not
	 * overwritten.
	 */
	public Map<String, Object> currentItem;
}

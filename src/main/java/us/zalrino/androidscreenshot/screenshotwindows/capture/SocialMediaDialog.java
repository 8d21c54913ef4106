/*
 * Decides when to ask the user to follow the app's social channels and shows that prompt.
 * shouldShowPrompt counts starts in the socialmedia1 preferences and stores the context and prefs
 * that showDialog and its buttons use later, so it must run first. showDialog fills a list of
 * channel rows, each keyed by an id that the click handler maps to a view intent, and keeps the
 * shown dialog so the buttons can dismiss it. Declining through the no-thanks button clears
 * showagain, which stops both counting and prompting.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import us.zalrino.androidscreenshot.screenshotwindows.capture.R;
import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.ReviewLauncher;
import us.zalrino.androidscreenshot.screenshotwindows.AU.unlock.UnlockUtils;

public final class SocialMediaDialog {

	/**
	 * Set by shouldShowPrompt and used by showDialog to build views, read strings and start
	 * activities.
	 */
	Context context;
	/**
	 * The dialog last returned by show, dismissed by the button handlers.
	 */
	Dialog dialog;

	LayoutFactory views = new LayoutFactory();
	PrefsHelper prefs = null;
	/**
	 * Row maps for the list; onItemClick reads the id key at the clicked position.
	 */
	ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	
	public SocialMediaDialog() {
		this.context = null;
	}
	
	// Counts app starts and decides whether the social media prompt is due
	public final boolean shouldShowPrompt(Context context) {
		try {
			this.context = context;

			// Any exception in here, including a prefs failure, is caught and returns true, so
			// errors lead to showing the prompt.
			prefs = new PrefsHelper(context, "socialmedia1");
			if (prefs.getBoolean("showagain", true)) {
				// Both counters grow by one per call while showagain is true; started counts every
				// start and startedinbetween counts starts between showings.
				prefs.putInt("started", prefs.getInt("started", 0) + 1);
				prefs.putInt("startedinbetween", prefs.getInt("startedinbetween", 0) + 1);

				// On the first call a value below 1 means unset, so the start time is stored four
				// hours ahead (14,400,000 ms) and false is returned, pushing the first prompt back
				// by that much on top of the three days below.
				if (prefs.getLong("firsttimeappstarted") < 1) {
					prefs.putLong("firsttimeappstarted", System.currentTimeMillis() + (1000 * 60 * 60 * 4));
				}
				else {
					if (prefs.getLong("lastshown") < 1) {
						// The first prompt needs the stored time to be over three days old
						// (259,200,000 ms, still within int range) and at least seven starts; e.g.
						// a first start at T stores T+4h, so a 7th start at T+3d+5h qualifies
						// while one at T+3d+3h does not.
						if (prefs.getLong("firsttimeappstarted") < System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 3)) {
							if (prefs.getInt("started", 1) > 6) {
								return true;
							}
						}
					}
					else {
						// Later prompts need two days (172,800,000 ms) since lastshown and at
						// least five starts in between.
						if (prefs.getLong("lastshown") < System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 2)) {
							if (prefs.getInt("startedinbetween", 1) > 4) {
								return true;
							}
						}
					}
				}
			}
			return false;
		}
		catch (Exception e) {
			return true;
		}
	}
	
	/**
	 * Builds and shows the channel list; remindMeLater adds the intro message, a small top padding
	 * on the list, and remind-later and no-thanks buttons in place of a single close button. Needs
	 * the context stored by shouldShowPrompt, and any failure while building is swallowed, so no
	 * dialog appears.
	 */
	public final void showDialog(boolean remindMeLater) {
		try {
			android.app.AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setTitle(R.string.normal_ice_cold_apps);
			if (remindMeLater)
				b.setMessage(ScreenshotUtils.replacePlaceholders(context, context.getString(R.string.socialmedia_enjoyusing_txt)));
			
			LinearLayout li = views.createVerticalLayout(context);
			li.setGravity(Gravity.CENTER);
			
			// Cleared first so that calling showDialog again does not append a second set of rows.
			items.clear();
			HashMap<String, Object> itemR = new HashMap<String, Object>();
			itemR.put("id", "facebook");
			itemR.put("line1", "Facebook");
			itemR.put("line2", "facebook.com/ExampleStudio");
			itemR.put("img", R.drawable.icon_facebook);
			items.add(itemR);
			
			itemR = new HashMap<String, Object>();
			itemR.put("id", "twitter");
			itemR.put("line1", "Twitter");
			itemR.put("line2", "twitter.com/ExampleStudio");
			itemR.put("img", R.drawable.icon_twitter);
			items.add(itemR);
			
			itemR = new HashMap<String, Object>();
			itemR.put("id", "googleplus");
			itemR.put("line1", "Google Plus");
			itemR.put("line2", "plus.google.com/100000000000000000000");
			itemR.put("img", R.drawable.icon_googleplus);
			items.add(itemR);
			
			itemR = new HashMap<String, Object>();
			itemR.put("id", "linkedin");
			itemR.put("line1", "LinkedIn");
			itemR.put("line2", "linkedin.com/company/Example-Studio");
			itemR.put("img", R.drawable.icon_linkedin);
			items.add(itemR);
			
			itemR = new HashMap<String, Object>();
			itemR.put("id", "youtube");
			itemR.put("line1", "YouTube");
			itemR.put("line2", "youtube.com/ExampleStudioMobile");
			itemR.put("img", R.drawable.icon_youtube);
			items.add(itemR);
			
			itemR = new HashMap<String, Object>();
			itemR.put("id", "website");
			itemR.put("line1", context.getString(R.string.website));
			itemR.put("line2", "examplestudio.example");
			itemR.put("img", R.drawable.icon_browser);
			items.add(itemR);
			
			TextView loadingView = views.createTextView(context, context.getString(R.string.loading));
			li.addView(loadingView);
			ListView list = new ListView(context);
			if (remindMeLater)
				list.setPadding(0, ScreenshotUtils.dpToPx(context, 5), 0, 0);
			list.setCacheColorHint(Color.TRANSPARENT);
			// loadingView shows only while the adapter has no rows.
			list.setEmptyView(loadingView);
			SimpleAdapter adapter2;
			if (ThemeUtils.getAlertDialogStyle(context) != 0)
				adapter2 = new SimpleAdapter(context,
						items, R.layout.list_img_txt2_popup, new String[] {
								"line1", "line2", "img" }, new int[] { R.id.text1,
								R.id.text2, R.id.img });
			else
				adapter2 = new SimpleAdapter(context,
						items, R.layout.list_img_txt2, new String[] {
								"line1", "line2", "img" }, new int[] { R.id.text1,
								R.id.text2, R.id.img });
			list.setAdapter(adapter2);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			li.addView(list);
						
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
					try {
						// The position indexes items directly, so rows and ids keep the order
						// added above; a missing or non-String id becomes the empty string and
						// matches no branch.
						Map<String, Object> item = items.get(which);
						String itemid = "";
						try { itemid = (String) item.get("id"); } catch (Exception e) { }
						if (itemid == null)
							itemid = "";
						
						if (itemid.equals("review")) {
							ReviewLauncher.openReviewPage(context, UnlockUtils.getPackageId(context, "current"));
			            }
						else if (itemid.equals("facebook")) {
							try {
								 // getPackageInfo throws when the native app is not installed,
								 // which sends control to the catch and the web page instead.
								 context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
								 Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/ExampleStudio"));
								// NEW_TASK lets startActivity work from a context that is not an
								// activity.
								in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    	context.startActivity(in);
						    } catch(Exception e) {
						    	
						    	Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleStudio"));
								in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    	context.startActivity(in);
						    }
						}
						else if (itemid.equals("twitter")) {
							try {
								// Here the start itself is the check: if no app handles the app
								// scheme, startActivity throws and the web page opens instead.
								Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleStudio"));
								in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    	context.startActivity(in);
						    } catch(Exception e) {
						    	
						    	Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/ExampleStudio"));
								in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    	context.startActivity(in);
						    }
						}
						else if (itemid.equals("googleplus")) {
							Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/100000000000000000000/posts"));
							in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	context.startActivity(in);
						}
						else if (itemid.equals("website")) {
							Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.examplestudio.example/"));
							in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	context.startActivity(in);
						}
						else if (itemid.equals("linkedin")) {
							Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.linkedin.com/company/Example-Studio"));
							in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	context.startActivity(in);
						}
						else if (itemid.equals("youtube")) {
							Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/examplestudiomobile"));
							in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	context.startActivity(in);
						}
						else if (itemid.equals("foursquare")) {
							Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.foursquare.com/"));
							in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	context.startActivity(in);
						}
					}
					catch (Exception e) {
						
					}
					
				}
			});
			
			li.setPadding(ScreenshotUtils.dpToPx(context, 5), ScreenshotUtils.dpToPx(context, 5),
					ScreenshotUtils.dpToPx(context, 5), ScreenshotUtils.dpToPx(context, 5));
			b.setView(li);

			// Remind later only dismisses, so the counters keep growing and the prompt can return
			// after the next interval.
			if (remindMeLater) {
				b.setPositiveButton(R.string.remind_me_later,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									SocialMediaDialog.this.dialog.dismiss();
								}
								catch (Exception e) {
								}
							}
						});
				b.setNeutralButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing showagain makes shouldShowPrompt skip counting and return false
						// from then on; if prefs is null the failure is ignored and the dialog
						// still closes.
						try { prefs.putBoolean("showagain", false); } catch (Exception e) { }
						try {
							SocialMediaDialog.this.dialog.dismiss();
						}
						catch (Exception e) {
						}
					}
				});
			} else {
				b.setPositiveButton(R.string.close,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									SocialMediaDialog.this.dialog.dismiss();
								}
								catch (Exception e) {
								}
							}
						});
			}
			// The shown dialog is stored for the button handlers, which only run after this
			// assignment.
			dialog = b.show();
		}
		catch (Exception e) {
			
		}
	}
	
}

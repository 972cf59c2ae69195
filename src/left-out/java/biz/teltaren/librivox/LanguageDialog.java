/*
 * Builds a multi-choice dialog for picking catalogue languages and saves the choice. It pairs
 * server codes with display names from two resource arrays and ticks the names already stored in
 * preferences. Ticks are tracked in a set of display names. OK turns that set back into codes,
 * stores them as a quoted list, passes them to the book database, clears the settings cache and
 * sends a local broadcast. Cancel saves nothing.
 */
package biz.teltaren.librivox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LanguageDialog {
	
    public static Dialog build (final Activity activity) {
    	// The two arrays are matched by index, so they must list the same languages in the same
    	// order.
    	final String[] serverStrings = activity.getResources().getStringArray(biz.teltaren.librivox.base.R.array.language_array);
    	final String[] displayStrings = activity.getResources().getStringArray(biz.teltaren.librivox.base.R.array.language_names);
    	final Set<String> selections = new HashSet<String>();
    	Map<String, String> serverLookup = new HashMap<String, String>();
    	Map<String, String> displayLookup = new HashMap<String, String>();
    	for (int i = 0; i < serverStrings.length; i++) {
    		serverLookup.put(displayStrings[i], serverStrings[i]);
    		displayLookup.put(serverStrings[i], displayStrings[i]);    		
    	}
		final Map<String,String> finalServerLookup = serverLookup;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String currentSelectionString = prefs.getString("languages", null);
		if (currentSelectionString != null) {
    		// Stored form is quoted codes joined by commas. For example, 'x','y' loses its outer
    		// quotes to become x','y and then splits into x and y. A code not in language_array
    		// maps to null and ticks nothing.
    		currentSelectionString = currentSelectionString.replaceAll("^\\'", "").replaceAll("\\'$", "");
    		for (String selection : currentSelectionString.split("\\',\\'")) {
    			selections.add(displayLookup.get(selection));
    		}
		}
		// show the languages in alphabetical order
		Arrays.sort(displayStrings);
    	// displayStrings is sorted at this point, so ticks are matched by name, not index. The
    	// maps were built before the sort because sorting breaks the index pairing with
    	// serverStrings.
    	boolean[] checked = new boolean[displayStrings.length];
    	for (int i = 0; i < displayStrings.length; i++) {
    		if (selections.contains(displayStrings[i])) {
    			checked[i] = true;
    		} else {
    			checked[i] = false;
    		}
    	}
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle(biz.teltaren.librivox.base.R.string.language_dialog_title)
    	    .setMultiChoiceItems(displayStrings, checked, 
    			new DialogInterface.OnMultiChoiceClickListener() {

    				@Override
    				public void onClick(DialogInterface dialog, int which,
    						boolean isChecked) {
    					if (isChecked)
    						selections.add(displayStrings[which]);
    					else if (selections.contains(displayStrings[which]))
    						selections.remove(displayStrings[which]);
    				}
    			})
    	       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    	    	   @Override
    	    	   public void onClick(DialogInterface dialog, int id) {
    	    		   String languageList;
    	    		   // An empty selection stores null rather than an empty list. Otherwise codes
    	    		   // are written in set iteration order, so two picks give something like
    	    		   // 'x','y'.
    	    		   if (selections.isEmpty()) {
    	    			   languageList = null;
    	    		   } else {
    	    			   languageList = "'";
    	    			   boolean first = true;
    	    			   for (String s : selections) {
    	    				   if (first) {
    	    					   first = false;
    	    				   } else {
    	    					   languageList = languageList + ",'";
    	    				   }
    	    				   languageList = languageList + finalServerLookup.get(s) + "'";
    	    			   }
    	    		   }
    	    		   SharedPreferences.Editor prefEditor = prefs.edit();
    	    		   prefEditor.putString("languages", languageList);
    	    		   // The LANGUAGE_ASK flag is cleared in the same commit as the list.
    	    		   prefEditor.putBoolean("biz.teltaren.librivox.LANGUAGE_ASK", false);
    	    		   prefEditor.commit();
    	    		   BooksDbAdapter dbHelper = new BooksDbAdapter(activity);
    	    		   dbHelper.setLanguages(languageList);
						SettingsActivity.clearCache();
						LocalBroadcastManager bm = LocalBroadcastManager
								.getInstance(activity);
						Intent intent = new Intent(
								"biz.teltaren.librivox.STAR_NOTIFICATION");
						bm.sendBroadcast(intent);

    	    		   dialog.dismiss();
    	    	   }
    	       })
    	       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
    	    	   @Override
    	    	   public void onClick(DialogInterface dialog, int id) {
    	    		   // Nothing is saved while ticking, so dismissing drops any changes.
    	    		   dialog.dismiss();
    	    	   }
    	       });    	
        return builder.create();
    }
}

/*
 * Sets the display-name preference's summary from the stored name, formatted into the details
 * string; a name that was never set shows as an empty string.
 */
package biz.teltaren.librivox;

import biz.teltaren.librivox.resources.StringIds;

class DisplayNameSummaryUpdater implements Runnable {
		DisplayNameSummaryUpdater(UserNamePreferenceClickListener listener) {
			owner = listener;
		}
		final UserNamePreferenceClickListener owner;
		public void run() {
			String displayName = owner.preferences.getString("biz.teltaren.librivox.displayname", "");
			owner.preference.setSummary(owner.fragment.getString(StringIds.display_name_details, displayName));
		}
		
	}

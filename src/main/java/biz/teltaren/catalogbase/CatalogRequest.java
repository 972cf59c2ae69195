package biz.teltaren.catalogbase;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;

import java.io.Serializable;

/**
 * A representation of a desired view of the contents of a BookCatalog
 */
public class CatalogRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    // view types that may be saved as the default view
    private static final Integer[] viewTypes = { 0, 1, 2, 3, 6, 7, 11 };
    private int type;
    private String subtype;
    private String machineType;

    /**
     * Create a new CatalogRequest
     * 
     * @param type
     *            the desired view type for the new request
     */
    public CatalogRequest(final int type) {
        this.type = type;
    }

    /**
     * Add a subtype to the CatalogRequest
     * 
     * @param subtype
     *            a String indicating the subtype of the request
     * @return this CatalogRequest for chained calls
     */
    public CatalogRequest setSubtype(final String subtype) {
        this.subtype = subtype;
        return this;
    }

    /**
     * @return the desired view type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the subtype for this CatalogRequest
     */
    public String getSubtype() {
        return subtype;
    }

    /**
     * @return the machine type for this CatalogRequest
     */
    public String getMachineType() {
        return machineType;
    }

    /**
     * Add a machine type to the CatalogRequest
     * 
     * @param machineType
     *            a String indicating the machine type of the request
     * @return this CatalogRequest for chained calls
     */
    public CatalogRequest setMachineType(final String machineType) {
        this.machineType = machineType;
        return this;
    }

    /**
     * Parse an Intent and obtain the corresponding CatalogRequest from it. If the Intent is a
     * search Intent, convert the query to a CatalogRequest.
     * 
     * @param context
     *            an Activity context
     * @param intent
     *            an intent that describes the requested view of some BookCatalog
     * @return a CatalogRequest that correspond to the given Intent
     */
    public static CatalogRequest fromIntent(final Context context, final Intent intent) {
        int type;
        String subtype;
        String machineType;
        final CatalogRequest request;
        // Search intents always become type 8 with the query as subtype, and the query is recorded
        // in recent suggestions.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())
                || "biz.teltaren.gutebooks.SEARCH".equals(intent.getAction())) {
            final String searchQuery = intent.getStringExtra(SearchManager.QUERY);
            request = new CatalogRequest(8);
            request.setSubtype(searchQuery);
            final SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context,
                    CatalogApplication.getSearchSuggestionAuthority(context),
                    SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
            suggestions.saveRecentQuery(searchQuery, null);
        } else {
            // A missing type, coded as -1, falls back to the saved default view, or to type 2 if
            // none was saved.
            type = intent.getIntExtra("type", -1);
            subtype = intent.getStringExtra("subtype");
            machineType = intent.getStringExtra("machinetype");
            if (type == -1) {
                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                type = settings.getInt("defaultCatalogDetailsView", 2);
            }
            request = new CatalogRequest(type);
            request.setSubtype(subtype);
            request.setMachineType(machineType);
        }
        return request;
    }

    /**
     * Add the contents of this object to the given Intent
     * 
     * @param intent
     *            the Intent to modify
     * @return the modified Intent
     */
    public Intent writeToIntent(final Intent intent) {
        // Null extras are still written, so fromIntent reads them back as null.
        intent.putExtra("type", type);
        intent.putExtra("subtype", subtype);
        intent.putExtra("machinetype", machineType);
        return intent;
    }

    /**
     * Save the current request (type) as the default CatalogRequest of its type. If this type of
     * request cannot be a default, nothing is saved.
     */
    public void saveAsDefault() {
        boolean ok = false;
        for (final Integer vt : viewTypes) {
            // Unboxing compares by value, so Integer caching does not matter here.
            if (vt == type) {
                ok = true;
                break;
            }
        }
        if (ok) {
            final SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(
                    CatalogApplication.getAppContext()).edit();
            settings.putInt("defaultCatalogDetailsView", type);
            // apply writes asynchronously; the new default can be read back immediately from the
            // same preferences.
            settings.apply();
        }
    }

    /**
     * Get the appropriate title for this CatalogRequest
     */
    @Override
    public String toString() {
        final Context context = CatalogApplication.getAppContext();
        final String title;
        // Type 2 titles depend on whether the app is the free edition.
        if (type == 2) {
            if (((CatalogApplication) context.getApplicationContext()).isFreeEdition()) {
                final String topFreeTemplate = context.getResources().getString(StringIds.top_free);
                title = topFreeTemplate;
            } else {
                final String topTemplate = context.getResources().getString(StringIds.top);
                title = topTemplate;
            }
        } else if (type >= 4 && subtype != null) {
            switch (type) {
            case 5:
                title = context.getResources().getString(StringIds.by, subtype);
                break;
            case 9:
                title = context.getResources().getString(StringIds.similar_to, subtype);
                break;
            case 10:
                title = context.getResources().getString(StringIds.read_by, subtype);
                break;
            case 4:
            case 8:
            case 12:
                title = subtype;
                break;
            case 6:
            case 7:
            case 11:
                // These types use the fixed array title even when they have a subtype.
                title = context.getResources().getStringArray(ViewTypes.view_types)[type];
                break;
            default:
                // Any other type of 4 or above with a subtype is not expected and throws.
                throw new UnsupportedOperationException("Unknown type: " + type);
            }
        } else {
            // The type indexes view_types directly, so it must lie within that array or the lookup
            // throws.
            final String tempTemplate = (context.getResources().getStringArray(ViewTypes.view_types)[type]);
            title = tempTemplate;
        }
        return title;
    }

    /**
     * Compares the semantic contents of two CatalogRequests
     */
    @Override
    public boolean equals(final Object r) {
        final boolean isEqual;
        if (r instanceof CatalogRequest) {
            final CatalogRequest r2 = (CatalogRequest) r;
            isEqual = (type == r2.getType() && equalStrings(subtype, r2.getSubtype()) && equalStrings(machineType,
                    r2.getMachineType()));
        } else {
            isEqual = false;
        }
        return isEqual;
    }

    /**
     * Two null strings count as equal, matching hashCode which skips null fields.
     */
    private static boolean equalStrings(final String str1, final String str2) {
        final boolean equal;
        if (str1 == null) {
            equal = str2 == null;
        } else {
            equal = str1.equals(str2);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Summing field hashes keeps equal requests equal in hash, though swapped subtype and
        // machine type collide.
        int code = type;
        if (subtype != null) {
            code += subtype.hashCode();
        }
        if (machineType != null) {
            code += machineType.hashCode();
        }
        return code;
    }

}

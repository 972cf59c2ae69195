// Stand-in for the Support Library's MediaRouteActionProvider (mediarouter-v7), named by the cast
// item of the book menu. The library shows a cast button while cast devices are around and hides
// the item otherwise; no cast device is ever found here, so the item stays hidden.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return false;
    }
}

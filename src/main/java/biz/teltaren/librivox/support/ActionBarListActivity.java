package biz.teltaren.librivox.support;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import biz.teltaren.librivox.R;

/**
 * Base of the list screens (bookmarks, alarms): an action-bar activity whose layout holds a list
 * with the id android.R.id.list and an empty_message text shown while the list is empty. Up
 * goes back to the screen that opened the list.
 */
public class ActionBarListActivity extends AppCompatActivity {

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ListView list = getListView();
        if (list != null) {
            list.setEmptyView(findViewById(R.id.empty_message));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }
}

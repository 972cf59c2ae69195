/*
 * A dialog for naming a book list and marking it public, used both to edit an offline list and to
 * create one. With no catalog it starts from a new entry that the application creates. Given a
 * list that is not offline, it keeps that list as originalCatalog and edits the list's parent, so
 * saving copies the original's books into it in the background. OkClickListener writes the fields and calls
 * saveChanges, which dismisses the dialog and notifies onSavedListener.
 */
package biz.teltaren.catalogbase;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class ListEditDialogFragment extends DialogFragment {
    CatalogEntry catalog;
    /**
     * Non-null only when copying from a list that is not offline; saveChanges uses it to choose
     * the background path.
     */
    CatalogEntry originalCatalog = null;
    ListUpdateCallback onSavedListener;
    /**
     * Kept so that SaveListTask can reach the buttons while saving.
     */
    View view;
    /**
     * Decided on the first call to onCreateView and kept across configuration changes.
     */
    boolean addingNew = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(view == null && catalog == null) {
            addingNew = true;
            catalog = CatalogApplication.getInstance().createCatalogEntry();
        }
        else if(view == null && !catalog.isOffline()) {
            originalCatalog = catalog;
            catalog = catalog.getParent();
            addingNew = true;
        }
        view = inflater.inflate(R.layout.list_dialog, container);
        TextView title = (TextView) view.findViewById(R.id.title);
        if(!addingNew) {
            title.setText(R.string.edit_book_list);
        }
        EditText name = (EditText) view.findViewById(R.id.list_name);
        name.setText(catalog.getName());
        CheckBox publicCheck = (CheckBox) view.findViewById(R.id.public_check);
        publicCheck.setChecked(catalog.isFavorite());
        final TextView publicDetails = (TextView) view.findViewById(R.id.public_details);
        // The note below the checkbox is visible only while the box is checked, and
        // PublicCheckListener keeps it in step.
        publicDetails.setVisibility(catalog.isFavorite() ? View.VISIBLE : View.INVISIBLE);
        publicCheck.setOnCheckedChangeListener(new PublicCheckListener(this, publicDetails));
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new DismissClickListener(this));
        Button okButton = (Button) view.findViewById(R.id.ok);
        if(!addingNew)
            okButton.setText(R.string.edit);
        okButton.setOnClickListener(new OkClickListener(this, name, publicCheck));
        // Retaining the instance keeps catalog, originalCatalog and onSavedListener across
        // configuration changes, since they are set as fields rather than arguments.
        setRetainInstance(true);
        return view;
    }

    /**
     * Without an original list, the catalog is refreshed at once and the listener is notified
     * after dismissal. With one, SaveListTask loads the books first and does the same when it
     * completes.
     */
    final void saveChanges() {
        if (originalCatalog == null) {
            catalog.refresh();
            dismiss();
            onSavedListener.onListUpdated();
        } else {
            SaveListTask saveListTask = new SaveListTask(this);
            saveListTask.execute();
        }
    }

    public static ItemCallback createListDialog(final FragmentActivity activity, final ListUpdateCallback callback) {
        return new ListDialogFactory(activity, callback);
    }

}

/*
 * Opens CatalogDetailsActivity for one listing row, passing the request's type, subtype and
 * machine type as intent extras and sliding the new screen in from the left.
 */
package biz.teltaren.librivox;

import android.content.Intent;
import android.view.View;

import biz.teltaren.catalogbase.CatalogDetailsActivity;
import biz.teltaren.catalogbase.CatalogRequest;

class DetailsClickListener implements View.OnClickListener {
    final BookListAdapter owner;
    final int position;

    DetailsClickListener(BookListAdapter bookListAdapter, int position) {
        owner = bookListAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The request is looked up by index at click time, so it reflects any replacement made
        // since the row was bound.
        CatalogRequest request = owner.ctx.requests.get(position);
        Intent intent = new Intent(owner.ctx.activity, CatalogDetailsActivity.class);
        intent.putExtra("type", request.getType());
        intent.putExtra("subtype", request.getSubtype());
        intent.putExtra("machinetype", request.getMachineType());
        owner.ctx.startActivity(intent);
        owner.ctx.activity.overridePendingTransition(R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_left);
    }
}

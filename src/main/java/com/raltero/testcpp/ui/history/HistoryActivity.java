/*
 * Shows the saved client sessions in a grid and lets the user open one or delete one. onCreate
 * asks the data store for the client list. The returned list becomes both the entries field and
 * the adapter's data, so row positions index into entries. A tap makes that session the store's
 * current client, loads its photos and then opens the gallery. A long press asks for confirmation,
 * then removes the session from the store and from the list.
 */
package com.raltero.testcpp.ui.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.App;
import com.raltero.testcpp.core.model.ClientSession;
import com.raltero.testcpp.core.repository.ResultCallback;
import com.raltero.testcpp.image.OrientationUtils;
import com.raltero.testcpp.ui.gallery.GalleryActivity;

import java.util.List;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Null until loadClients succeeds. It is the same list object the adapter displays, so
     * removing from it changes what the grid shows.
     */
    private List<ClientSession> entries;
    private HistoryAdapter adapter;

    private void showRemoveDialog(final ClientSession entry, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Do you want to remove " + entry.getName() + "?");
        builder.setMessage("You will delete  all photos and data!");
        // Entry and position are captured when the dialog opens, so Ok removes the row that was
        // long-pressed.
        builder.setPositiveButton("Ok", (dialog, which) -> removeEntry(entry, position, dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.show();

    }

    /**
     * Deletes the session and its folder path through the data store, then drops it from the
     * shared list. notifyDataSetChanged rebinds every row, which also rewrites the position tags
     * the handlers read: with three rows and row 0 removed, the old rows 1 and 2 are retagged 0
     * and 1.
     */
    private void removeEntry(ClientSession entry, int position, DialogInterface dialog, int which) {
        App.getDataStore().removeClient(entry, entry.getFolderPath());
        entries.remove(position);
        adapter.notifyDataSetChanged();
        dialog.dismiss();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }


    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        ClientSession entry = entries.get(position);
        // The session is made the store's client before the photo load is started.
        App.getDataStore().setClient(entry);
        App.getDataStore().loadPhotos(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onError(Throwable error) {
                Toast.makeText(HistoryActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                // The gallery opens from onComplete, after the load has finished, not from
                // onSuccess.
                startActivity(new Intent(HistoryActivity.this, GalleryActivity.class));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        OrientationUtils.lockPortraitIfPhone(this);
        final RecyclerView recyclerView = findViewById(R.id.client_recycler_view);
        int columnCount = getResources().getInteger(R.integer.num_columns_history);
        recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
        App.getDataStore().loadClients(new ResultCallback<List<ClientSession>>() {
            @Override
            public void onSuccess(List<ClientSession> result) {
                HistoryActivity.this.entries = result;
                // With no sessions, no adapter is attached and only the empty view shows, so no
                // row exists whose click could reach onClick or onLongClick.
                if(result==null || result.size()==0){
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                }else {
                    adapter = new HistoryAdapter(result, HistoryActivity.this, HistoryActivity.this);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onComplete() {

            }
        });
        findViewById(R.id.back_view).setOnClickListener(this::onBackClicked);
    }

    @Override
    public boolean onLongClick(View view) {
        int position = (int) view.getTag();
        ClientSession entry = entries.get(position);

        showRemoveDialog(entry, position);
        // Returning true consumes the long press, so the ordinary click does not run after it.
        return true;
    }

}

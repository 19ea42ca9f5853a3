/*
 * Shows the saved client sessions in a grid inside a host activity and supports opening one
 * session or deleting several at once. onCreateView loads the list from the data store and shares
 * it with a HistoryAdapter. select_view and delete_view switch the adapter in and out of selection
 * mode, and in that mode row taps toggle check boxes instead of opening the gallery. The delete
 * button leaves selection mode and, if any row is checked, asks for confirmation before removing
 * those sessions from the store and the list. The fragment registers itself with its activity, as
 * a SelectionListener, when attached and unregisters when detached.
 */
package com.raltero.testcpp.ui.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.App;
import com.raltero.testcpp.core.model.ClientSession;
import com.raltero.testcpp.core.repository.ResultCallback;
import com.raltero.testcpp.fragments.SelectionListener;
import com.raltero.testcpp.fragments.Validatable;
import com.raltero.testcpp.ui.gallery.GalleryActivity;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, Validatable {

    /**
     * Null until loadClients succeeds. The adapter holds this same list, so removals here change
     * what it displays.
     */
    private List<ClientSession> entries;
    private HistoryAdapter adapter;
    private TextView selectView;
    private TextView deleteView;
    private SelectionListener fragmentHost;
    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * checked is indexed by position in entries as they stood when the dialog was opened.
     */
    private void showDeleteConfirmation(final boolean[] checked) {
        if(getContext()==null){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Do you want to remove albums?");
        builder.setMessage("You will delete  all photos and data!");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removal from entries waits until the loop ends, so index i still points at the
                // row that was checked. With entries A, B, C and checks false, true, true, B and C
                // are removed from the store, and the list is left holding only A.
                List<ClientSession> removedEntries = new ArrayList(checked.length);
                for(int i=0; i<checked.length; i++){
                    if(checked[i]) {
                        ClientSession entry = HistoryFragment.this.entries.get(i);
                        App.getDataStore().removeClient(entry, entry.getFolderPath());
                        removedEntries.add(entry);
                    }
                }
                HistoryFragment.this.entries.removeAll(removedEntries);
                if(HistoryFragment.this.entries.size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Rebuilds the check array at the new list size, so its indexes match the
                // shortened list again.
                adapter.clearChecked();
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Entering selection mode clears old checks, but leaving keeps them, which the delete path
     * relies on. select_view shows outside selection mode and delete_view inside it.
     */
    private void toggleSelection() {
        boolean selecting = adapter.isSelectionMode();

        if (!selecting) {
            adapter.clearChecked();
        }
        adapter.setSelectionMode(!selecting);
        selectView.setVisibility(selecting ? View.VISIBLE : View.GONE);
        deleteView.setVisibility(selecting ? View.GONE : View.VISIBLE);


    }

    // Leaves selection mode if it is active; returns true when that happened.
    @Override
    public boolean isValid() {
        if(adapter!=null && adapter.isSelectionMode()){
            adapter.setSelectionMode(false);
            if(selectView!=null){
                selectView.setVisibility(View.VISIBLE);
            }
            if(deleteView!=null){
                deleteView.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement SelectionListener, or this cast throws.
        fragmentHost = (SelectionListener) getActivity();
        if (fragmentHost != null) {
            fragmentHost.onItemSelected(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_history, container, false);
        fragmentView.findViewById(R.id.delete_view).setOnClickListener(this);

        recyclerView = fragmentView.findViewById(R.id.client_recycler_view);
        // getDimension returns pixels as a float, and the cast drops the fraction.
        int marginStart = (int) getResources().getDimension(R.dimen.card_history_margin);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        params.setMarginStart(marginStart);
        recyclerView.setLayoutParams(params);

        int columnCount = getResources().getInteger(R.integer.num_columns_history);
        recyclerView.setLayoutManager(new GridLayoutManager(fragmentView.getContext(), columnCount));
        emptyView = fragmentView.findViewById(R.id.empty_view);
        App.getDataStore().loadClients(new ResultCallback<List<ClientSession>>() {
            @Override
            public void onSuccess(List<ClientSession> result) {
                HistoryFragment.this.entries = result;
                // For an empty list no adapter is attached, so adapter stays null and only the
                // empty view appears.
                if (result == null || result.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    adapter = new HistoryAdapter(entries, HistoryFragment.this, HistoryFragment.this);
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
        selectView = fragmentView.findViewById(R.id.select_view);
        selectView.setOnClickListener(this);
        deleteView = fragmentView.findViewById(R.id.delete_view);
        deleteView.setOnClickListener(this);
        return fragmentView;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.select_view) {
            // This guard keeps selection mode from starting when no adapter was attached.
            if (entries == null || entries.size() == 0) {
                Toast.makeText(view.getContext(), "History is empty", Toast.LENGTH_SHORT).show();
                return;
            }
            toggleSelection();
        } else if (view.getId() == R.id.delete_view) {
            // Counts the checked rows; with none checked, the button only leaves selection mode.
            boolean [] states = adapter.getCheckedStates();
            int checkedSize = 0;
            for (Boolean b: states
                 ) {
                if(b){
                    checkedSize++;
                }
            }
            if (adapter == null || adapter.getCheckedStates() == null ||checkedSize==0) {
                toggleSelection();
                return;
            }
            // Leaving selection mode does not clear the checks, so the array passed to the dialog
            // still holds the user's choice.
            toggleSelection();
            showDeleteConfirmation(adapter.getCheckedStates());

        } else {
            int position = (int) view.getTag();

            // In selection mode a tap only flips this row's check and redraws that one row.
            if (adapter.isSelectionMode()) {
                adapter.toggleItem(position);
            } else {
                ClientSession entry = entries.get(position);
                App.getDataStore().setClient(entry);
                App.getDataStore().loadPhotos(new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {

                    }

                    @Override
                    public void onError(Throwable error) {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onComplete() {
                        // Skipped when the fragment is no longer attached by the time the load
                        // completes.
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), GalleryActivity.class);
                            intent.putExtra("history_mode", 2);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int columnCount = getResources().getInteger(R.integer.num_columns_history);
        // Rebuilds the grid with the column count for the new configuration, which the resources
        // may define differently.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));

    }

    @Override
    public boolean onLongClick(View view) {
        int position = (int) view.getTag();
        // The row is checked before setSelectionMode because that call rebinds every row, so the
        // long-pressed card already shows as checked when the boxes appear.
        adapter.checkItem(position);
        adapter.setSelectionMode(true);
        selectView.setVisibility(View.GONE);
        deleteView.setVisibility(View.VISIBLE);
        // Returning true consumes the long press, so the click handler does not toggle the row
        // again.
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters from the host and drops the reference taken in onAttach.
        fragmentHost.onItemDeselected(this);
        fragmentHost = null;
    }
}

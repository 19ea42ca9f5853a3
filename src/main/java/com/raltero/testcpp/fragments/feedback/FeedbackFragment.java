/*
 * Presents a form for a name, an email and a message, and sends it through the app data store. A
 * tap on the send button hides the keyboard, checks connectivity and validates the fields, and
 * only then calls sendFeedback. The request's callback clears the form and shows a success dialog
 * on completion, or shows an error dialog on failure. The edit and layout fields are bound in
 * onCreateView and used by validateForm and the callback, so they depend on the view having been
 * created. The type argument, read in onCreate, decides whether the top bar is shown.
 */
package com.raltero.testcpp.fragments.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.bvgsoftwaregroup.eyetracker.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.raltero.testcpp.App;
import com.raltero.testcpp.core.repository.ResultCallback;

import java.util.Objects;

public class FeedbackFragment extends Fragment {

    private static final String TYPE_PARAM = "type_param";
    private TextInputEditText nameEdit;
    private TextInputEditText emailEdit;
    private TextInputEditText messageEdit;
    private TextInputLayout nameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout messageLayout;
    /**
     * Stays 0 when no arguments were supplied, which keeps the top bar visible.
     */
    private int type;

    /**
     * Every field is checked even after one fails, so all the error messages appear at once, and
     * the result is false if any check failed. Old errors are cleared first, so a field that has
     * been corrected loses its message.
     */
    private boolean validateForm() {
        nameEdit.clearFocus();
        emailEdit.clearFocus();
        messageLayout.clearFocus();
        boolean valid = true;
        // the last invalid field gets the focus
        View invalidField = null;
        nameLayout.setError(null);
        // Names of 0 to 2 characters fail; 3 characters pass.
        if (nameEdit == null || nameEdit.getText() == null || nameEdit.getText().length() < 3) {
            invalidField = nameEdit;
            nameLayout.setError("Name should be at least 3 characters long.");
            valid = false;
        }

        emailLayout.setError(null);
        String email = Objects.requireNonNull(emailEdit.getText()).toString().trim();
        emailEdit.setText(email);
        if (emailEdit == null || emailEdit.getText() == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            invalidField = emailEdit;
            emailLayout.setError("Invalid email address");
            valid = false;
        }
        messageLayout.setError(null);
        // Unlike the name, the message needs more than 3 characters: "abc" fails and "abcd"
        // passes.
        if (messageEdit == null || messageEdit.getText() == null || messageEdit.getText().length() <= 3) {
            invalidField = messageEdit;
            messageLayout.setError("Message is too short");
            valid = false;
        }

        if (invalidField != null) {
            invalidField.requestFocus();
        }
        return valid;
    }

    /**
     * When nothing has focus, a new View is created so that there is still a view to take a window
     * token from.
     */
    public static void hideKeyboard(Activity context){
        InputMethodManager inputMethodManager =
                (InputMethodManager) context. getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = context.getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = new View(context);
        }
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    /**
     * True only when an active network exists and is connected; a missing activity or a missing
     * service counts as no network.
     */
    private boolean isNetworkAvailable() {
        if (getActivity() == null) return false;
         ConnectivityManager conMgr =  (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr == null) return false;
        return conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isConnected();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type 1 hides the top bar.
     * @return A new instance of fragment FeedbackFragment.
     */
    public static FeedbackFragment newInstance(int type) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE_PARAM, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every message is prefixed with "Error: "; the OK button has an empty handler, so it only
     * dismisses the dialog.
     */
    private void showErrorDialog(String error) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Notification");
        alertDialog.setMessage("Error: " + error);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                (dialogInterface, i) -> {});
        alertDialog.show();
    }

    private void showSuccessDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Notification");
        alertDialog.setMessage("Your message sent! Thank you!");
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                (dialogInterface, i) -> {});
        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(TYPE_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        nameEdit = view.findViewById(R.id.name_edit_text);
        emailEdit = view.findViewById(R.id.email_edit_text);
        // Sets plain text input on the email field, overriding any input type given by the layout.
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        messageEdit = view.findViewById(R.id.text_edit_text);
        nameLayout = view.findViewById(R.id.name_text_input);
        emailLayout = view.findViewById(R.id.email_text_input);
        messageLayout = view.findViewById(R.id.text_text_input);

        // Only type 1 removes the top bar; any other value keeps it.
        if (type == 1) view.findViewById(R.id.top_bar).setVisibility(View.GONE);
        view.findViewById(R.id.camera_view).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // requireNonNull throws if the fragment has no activity when the click arrives.
                hideKeyboard(Objects.requireNonNull(getActivity()));
                // Without a network only the no-network dialog is shown; nothing is validated or
                // sent.
                if (!isNetworkAvailable()) {
                    showErrorDialog("no Internet");
                    return;
                }
                // validateForm has already shown the errors inline, so no dialog is needed here.
                if (!validateForm()) {
                    return;
                }
                // The email text sent here was already trimmed by validateForm.
                App.getDataStore().sendFeedback(Objects.requireNonNull(nameEdit.getText()).toString(),
                        Objects.requireNonNull(emailEdit.getText()).toString(),
                        Objects.requireNonNull(messageEdit.getText()).toString(),
                        new ResultCallback() {
                            // The success result is ignored; the form is cleared and the success
                            // dialog is shown from onComplete.
                            @Override
                            public void onSuccess(Object result) {

                            }

                            @Override
                            public void onError(Throwable error) {
                                // The activity check keeps the dialog from being built once the
                                // fragment has lost its activity.
                                if (getActivity() != null) showErrorDialog(error.getMessage());
                            }

                            @Override
                            public void onComplete() {
                                // The fields are cleared whether or not an activity is still
                                // present; only the dialog depends on it.
                                nameEdit.setText("");
                                emailEdit.setText("");
                                messageEdit.setText("");
                                if (getActivity() != null) showSuccessDialog();
                            }
                        });
            }
        });
        return view;
    }
}

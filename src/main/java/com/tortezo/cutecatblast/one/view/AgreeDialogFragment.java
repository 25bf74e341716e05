/*
 * Builds an alert dialog whose title and message come from the arguments that newInstance stores.
 * Keeping them in the argument Bundle rather than in fields lets the framework recreate the
 * fragment with the same text.
 */
package com.tortezo.cutecatblast.one.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Tells the user why a permission is asked for, while Android's own prompt is shown.
 */
public class AgreeDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";

    public static AgreeDialogFragment newInstance(String title, String content) {
        AgreeDialogFragment fragment = new AgreeDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was made without arguments, as happens when it
        // is built without newInstance.
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setMessage(requireArguments().getString(ARG_CONTENT))
                .create();
    }
}

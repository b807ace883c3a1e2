/*
 * Shows a two-button dialog for a file name and reports the user's answer to the host activity
 * through ChooseOptionListener. newInstance stores the name in the fragment arguments, and
 * onCreate reads it back. onAttach takes the activity as the listener, and each button calls
 * onOptionChoose with this dialog, the choice and the name.
 */
package com.velreren.android.avtostop_press.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.velreren.android.avtostop_press.R;

public class ChooseOption extends DialogFragment {

    public interface ChooseOptionListener {
        public void onOptionChoose(DialogFragment dialog, Boolean choice, String Filename);
    }

    ChooseOptionListener mListener;

    View dView;
    long mCurrentDate;
    String Filename;

    /**
     * The system keeps fragment arguments when it recreates the fragment, so the name survives
     * recreation, unlike a value passed through a constructor.
     */
    public static ChooseOption newInstance(String Filename) {
        ChooseOption pd = new ChooseOption();
        Bundle args = new Bundle();
        args.putString("Filename", Filename);
        pd.setArguments(args);

        return pd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Filename = getArguments().getString("Filename");

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ChooseOptionListener; otherwise attaching fails
            // with a ClassCastException that names the activity.
            mListener = (ChooseOptionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ChooseOptionListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_title);
        // The positive button reports true and the negative button reports false; both pass the
        // same file name back.
        builder.setPositiveButton(R.string.choose_open, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mListener.onOptionChoose(ChooseOption.this, true, Filename);
                    }
                })

                .setNegativeButton(R.string.choose_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        mListener.onOptionChoose(ChooseOption.this, false, Filename);

                    }
                });



        return builder.create();
    }
}

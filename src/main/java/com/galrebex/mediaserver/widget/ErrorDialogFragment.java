package com.galrebex.mediaserver.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrebex.mediaserver.BaseActivity;
import com.galrebex.mediaserver.NibApplication;
import com.galrebex.mediaserver.R;

public class ErrorDialogFragment extends DialogFragment {
    /**
     * Argument keys. A key missing from the arguments gives null, which leaves that text empty.
     */
    public static String TITLE_KEY = "title";
    public static String SUBTITLE_KEY = "subtitle";
    public static String BUTTON_TEXT_KEY = "btnText";

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private Button buttonView;
    private BaseActivity host;

    // inflates the error layout and fills it from the arguments
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.diag_frag_error, container);
        iconView = (ImageView)v.findViewById(android.R.id.icon);
        titleView = (TextView)v.findViewById(android.R.id.text1);
        subtitleView = (TextView)v.findViewById(android.R.id.text2);
        buttonView = (Button)v.findViewById(android.R.id.button1);

        // getActivity() must return a BaseActivity or this cast throws. The plain Button gets the app
        // typeface by hand because it is not a TextViewVolvo.
        NibApplication app = ((BaseActivity)getActivity()).getNibApplication();
        buttonView.setTypeface(app.getTypeface());
        
        // Without arguments the views keep the text from the layout.
        if(getArguments() != null) {
            Bundle b = getArguments();
            titleView.setText(b.getString(TITLE_KEY));
            subtitleView.setText(b.getString(SUBTITLE_KEY));
            buttonView.setText(b.getString(BUTTON_TEXT_KEY));
        }

        return v;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // host is read in onStart(), so this method must run before it.
        host = (BaseActivity)getActivity();
    }
    // the button closes the dialog
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // buttonView comes from onCreateView and must be set before this runs.
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature is only accepted before window content is added, so it runs right after
        // the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    // on small screens the dialog spans the full width
    @Override
    public void onStart() {
        super.onStart();
        if(!host.isLargeScreen()) {
            Dialog dialog = getDialog();
            // Full width, height sized to content.
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

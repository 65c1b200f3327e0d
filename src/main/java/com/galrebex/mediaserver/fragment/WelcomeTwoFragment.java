/*
 * Shows the second welcome page, whose start button asks the hosting welcome activity to end the
 * welcome flow.
 */
package com.galrebex.mediaserver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.activity.WelcomeActivity;

public class WelcomeTwoFragment extends BaseFragment
{
    public static WelcomeTwoFragment newInstance()
    {
        WelcomeTwoFragment f = new WelcomeTwoFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_welcome_two, container, false);

        Button button = (Button) view.findViewById(R.id.button_started);
        // The host must be a WelcomeActivity, otherwise the cast fails when the button is clicked.
        // finishWelcome is called on each click, with no guard against repeated taps.
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((WelcomeActivity) getActivity()).finishWelcome();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}

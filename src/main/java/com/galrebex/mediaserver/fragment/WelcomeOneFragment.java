/*
 * Shows the first welcome page from its layout; newInstance only constructs the fragment, without
 * passing any arguments.
 */
package com.galrebex.mediaserver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;

public class WelcomeOneFragment extends BaseFragment
{
    public static WelcomeOneFragment newInstance()
    {
        WelcomeOneFragment f = new WelcomeOneFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frag_welcome_one, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}

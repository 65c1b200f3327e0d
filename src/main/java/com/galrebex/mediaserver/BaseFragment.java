/*
 * Common base of the app's fragments: it logs onCreate under a tag the subclass sets, and reaches
 * the host activity and the shared image loader through it.
 */
package com.galrebex.mediaserver;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galrebex.mediaserver.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's fragments; its host is a BaseActivity.
 */
public class BaseFragment extends Fragment {

    private String logTag = "BaseFragment";

    /**
     * Log tag of the fragment; set before super.onCreate.
     */
    protected void setLogTag(String tag) {
        logTag = tag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(logTag, "onCreate");
    }

    public BaseActivity getBaseActivity() {
        // Returns null before attach and after detach; the cast requires the host to extend
        // BaseActivity.
        return (BaseActivity) getActivity();
    }

    public ImageLoader getImageLoader() {
        return getBaseActivity().getNibApplication().getImageLoader();
    }
}

/*
 * Shows a stream full screen by lending two stacked SurfaceViews to the shared PlaybackHandler
 * while the fragment is resumed. The playable item must arrive in the arguments and is checked in
 * onViewCreated. The surfaces are attached in onResume and detached in onPause, so the player only
 * holds them while the fragment is in front.
 */
package com.galrebex.mediaserver.fragment;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.dorviren.DorvirenItem;
import com.galrebex.mediaserver.dorviren.PlaybackHandler;

/**
 * Fullscreen view of the TV stream that the player plays (the tuner's channel)
 */
public class PlayerFullscreenTvFragment extends BaseFragment {
    private final String tag = "FragPlayerFullscreenTv";

    private SurfaceView overlaySurface = null;
    private SurfaceView videoSurface = null;

    private PlaybackHandler player = null;
    private DorvirenItem.PlayableItem playableItem = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_player_fullscreen_tv, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogTag(tag);
        super.onCreate(savedInstanceState);
        // Taken in onCreate so it is ready before onResume attaches the surfaces.
        this.player = getBaseActivity().getNibApplication().getDorvirenHandler().getController();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stream is mandatory; a missing bundle or a missing entry throws.
        if ((getArguments() == null) || ((playableItem = getArguments().getParcelable("prclPlayableItem_Tv")) == null)) {
            throw new RuntimeException("EXTRA_PLAYABLE_ITEM not available as argument");
        }

        videoSurface = (SurfaceView) view.findViewById(R.id.surfaceVideo);
        overlaySurface = (SurfaceView) view.findViewById(R.id.surfaceOverlay);

        // make overlay surface semi-transparent
        overlaySurface.setZOrderMediaOverlay(true);
        // With media-overlay Z order, this surface sits above the video surface but below the
        // window. The translucent format gives it an alpha channel, so the video shows through.
        overlaySurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached on every onResume and released in onPause.
        player.setSurfaces(overlaySurface, videoSurface);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detached on every pause so the player stops drawing into surfaces that belong to a view
        // that is no longer in front.
        player.detachSurfaces();
    }
}

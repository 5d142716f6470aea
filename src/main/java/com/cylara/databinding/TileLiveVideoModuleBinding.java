/*
 * Binds a live video tile layout: the static bind method looks up twelve child views by resource
 * ID beneath a given root, and the private constructor stores them in public final fields
 * alongside that root. Each lookup is checked right after it runs, and the first null result stops
 * binding with a NullPointerException from missingId that names the absent ID. The root is cast to
 * ConstraintLayout and handed back by getRoot. No field is reassigned after construction, so a
 * binding holds exactly the views found when bind ran.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;
import com.cylara.views.RelatedContentContainer;

/**
 * View binding for {@code tile_live_video_module.xml}.
 */
public final class TileLiveVideoModuleBinding implements ViewBinding {

    /**
     * Each public field is a child view found by bind; since bind throws on any null lookup, none
     * of these is null once an instance exists.
     */
    @NonNull
    public final TextView liveVideoBadge;
    @NonNull
    public final TextView liveVideoDek;
    @NonNull
    public final TextView liveVideoError;
    @NonNull
    public final NBCImageView liveVideoLogo;
    @NonNull
    public final ImageButton liveVideoMuteButton;
    @NonNull
    public final ImageButton liveVideoPlayButton;
    @NonNull
    public final FrameLayout liveVideoPlayerContainer;
    @NonNull
    public final FrameLayout liveVideoPlayerHost;
    @NonNull
    public final ProgressBar liveVideoProgress;
    @NonNull
    public final ImageView liveVideoTeaseImage;
    @NonNull
    public final TextView liveVideoTitle;
    @NonNull
    public final RelatedContentContainer relatedContentContainer;
    /**
     * The view passed to bind, reachable only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Private so instances come only from bind, which has already checked every view; the
     * constructor just stores its arguments.
     */
    private TileLiveVideoModuleBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView liveVideoBadge,
            @NonNull TextView liveVideoDek,
            @NonNull TextView liveVideoError,
            @NonNull NBCImageView liveVideoLogo,
            @NonNull ImageButton liveVideoMuteButton,
            @NonNull ImageButton liveVideoPlayButton,
            @NonNull FrameLayout liveVideoPlayerContainer,
            @NonNull FrameLayout liveVideoPlayerHost,
            @NonNull ProgressBar liveVideoProgress,
            @NonNull ImageView liveVideoTeaseImage,
            @NonNull TextView liveVideoTitle,
            @NonNull RelatedContentContainer relatedContentContainer) {
        this.rootView = rootView;
        this.liveVideoBadge = liveVideoBadge;
        this.liveVideoDek = liveVideoDek;
        this.liveVideoError = liveVideoError;
        this.liveVideoLogo = liveVideoLogo;
        this.liveVideoMuteButton = liveVideoMuteButton;
        this.liveVideoPlayButton = liveVideoPlayButton;
        this.liveVideoPlayerContainer = liveVideoPlayerContainer;
        this.liveVideoPlayerHost = liveVideoPlayerHost;
        this.liveVideoProgress = liveVideoProgress;
        this.liveVideoTeaseImage = liveVideoTeaseImage;
        this.liveVideoTitle = liveVideoTitle;
        this.relatedContentContainer = relatedContentContainer;
    }

    /**
     * Typed as ConstraintLayout rather than View, so callers need no cast.
     */
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run in a fixed order: badge, dek, error, logo, mute, play, player container, player
     * host, progress, tease image, title, related content. The single id variable is reused so a
     * failed lookup reports the ID just tried. For example, if the badge and dek exist but
     * live_video_error does not, the exception names live_video_error and no later lookup runs.
     */
    @NonNull
    public static TileLiveVideoModuleBinding bind(@NonNull View rootView) {
        int id = R.id.live_video_badge;
        TextView liveVideoBadge = ViewBindings.findChildViewById(rootView, id);
        if (liveVideoBadge == null) {
            throw missingId(rootView, id);
        }
        id = R.id.live_video_dek;
        TextView liveVideoDek = ViewBindings.findChildViewById(rootView, id);
        if (liveVideoDek == null) {
            throw missingId(rootView, id);
        }
        id = R.id.live_video_error;
        TextView liveVideoError = ViewBindings.findChildViewById(rootView, id);
        if (liveVideoError == null) {
            throw missingId(rootView, id);
        }
        id = R.id.live_video_logo;
        NBCImageView liveVideoLogo = ViewBindings.findChildViewById(rootView, id);
        if (liveVideoLogo == null) {
            throw missingId(rootView, id);
        }
        id = R.id.live_video_mute_button;
        ImageButton liveVideoMuteButton = ViewBindings.findChildViewById(rootView, id);
        if (liveVideoMuteButton == null) {
            throw missingId(rootView, id);
        }
        id = R.id.live_video_play_button;
        ImageButton liveVideoPlayButton = ViewBindings.findChildViewById(rootView, id);
        if (liveVideoPlayButton == null) {
            throw missingId(rootView, id);
        }
        id = R.id.live_video_player_container;
        FrameLayout liveVideoPlayerContainer = ViewBindings.findChildViewById(rootView, id);
        if (liveVideoPlayerContainer == null) {
            throw missingId(rootView, id);
        }
        id = R.id.live_video_player_host;
        FrameLayout liveVideoPlayerHost = ViewBindings.findChildViewById(rootView, id);
        if (liveVideoPlayerHost == null) {
            throw missingId(rootView, id);
        }
        id = R.id.live_video_progress;
        ProgressBar liveVideoProgress = ViewBindings.findChildViewById(rootView, id);
        if (liveVideoProgress == null) {
            throw missingId(rootView, id);
        }
        id = R.id.live_video_tease_image;
        ImageView liveVideoTeaseImage = ViewBindings.findChildViewById(rootView, id);
        if (liveVideoTeaseImage == null) {
            throw missingId(rootView, id);
        }
        id = R.id.live_video_title;
        TextView liveVideoTitle = ViewBindings.findChildViewById(rootView, id);
        if (liveVideoTitle == null) {
            throw missingId(rootView, id);
        }
        id = R.id.related_content_container;
        RelatedContentContainer relatedContentContainer = ViewBindings.findChildViewById(rootView, id);
        if (relatedContentContainer == null) {
            throw missingId(rootView, id);
        }
        // The root passed in must be a ConstraintLayout; any other View type fails here with a
        // ClassCastException, after all child lookups have succeeded.
        return new TileLiveVideoModuleBinding((ConstraintLayout) rootView,
                liveVideoBadge,
                liveVideoDek,
                liveVideoError,
                liveVideoLogo,
                liveVideoMuteButton,
                liveVideoPlayButton,
                liveVideoPlayerContainer,
                liveVideoPlayerHost,
                liveVideoProgress,
                liveVideoTeaseImage,
                liveVideoTitle,
                relatedContentContainer);
    }

    /**
     * Returns the exception rather than throwing it, so each caller writes throw missingId(...)
     * and the compiler treats that branch as ending there.
     */
    private static NullPointerException missingId(View rootView, int id) {
        // Turns the integer ID into its full resource name for a readable message, using
        // rootView's Resources.
        String missingId = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: "
                + missingId);
    }
}

/*
 * Maps each content playback position to the HLS segment that contains it and reports segment
 * changes to the store. Position updates from the store drive onNextPosition. While
 * play-when-ready is set, it looks up the segment at that time in the current media playlist. It
 * then dispatches a FragmentChangedAction and an outbound event when the segment URL differs from
 * the last one seen, or a finished action and event when no segment matches. The last position,
 * segment and URL persist between calls, and pausing clears the segment and URL so the next
 * playing tick reports a change. A second subscription only logs segment data updates.
 */
package com.solroria.adinsertion.components;

import com.google.android.reexoplayer2.source.hls.HlsManifest;
import com.google.android.reexoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.solroria.adinsertion.events.FragmentChangedEvent;
import com.solroria.adinsertion.exoplayer.model.HlsSegment;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.FragmentChangedAction;
import com.solroria.adinsertion.store.models.ExoPlayerTimeInfo;
import com.solroria.androidadinsertion.util.HlsUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import timber.log.Timber;

/**
 * Watches the video for the current playback fragment and dispatches fragment change actions and events.
 */
public class FragmentTracker implements Disposable {

	private PlayerStateStore store;
	private CompositeDisposable tracker;
	/**
	 * Starts at Long.MIN_VALUE, so the first dispatched change carries that value as its previous
	 * position.
	 */
	private Long lastPosition = Long.MIN_VALUE;

	private String lastUrl = null;
	private HlsSegment lastHlsSegment = null;

	FragmentTracker(PlayerStateStore store) {
		this.store = store;
		this.tracker = new CompositeDisposable();
		// Entries with a null time are filtered out, so onNextPosition only receives non-null
		// positions.
		tracker.add(store.updatesTo(PlayerState::getContentPlayerInfo)
			.filter(playerInfo -> playerInfo.getTime() != null)
			.map(ExoPlayerTimeInfo::getTime)
			.subscribe(this::onNextPosition));
		// Logging only: prints the previous and current segment URLs, or "null" when either is
		// absent.
		tracker.add(store.updatesTo(PlayerState::getSegmentData).subscribe(segmentData ->
			Timber.i("Fragment update %s -> %s",
				segmentData.hasPrevious()?segmentData.previousSegment.getUrl():"null",
				segmentData.hasCurrent()?segmentData.currentSegment.getUrl():"null")));
	}

	@Override
	public void dispose() {
		tracker.dispose();
	}

	@Override
	public boolean isDisposed() {
		return tracker.isDisposed();
	}

	private void onNextPosition(Long position) {
		// Read fresh on every tick; when it is false, the else branch drops the remembered segment
		// and URL.
		boolean isPlaying = store.getOnce(st -> st.getContentPlayerState().isPlayWhenReady());

		if (isPlaying) {
			//fragment logic can be from any time, it does not need to be within the ad state
			HlsManifest hlsManifest = store.getOnce(PlayerState::getContentHlsManifest).get();
			if(hlsManifest != null){
				HlsMediaPlaylist mediaPlaylist = hlsManifest.mediaPlaylist;
				// A negative index means no segment covers the position, so currentFragment stays
				// null and the finished branch runs.
				int index = HlsUtils.getSegmentIndexAtTime(position, mediaPlaylist);
				HlsSegment currentFragment = null;

				if (index >= 0) {
					HlsMediaPlaylist.Segment exoSegment = mediaPlaylist.segments.get(index);
					HlsSegment segment = new HlsSegment(mediaPlaylist, exoSegment);
					currentFragment = segment;

				}

				if (currentFragment != null) {
					// With no remembered URL (first tick, after a pause, or after a tick with no
					// segment), the change is reported unconditionally.
					if (lastUrl == null) {
						lastUrl = currentFragment.getUrl();
						store.dispatch(new FragmentChangedAction(lastPosition, lastHlsSegment, position, currentFragment));
						store.dispatchOutboundEvent(FragmentChangedEvent.create(lastPosition, lastHlsSegment, position, currentFragment));
					}
					else if (!lastUrl.equals(currentFragment.getUrl())) {
						// Reached only when the URL differs; a tick inside the same segment
						// dispatches nothing.
						store.dispatch(new FragmentChangedAction(lastPosition, lastHlsSegment, position, currentFragment));
						store.dispatchOutboundEvent(FragmentChangedEvent.create(lastPosition, lastHlsSegment, position, currentFragment));
					}
				}
				else {
					// Runs on every playing tick that finds no segment, so the finished action and
					// event repeat until a segment matches again.
					store.dispatch(new FragmentChangedAction(lastPosition, lastHlsSegment, position, null));
					store.dispatchOutboundEvent(FragmentChangedEvent.createFinished(lastPosition, lastHlsSegment, position));
				}

				// Updated only after dispatching, so the payloads above carry the previous segment
				// rather than the current one.
				lastHlsSegment = currentFragment;
				lastUrl = currentFragment != null ? currentFragment.getUrl() : null;
			}
		} else {
			// Reset the "last" state if the content is paused/stopped
			lastHlsSegment = null;
			lastUrl = null;
		}
		// Updated in both branches, so a position seen while paused becomes the previous position
		// of the next change.
		lastPosition = position;

	}

}

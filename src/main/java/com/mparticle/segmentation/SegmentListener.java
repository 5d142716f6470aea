package com.mparticle.segmentation;

import androidx.annotation.Nullable;

/**
 * Listener that receives segmentation information.
 */
public interface SegmentListener {
    /**
     * Called whenever segment membership has been retrieved.
     *
     * @param segmentMembership segment targeting information, may be null.
     */
    void onSegmentsRetrieved(@Nullable SegmentMembership segmentMembership);
}

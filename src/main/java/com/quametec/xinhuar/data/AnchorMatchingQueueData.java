package com.quametec.xinhuar.data;

import lombok.Getter;
import lombok.Setter;

/**
 * The anchor matching queue: how many anchors wait, and this anchor's 1-based place (0 = not queued).
 */
@Getter
@Setter
public class AnchorMatchingQueueData {
    private int count;
    private int index;
}

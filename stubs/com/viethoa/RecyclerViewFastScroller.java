package com.viethoa;

/** Stand-in for viethoa's RecyclerViewFastScroller: only the bubble-text contract adapters implement. */
public class RecyclerViewFastScroller {
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);
    }
}

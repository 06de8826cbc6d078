package org.solvonex.recognizer;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdListener;

/**
 * Base of the character detail screen, which shows an ad banner and returns Up to the screen that
 * opened it.
 */
public abstract class CharacterDetails extends ActionBarActivity implements AdListener {

    /**
     * Screens a detail screen can be opened from. The ordinal travels as the int extra
     * "org.solvonex.recognizer.detailsParent"; senders that leave it out are on the main screen,
     * which is therefore ordinal 0.
     */
    public enum DetailsParent {
        /**
         * Only the ordinal is sent, so reordering values or inserting one before an existing value
         * changes what existing senders mean.
         */
        MAIN, CANDIDATES, FAVORITES, HISTORY, DICT_CANDIDATES
    }

    @Override
    public void onAdExpanded(Ad ad) {
        // No-op
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        // No-op
    }
}

package ads;

/**
 * A fragment that shows an ad.
 */
public interface AdFragmentInterface {

    /**
     * Loads a new ad into the fragment.
     */
    void refresh();
}

package ru.prinoto.stickman.widgets;

import ads.AdFragmentInterface;

/**
 * Empty stub: shows no ads.
 */
public class HomeAdFragment implements AdFragmentInterface {

    /**
     * Does nothing, since this stub shows no ads.
     */
    @Override
    public void refresh() {

    }

}

package com.vellatra.eschool.interfaces;

import java.util.List;

/**
 * Choices in the screen popup. sex, other and done do nothing here; a caller overrides the ones it
 * uses.
 */
public abstract class OnScreenListener {

    /**
     * The texts chosen in the first group.
     */
    public abstract void areas(List<String> text);

    /**
     * The texts chosen in the second group (settlement).
     */
    public abstract void settlements(List<String> text);

    /**
     * The sex chosen.
     */
    public void sex(String text) {
    }

    /**
     * The other condition chosen.
     */
    public void other(String text) {
    }

    /**
     * The confirm button was pressed.
     */
    public void done() {
    }
}

package com.vellatra.eschool.interfaces;

/**
 * Choices in a SimpleWindows popup. left and right do nothing here; a caller overrides the side it
 * uses.
 */
public abstract class OnSimplePopupListener {

    /**
     * An entry of the left column was chosen; o is its MainSecond.
     */
    public void left(int index, Object o) {
    }

    /**
     * An entry of the right column was chosen; o is its MainSecond.
     */
    public void right(int index, Object o) {
    }

    /**
     * The popup was closed.
     */
    public abstract void dismiss();
}

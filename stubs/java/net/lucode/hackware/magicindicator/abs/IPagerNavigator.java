package net.lucode.hackware.magicindicator.abs;

/**
 * Stand-in for MagicIndicator's navigator type, as far as its callers go: the view a MagicIndicator
 * shows, told when it is attached and when a page is selected.
 */
public interface IPagerNavigator {
    /**
     * Builds the navigator's views; called when the indicator takes it.
     */
    void onAttachToMagicIndicator();

    void onPageSelected(int position);
}

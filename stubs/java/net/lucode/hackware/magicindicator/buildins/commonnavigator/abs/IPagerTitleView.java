package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Stand-in for MagicIndicator's title view type, as far as its callers go: a title view told
 * whether its page is the selected one.
 */
public interface IPagerTitleView {
    void onSelected();

    void onDeselected();
}

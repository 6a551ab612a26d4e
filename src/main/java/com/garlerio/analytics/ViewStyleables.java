/*
 * Attribute-id arrays and index constants for custom views' XML attributes, in the form Android's
 * obtainStyledAttributes takes. Each int[] lists attribute ids in ascending order, and each
 * Name_attr constant is that attribute's position in the Name array, and so in the TypedArray read
 * from it. An index constant must match its attribute's position in the array, so reordering or
 * inserting an id means renumbering the constants that follow.
 */
package com.garlerio.analytics;

/**
 * Holds only static members and is never instantiated in this code.
 */
public final class ViewStyleables {
    /**
     * Attributes for a CirclePageIndicator.
     */
    public static final int[] CirclePageIndicator = { 16842948, 2130771968, 2130771970, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976 };

    /**
     * Example: CirclePageIndicator_radius is 5, so it reads the sixth id in the
     * CirclePageIndicator array.
     */
    public static final int CirclePageIndicator_android_orientation = 0;
    public static final int CirclePageIndicator_centered = 1;
    public static final int CirclePageIndicator_strokeWidth = 2;
    public static final int CirclePageIndicator_fillColor = 3;
    public static final int CirclePageIndicator_pageColor = 4;
    public static final int CirclePageIndicator_radius = 5;
    public static final int CirclePageIndicator_snap = 6;
    public static final int CirclePageIndicator_strokeColor = 7;
    /**
     * Five chart attributes, numbered 0 to 4 below in array order.
     */
    public static final int[] LineChartView = { 2130771977, 2130771978, 2130771979, 2130771980, 2130771981 };
    public static final int LineChartView_lineThickness = 0;
    public static final int LineChartView_dotRadius = 1;
    public static final int LineChartView_minimumSize = 2;
    public static final int LineChartView_headerTextSize = 3;
    public static final int LineChartView_graphTextSize = 4;
    /**
     * Its first id equals CirclePageIndicator's second, and both arrays name that position
     * centered, so one attribute id serves both views at different indexes.
     */
    public static final int[] LinePageIndicator = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771982, 2130771983 };
    public static final int LinePageIndicator_centered = 0;
    public static final int LinePageIndicator_selectedColor = 1;
    /**
     * Index 2 here and CirclePageIndicator_strokeWidth, also 2, point at the same id in both
     * arrays.
     */
    public static final int LinePageIndicator_strokeWidth = 2;
    public static final int LinePageIndicator_unselectedColor = 3;
    public static final int LinePageIndicator_lineWidth = 4;
    public static final int LinePageIndicator_gapWidth = 5;
    /**
     * Three ids, covered by indexes 0 to 2 below.
     */
    public static final int[] SliderMenuHorizontalItem = { 2130771984, 2130771985, 2130771986 };
    public static final int SliderMenuHorizontalItem_text = 0;
    public static final int SliderMenuHorizontalItem_value = 1;
    public static final int SliderMenuHorizontalItem_image = 2;

    /**
     * Attributes for a TitlePageIndicator.
     */
    public static final int[] TitlePageIndicator = { 16842901, 16842904, 2130771969, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996 };

    /**
     * The two android_ entries come first because the array is in ascending id order and their ids
     * are the smallest.
     */
    public static final int TitlePageIndicator_android_textSize = 0;
    public static final int TitlePageIndicator_android_textColor = 1;
    /**
     * The same id sits at index 1 in LinePageIndicator and at 0 in UnderlinePageIndicator, so each
     * view must read it through its own constant.
     */
    public static final int TitlePageIndicator_selectedColor = 2;
    public static final int TitlePageIndicator_clipPadding = 3;
    public static final int TitlePageIndicator_footerColor = 4;
    public static final int TitlePageIndicator_footerLineHeight = 5;
    public static final int TitlePageIndicator_footerIndicatorStyle = 6;
    public static final int TitlePageIndicator_footerIndicatorHeight = 7;
    public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 8;
    public static final int TitlePageIndicator_footerPadding = 9;
    public static final int TitlePageIndicator_selectedBold = 10;
    public static final int TitlePageIndicator_titlePadding = 11;
    public static final int TitlePageIndicator_topPadding = 12;
    /**
     * Attributes for a UnderlinePageIndicator.
     */
    public static final int[] UnderlinePageIndicator = { 2130771969, 2130771997, 2130771998, 2130771999 };
    /**
     * Reuses the shared selectedColor id at 0; the three fade settings follow at 1 to 3.
     */
    public static final int UnderlinePageIndicator_selectedColor = 0;
    public static final int UnderlinePageIndicator_fades = 1;
    public static final int UnderlinePageIndicator_fadeDelay = 2;
    public static final int UnderlinePageIndicator_fadeLength = 3;
    /**
     * Attributes for a ViewPagerIndicator.
     */
    public static final int[] ViewPagerIndicator = { 2130772000, 2130772001, 2130772002, 2130772003, 2130772004 };

    /**
     * The five style indexes run 0 to 4 in array order; a new indicator style needs both an id in
     * the array and a constant here.
     */
    public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
    public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 1;
    public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 2;
    public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
    public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 4;
};

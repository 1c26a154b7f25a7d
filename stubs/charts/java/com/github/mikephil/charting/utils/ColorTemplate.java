/*
 * Stand-in for the chart library (MPAndroidChart), which no registry here serves: only what the
 * app calls, drawn plainly.
 */
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            0xFFEF9A9A, 0xFFFFCC80, 0xFFFFF59D, 0xFFA5D6A7, 0xFF90CAF9
    };
    public static final int[] JOYFUL_COLORS = {
            0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5
    };
    public static final int[] COLORFUL_COLORS = {
            0xFF8E24AA, 0xFF00ACC1, 0xFFD81B60, 0xFF7CB342, 0xFF5E35B1
    };
    public static final int[] LIBERTY_COLORS = {
            0xFF6D4C41, 0xFF546E7A, 0xFF00897B, 0xFFC0CA33, 0xFF3949AB
    };
    public static final int[] PASTEL_COLORS = {
            0xFFCE93D8, 0xFF80DEEA, 0xFFF48FB1, 0xFFC5E1A5, 0xFFB39DDB
    };

    public static int getHoloBlue() {
        return 0xFF29B6F6;
    }
}

package app.ids.primary;

/**
 * Abstract holder of four static int fields running consecutively from 2132017787 to 2132017790.
 */
public abstract class PrimaryResourceIds {

    public static int resourceFirst = 2132017787;
    public static int resourceSecond = 2132017788;
    public static int resourceThird = 2132017789;
    public static int resourceFourth = 2132017790;

}

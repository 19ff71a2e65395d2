package app.ids.secondary;

/**
 * Abstract holder of nineteen static int fields in ascending order; none is final, so any code can
 * reassign them at runtime.
 */
public abstract class SecondaryResourceIds {

    public static int resourceOne = 2132017912;
    public static int resourceTwo = 2132017913;
    public static int resourceThree = 2132017914;
    public static int resourceFour = 2132017915;
    /**
     * Steps by two from the previous field, so 2132017916 is not held by any field here.
     */
    public static int resourceFive = 2132017917;
    public static int resourceSix = 2132017919;
    public static int resourceSeven = 2132017921;
    public static int resourceEight = 2132017922;
    public static int resourceNine = 2132017923;
    public static int resourceTen = 2132017924;
    public static int resourceEleven = 2132017925;
    public static int resourceTwelve = 2132017926;
    public static int resourceThirteen = 2132017927;
    public static int resourceFourteen = 2132017928;
    public static int resourceFifteen = 2132017929;
    public static int resourceSixteen = 2132017931;
    public static int resourceSeventeen = 2132017932;
    public static int resourceEighteen = 2132017933;
    /**
     * Last and largest value; 2132017934, in the gap before it, is not held by any field.
     */
    public static int resourceNineteen = 2132017935;

}

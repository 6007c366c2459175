/**
 * Eighteen public static short tables with no code of their own. Every table length is a multiple
 * of four: the eight tables from fbiFrames to trikeFrames hold 44 values each, the four flash
 * tables hold 24, and the six smaller sets hold 8 or 12. Several tables repeat runs of four
 * values, and an edit to one copy does not carry over to the others.
 */
public class FrameTable {
    /**
     * In all eight 44-value tables, the second and third runs of four share their third and fourth
     * values, here 34 and 59.
     */
    public static final short fbiFrames[] = {
            0, 0, 33, 59, 33, 0, 34, 59, 377, 0, 34, 59, 68, 0, 37, 59,
            105, 0, 31, 59, 136, 0, 59, 59, 339, 0, 37, 59, 308, 0, 31, 59,
            249, 0, 59, 59, 195, 0, 29, 59, 224, 12, 25, 47
    };
    public static final short womanaBitaFrames[] = {
            0, 0, 27, 57, 28, 0, 29, 57, 453, 0, 29, 57, 57, 0, 40, 57,
            141, 0, 35, 57, 176, 0, 61, 57, 414, 0, 39, 57, 334, 0, 36, 57,
            274, 0, 60, 57, 238, 1, 21, 56, 260, 26, 13, 31
    };
    public static final short bmwFrames[] = {
            0, 0, 50, 50, 50, 0, 50, 50, 516, 0, 50, 50, 100, 0, 50, 50,
            150, 0, 50, 50, 200, 0, 77, 50, 466, 0, 50, 50, 416, 0, 50, 50,
            339, 0, 77, 50, 277, 0, 39, 50, 316, 1, 23, 49
    };

    /**
     * The first three runs of four are identical, as are the next three and the three after them;
     * only the last two runs differ.
     */
    public static final short limuzinFrames[] = {
            0, 0, 67, 55, 0, 0, 67, 55, 0, 0, 67, 55, 67, 0, 67, 55,
            67, 0, 67, 55, 67, 0, 67, 55, 134, 0, 67, 55, 134, 0, 67, 55,
            134, 0, 67, 55, 201, 20, 57, 35, 201, 0, 57, 20
    };

    public static final short dodoFrames[] = {
            0, 0, 28, 49, 28, 0, 29, 49, 445, 0, 29, 49, 57, 0, 37, 49,
            137, 0, 36, 49, 173, 0, 61, 49, 408, 0, 37, 49, 329, 0, 36, 49,
            268, 0, 61, 49, 234, 0, 20, 49, 254, 13, 14, 36
    };   
    public static final short orangeFrames[] = {
            0, 0, 28, 60, 28, 0, 33, 60, 369, 0, 33, 60, 61, 0, 38, 60,
            99, 0, 33, 60, 132, 0, 61, 60, 331, 0, 38, 60, 298, 0, 33, 60,
            237, 0, 61, 60, 193, 0, 24, 60, 217, 0, 20, 60
    };   
    /**
     * Runs seven to nine repeat runs four to six value for value.
     */
    public static final short escortFrames[] = {
            0, 0, 37, 62, 37, 0, 41, 62, 269, 0, 41, 62, 78, 0, 37, 62,
            115, 0, 37, 62, 152, 0, 74, 62, 78, 0, 37, 62, 115, 0, 37, 62,
            152, 0, 74, 62, 226, 8, 27, 54, 253, 25, 16, 37
    };


    public static final short trikeFrames[] = {
            0, 0, 25, 57, 25, 0, 30, 57, 309, 0, 30, 57, 55, 0, 31, 57,
            86, 0, 28, 57, 114, 0, 50, 57, 278, 0, 31, 57, 250, 0, 28, 57,
            200, 0, 50, 57, 165, 9, 19, 48, 184, 17, 14, 40
    };

    /**
     * Each flash table holds six runs of four, with 0 as every run's second value and one fourth
     * value throughout the table: 56, 57, 58 and 56 for flash1 to flash4.
     */
    public static final short flash1Frames[] = {
            70, 0, 35, 56, 0, 0, 35, 56, 105, 0, 52, 56, 157, 0, 37, 56,
            35, 0, 35, 56, 194, 0, 54, 56
    };
    
    public static final short flash2Frames[] = {
            0, 0, 36, 57, 36, 0, 32, 57, 68, 0, 57, 57, 125, 0, 38, 57,
            163, 0, 31, 57, 194, 0, 55, 57
    };

    public static final short flash3Frames[] = {
            0, 0, 36, 58, 36, 0, 32, 58, 68, 0, 52, 58, 120, 0, 38, 58,
            158, 0, 34, 58, 192, 0, 54, 58
    };
    
    public static final short flash4Frames[] = {
            37, 0, 35, 56, 0, 0, 37, 56, 72, 0, 66, 56, 176, 0, 36, 56,
            138, 0, 38, 56, 212, 0, 67, 56
    };

    
    /**
     * The kust, stone and bak sets hold 8 values; the bush, cactus and stolb sets hold 12.
     */
    public static final short kustFrames[] = {22, 10, 13, 9, 0, 0, 22, 19};
    public static final short stoneFrames[] = {23, 2, 16, 13, 0, 0, 23, 15};
    public static final short bakFrames[] = {20, 8, 10, 14, 0, 0, 16, 22};

    /**
     * In all six of these small sets, the last run of four begins with 0, 0.
     */
    public static final short bushFrames[] = {49, 0, 30, 18, 50, 18, 31, 32, 0, 0, 50, 50};
    public static final short cactusFrames[] = {26, 0, 21, 20, 26, 20, 21, 29, 0, 0, 26, 49};
    
    public static final short stolbFrames[] = {113, 37, 25, 41, 64, 21, 49, 57, 0, 0, 63, 78};
}

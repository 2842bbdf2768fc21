/**
 * Static layout tables and viewport sizes read by other classes. SplashCanvas.initScreen takes
 * deviceSizes row 8, 240 by 320, as the screen size. TileRenderer sizes its off-screen buffer from
 * viewWidth and viewHeight and moves the scene down by headerHeight when copying it to the screen.
 * The remaining tables are plain coordinate rows with no behavior of their own here, and nothing
 * in this class changes them.
 */
public final class Layout {
    public static final int[][] deviceSizes = {
            {176, 208}, {240, 320}, {240, 320}, {208, 208}, {208, 208},
            {128, 128}, {128, 160}, {128, 128}, {240, 320}, {176, 205},
            {176, 204}, {176, 204}, {176, 204}, {128, 160}, {128, 116},
            {128, 160}, {176, 220}, {240, 320}, {176, 220}, {240, 320}
    };

    public static int viewWidth = 240;// width of the scene viewport
    public static int viewHeight = 232;// height of the scene viewport
    public static int headerHeight = 89;// vertical offset of the scene on screen
    public static final int regionRects[][] =
            {
                    {0, 0, 63, 59},
                    {0, 59, 63, 59},
                    {0, 118, 63, 59},
                    {63, 0, 63, 59},
                    {63, 59, 63, 59},
                    {63, 118, 63, 59},
                    {128, 0, 59, 59},
                    {128, 59, 59, 59},
                    {128, 118, 59, 59}
            };
    public static final int[][] layoutPoints =
            {
                    {240, 320},
                    {75, 70},
                    {35, 21},
                    {28, 25},
                    {176, 60},
                    {4, 130},
                    {40, 175},
                    {191, 79},
                    {210, 79},
                    {139, 79},
                    {218, 284},
                    {176, 149},
                    {201, 44},
            };
    public static final int[][] boxRects =
            {
                    {0, 0, 111, 66},
                    {111, 0, 54, 66},
            };
    public static int tileHeight = 65;
    public static int canvasWidth = 240;
}

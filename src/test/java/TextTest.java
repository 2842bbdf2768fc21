/*
 * Checks the game's static text layout on the running MIDlet. It calls setTextOffset, setText and
 * wrapText by reflection with GameRender's small font, then reads the canvas's lineStarts and
 * lineEnds arrays and getLineCount. The constructor reaches the main menu first, so the MIDlet's
 * classes and font are loaded.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** wrapText's paging rules, through the running MIDlet's own text routines. */
public class TextTest {
    private final Phone p = Phone.atMenu();
    private final Font font = (Font) p.get("GameRender", "smallFont");

    private Object run(String name, Object... args) {
        try {
            for (Method m : p.cls("GameCanvas").getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    // A null target means only static methods can be called here.
                    return m.invoke(null, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(name);
    }

    private void wrap(String text, int width) {
        run("setTextOffset", font.getHeight());
        run("setText", text);
        run("wrapText", font, 1, width, 252);
    }

    private int[] ints(String name) {
        return (int[]) p.get(name);
    }

    @Test
    public void newLineEscapeEndsTheLineWithoutDrawingIt() {
        wrap("AB\\nCD", 234);
        // The Java literal "AB\\nCD" is six characters: A, B, backslash, n, C, D. The first line
        // is 0 to 2, the escape at 2 to 3 is skipped, and the second line is 4 to 6; a page count
        // of 1 here against 2 with the page escape means getLineCount counts pages.
        assertArrayEquals(new int[] {0, 4}, ints("lineStarts"));
        assertArrayEquals(new int[] {2, 6}, ints("lineEnds"));
        assertEquals(1, run("getLineCount"));
    }

    @Test
    public void pageEscapeStartsANewPage() {
        wrap("AB\\pCD", 234);
        assertEquals(2, run("getLineCount"));
    }

    @Test
    public void longTextWrapsAndPunctuationFoldsIntoTheLineBefore() {
        // The width fits two A glyphs plus one pixel, so ABCD. breaks after AB, and the period
        // stays with CD, which ends at 5.
        wrap("ABCD.", font.charWidth('A') * 2 + 1);
        assertArrayEquals(new int[] {0, 2}, ints("lineStarts"));
        assertArrayEquals(new int[] {2, 5}, ints("lineEnds"));
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BootTest {
    @Test
    public void startsThroughProtectionSplashLoadingAndTitleToTheMainMenu() {
        Phone p = Phone.boot();
        List<String> seen = new ArrayList<>();
        boolean picture = false;
        long end = System.currentTimeMillis() + 60000;
        while (!seen.contains("16") && System.currentTimeMillis() < end) {
            Object s = p.screen();
            String now = s == null ? "none" : s.getClass().getName();
            if (p.game() != null) {
                int activations = p.number("activationCount");
                now = activations < 1 ? "protection" : String.valueOf(p.state());
                picture |= activations < 1 && Phone.field(p.game(), "backImage") != null;
            }
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
                seen.add(now);
            }
            Phone.sleep(20);
        }
        assertTrue(seen.toString(), seen.indexOf("protection") >= 0);
        assertTrue(seen.toString(), seen.indexOf("SplashCanvas") > seen.indexOf("protection"));
        assertTrue(seen.toString(), seen.indexOf("15") > seen.indexOf("SplashCanvas"));
        assertTrue(seen.toString(), seen.indexOf("16") > seen.indexOf("15"));
        assertTrue("the protection screen shows its picture", picture);

        p.key(Phone.OK);
        p.await("main menu", 5000, () -> p.state() == 3);
        assertEquals(6, ((String[]) p.get("labels")).length);
    }
}

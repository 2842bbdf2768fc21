/*
 * The MIDlet entry point. The first startApp builds a GameCanvas and starts its runner, and later
 * calls only send showNotify to GameRender.currentScreen. pauseApp hides that screen, and quit
 * ends the MIDlet and clears the static instance.
 */
import javax.microedition.midlet.MIDlet;

public class TryCrystal extends MIDlet {
    public static TryCrystal instance;

    public static int startCount = 0;

    public final void startApp() {
        // The counter keeps a resume from building a second canvas.
        if (startCount == 0) {
            GameCanvas gameCanvas = new GameCanvas(this);
            gameCanvas.startRunner();

            startCount++;
        } else {
            showCurrentScreen();
        }
    }

    public final void pauseApp() {
        if (GameRender.currentScreen != null) {
            GameRender.currentScreen.hideNotify();
        }
    }

    public final void destroyApp(boolean unconditional) {

    }

    public static final void quit() {
        instance.notifyDestroyed();
        instance = null;
    }

    public void initGame() {
        // instance must be set before SplashCanvas, whose constructor reads it.
        instance = this;
        new SplashCanvas();
    }

    public void showCurrentScreen() {
        if (GameRender.currentScreen != null) {
            GameRender.currentScreen.showNotify();
        }

    }

    public void startGame() {
        initGame();
    }

    public void resumeScreen() {
        showCurrentScreen();
    }

}

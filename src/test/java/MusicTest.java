/*
 * Checks which of the game's five players is in the STARTED state after key presses and direct
 * calls, the tests in name order on one game. Switching sound on in options gives the menu track
 * 4, and level 1 plays track 0. selectTrackGroup turns a state and the current level into
 * playerIndex. pauseApp silences everything, and endOfMedia plays a track's end by hand to test
 * the repeat count given to playTrack.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Music through MicroEmulator's MMAPI players: the five tracks, the track each screen plays, the
 * sound switch, the phone's pause and the repeats at the end of a track. Without a sound device
 * the players still exist and change state, so this runs on any machine.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest {
    private final Phone p = Phone.boot();

    private Player[] players() {
        return (Player[]) p.get("players");
    }

    /** The tracks whose player is started. */
    private List<Integer> playing() {
        List<Integer> started = new ArrayList<>();
        // A track counts only while its player is STARTED; players in any other state are left
        // out.
        for (int track = 0; track < players().length; track++) {
            if (players()[track].getState() == Player.STARTED) {
                started.add(track);
            }
        }
        return started;
    }

    private List<Integer> tracks(Integer... tracks) {
        return java.util.Arrays.asList(tracks);
    }

    /** The track reaches its end: the player stops and tells its listener. */
    private void endOfMedia(int track) throws MediaException {
        // The player is stopped first, so by the time playerUpdate hears endOfMedia it finds the
        // player no longer started.
        players()[track].stop();
        p.call("playerUpdate", players()[track], "endOfMedia", null);
    }

    @Test
    public void a_theTracksLoadAndTheMenuPlaysItsTrackOnceSoundIsOn() {
        Phone.atMenu();
        assertEquals(5, players().length);
        for (Player player : players()) {
            assertNotNull(player);
        }
        assertEquals("sound is off at start", tracks(), playing());
        // One RIGHT from the first item lands on options, state 6, where OK turns sound on.
        p.key(Phone.RIGHT);
        p.key(Phone.OK);
        assertEquals("options", 6, p.state());
        p.key(Phone.OK);
        p.frames(3);
        assertEquals(tracks(4), playing());
        p.key(Phone.SOFT_RIGHT);
        p.frames(3);
        assertEquals("the menu keeps its track", tracks(4), playing());
    }

    @Test
    public void b_aLevelPlaysItsTrackAndThePauseMenuSwitchesSound() {
        Phone.newGame();
        p.frames(3);
        assertEquals("level 1", tracks(0), playing());
        p.key(Phone.SOFT_LEFT);
        // In the pause menu, UP then OK switches sound off, stopping track 0, and a second OK
        // switches it back on. DOWN then OK leaves for state 8.
        p.key(Phone.UP);
        p.key(Phone.OK);
        p.frames(3);
        assertEquals("sound off", tracks(), playing());
        p.key(Phone.OK);
        p.frames(3);
        assertEquals("sound on again", tracks(0), playing());
        p.key(Phone.DOWN);
        p.key(Phone.OK);
        assertEquals(8, p.state());
    }

    @Test
    public void c_theStateAndTheLevelPickTheTrack() {
        // Each pair is a level and the track state 8 picks for it: levels 1 and 2 give 0, levels 7
        // and 26 give 1, 29 gives 2 and 30 gives 4. Level 1 comes last, so play continues on track
        // 0.
        int[][] levelTrack = {{2, 0}, {7, 1}, {26, 1}, {29, 2}, {30, 4}, {1, 0}};
        for (int[] pair : levelTrack) {
            p.set("currentLevel", (byte) pair[0]);
            p.call("selectTrackGroup", 8);
            assertEquals("level " + pair[0], pair[1], p.number("playerIndex"));
        }
        // The level number screen keeps playerIndex 0 from level 1, the ending picks 3 and options
        // picks 4.
        p.call("selectTrackGroup", 10);
        assertEquals("the level number keeps the track", 0, p.number("playerIndex"));
        p.call("selectTrackGroup", 12);
        assertEquals("ending", 3, p.number("playerIndex"));
        p.call("selectTrackGroup", 6);
        assertEquals("options", 4, p.number("playerIndex"));
        p.call("selectTrackGroup", 8);
        p.frames(3);
        assertEquals(tracks(0), playing());
    }

    @Test
    public void d_aHiddenGameIsSilentAndEndOfMediaRepeatsAsAsked() throws MediaException {
        // pauseApp is called twice when activationCount is 1 and once otherwise; after that no
        // player may be started.
        if (p.number("activationCount") == 1) {
            p.lifecycle("pauseApp");
        }
        p.lifecycle("pauseApp");
        assertEquals("a hidden game is silent", tracks(), playing());

        // The main loop stands still while hidden, so the player's end of media is played by hand.
        p.call("playTrack", 0, 3);
        assertEquals(tracks(0), playing());
        for (int left = 1; left >= 0; left--) {
            endOfMedia(0);
            assertEquals(tracks(0), playing());
            assertEquals(left, p.number("hoverIndex"));
        }
        endOfMedia(0);
        assertEquals("three plays and no more", tracks(), playing());
        // A count of -1 restarts the track after every end and keeps hoverIndex at -1.
        p.call("playTrack", 0, -1);
        endOfMedia(0);
        assertEquals("a negative count loops for ever", tracks(0), playing());
        assertEquals(-1, p.number("hoverIndex"));

        // After startApp the pause screen keeps the music stopped, and leaving it with SOFT_RIGHT
        // plays track 0 again.
        p.lifecycle("startApp");
        p.frames(3);
        assertEquals("the pause screen stops the music", tracks(), playing());
        p.key(Phone.SOFT_RIGHT);
        p.frames(3);
        assertEquals("and leaving it plays it again", tracks(0), playing());
    }
}

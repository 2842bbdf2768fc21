/*
 * Plays frame sequences from a SpriteData. setState or setSequence picks a sequence and resets it
 * to its first frame, nextFrame steps through it, and draw renders the current frame. setState
 * also updates shared GameCanvas state for some action codes. A sequence must be chosen before
 * nextFrame or draw, because currentSequence and currentFrame start at -1.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteAnimator {
    private SpriteData spriteData;

    private int currentSequence = -1;
    private int currentFrame = -1;
    private int frameLength;
    private int frameIndex;

    private int mirror = 0;

    public boolean looping = false;

 
    public boolean visible = true;

    // Player state
    public int posX;
    public int posY;

    public int originX;
    public int originY;

    public int direction;
    public int action;
    public int speed;
    public byte kind;
    public int timer;
    public int elapsed; 

    public SpriteAnimator() { }

    public SpriteAnimator(SpriteData spriteData) {
        this.spriteData = spriteData;
    }



    /**
     * Returns early when both values already match, so a repeated call neither restarts the
     * animation nor repeats the GameCanvas side effects.
     */
    public final void setState(int newAction, int newDirection) {
        if (this.action == newAction && this.direction == newDirection)
            return;

        this.action = newAction;
        this.direction = newDirection;
        if (action == 5 || action == 8) {
            if (kind < 3) {
                GameCanvas.cursorSprite.setSequence(kind);
            } else {
                // For kind 3 and above, GameCanvas.cursorSprite uses sequence 3.
                GameCanvas.cursorSprite.setSequence(3);
            }
        } else
        if (action == 4) {
                GameCanvas.switchFrames = 8;
                GameCanvas.switchFrame = 0;
                GameCanvas.initParticles(0, 40);
        } else
        if (action == 9 ) {
            GameCanvas.initRecallPopup();
        }
        // The sequence id equals the direction: direction 3 with kind 2 selects sequence 3. Kind
        // 10 or more forces sequence 0.
        int animId = 0;

        animId += direction;

        // At kind 10 and above, sequence 0 is used regardless of direction.
        if (kind >= 10) animId = 0;
        setSequence(animId);
    }

    

    // Sets seq by numeric identifier
    public final void setSequence(int id) {
        currentSequence = id;

        // Needs spriteData, which only the one-argument constructor sets. An empty sequence makes
        // the frame read below throw.
        frameLength = spriteData.sequenceData[currentSequence].length;

        // Start from first frame
        frameIndex = 0;
        currentFrame = spriteData.getSequenceValue(currentSequence, frameIndex);
    }


    // Rendering
    public final void draw(Graphics g, int originX, int originY) {
        if (visible)
            spriteData.drawFrame(g, currentFrame, mirror, originX, originY);
    }

  
    /**
     * Steps once and returns the new frame id. With frameLength 4 at index 3, the index becomes 4,
     * then 0 when looping, otherwise back to 3 so the last frame repeats.
     */
    public final int nextFrame() {
        frameIndex++;

        if (frameIndex >= frameLength) {
            if (looping) {
                // Loop from the beginning
                frameIndex = 0;
            } else {
                // Stay on last frame
                frameIndex--;
            }
        }
        currentFrame = spriteData.getSequenceValue(currentSequence, frameIndex);
        return currentFrame;
    }
}

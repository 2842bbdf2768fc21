/*
 * Loads a sprite sheet description from a stream and draws its frames. The constructor reads three
 * sections in order (parts, frames, sequences), each a count followed by entries of signed
 * big-endian shorts. A frame lists parts with offsets and a transform code, and a sequence lists
 * frame ids. drawFrame looks up a frame's parts and passes each part's stored values, an MIDP
 * transform and a position to GameRender.drawSpriteRegion, optionally mirrored horizontally about
 * x.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteData {
    // parts[i] = {x, y, z, w, h}
    public int partCount;
    // parts[i * 5 + j]  // j is [0...4]
    public short[] partData;
    // frames[i] = {{partIndex, offX, offY, transform}, {partIndex, offX, offY, transform}, ...} 
    public int frameCount;   // == frameData.length
    public short[][] frameData;
    // sequences[i] = {frameIndex, frameIndex, ...}
    public int sequenceCount;  // == sequences.length
    public short[][] sequenceData;

    /**
     * The stream must be positioned at the start of the parts section, and reading stops after the
     * last sequence. A negative count makes an allocation throw NegativeArraySizeException, and a
     * stream that ends early throws EOFException.
     */
    public SpriteData(DataInputStream dis) throws IOException {
        /// parts section
        partCount = dis.readShort();
        // Each part takes five consecutive shorts, so part 2 starts at index 10.
        partData = new short[partCount * 5];
        for (int i = 0; i < partCount; i++) {
            partData[i * 5 + 0] = dis.readShort();  // x
            partData[i * 5 + 1] = dis.readShort();  // y
            partData[i * 5 + 2] = dis.readShort();  // z
            partData[i * 5 + 3] = dis.readShort();  // w
            partData[i * 5 + 4] = dis.readShort();  // h
        } 
        /// frames section
        frameCount = dis.readShort();
        frameData = new short[frameCount][];        

        for (int i = 0; i < frameCount; i++) {
            int frameSize = dis.readShort() ;   
            // frameSize counts parts, and each part takes four shorts, so a 3-part frame becomes a
            // 12-element array.
            frameData[i] = new short[frameSize * 4];
            for (int j = 0; j < frameSize; j++) {
                frameData[i][j * 4 + 0] = dis.readShort();  // partIndex
                frameData[i][j * 4 + 1] = dis.readShort();  // offX
                frameData[i][j * 4 + 2] = dis.readShort();  // offY
                frameData[i][j * 4 + 3] = dis.readShort();  // transform
            }
            // three trailing values per frame are skipped
            dis.readShort(); 
            dis.readShort(); 
            dis.readShort(); 

        } 

        /// sequences section
        sequenceCount = dis.readShort();
        // One boolean byte sits between the count and the sequences and is read only to skip it.
        dis.readBoolean();
        sequenceData = new short[sequenceCount][];

        for (int i = 0; i < sequenceCount; i++) {
            int sequenceSize = dis.readShort();
            sequenceData[i] = new short[sequenceSize];
            
            for (int j = 0; j < sequenceSize; j++) {
                sequenceData[i][j] = dis.readShort();
            }   
        }    
    }


    /**
     * Returns the frame id at position i of a sequence, relying on Java's own array bounds checks.
     */
    public final int getSequenceValue(int sequence, int i) {
        return sequenceData[sequence][i];
    }
 
    
    /**
     * Draws the parts of a frame in stored order, so later parts paint over earlier ones. A mirror
     * of 0 draws the frame as stored, and a mirror of 2 flips the whole frame horizontally around
     * x.
     */
    public final void drawFrame(Graphics g, int frame, int mirror, int x, int y) {
        short[] frameInfo = frameData[frame];

        for (int i = 0; i < frameInfo.length; i += 4) {
            // Masking with 65535 reads the part index as unsigned, so a stored -1 becomes 65535.
            // Offsets and transform stay signed.
            int partIndex = (int)(frameInfo[i] & 65535);
            int offX = frameInfo[i + 1];
            int offY = frameInfo[i + 2];

            int transform = frameInfo[i + 3];

            int sX = (int)(partData[partIndex * 5] & 65535);
            int sY = (int)(partData[partIndex * 5 + 1] & 65535);
            int sZ = (int)(partData[partIndex * 5 + 2] & 65535);
            int sW = (int)(partData[partIndex * 5 + 3] & 65535);
            int sH = (int)(partData[partIndex * 5 + 4] & 65535);

            // A mirror value other than 0 or 2, or an unlisted transform code, skips the switches
            // and draws with these defaults: transform 0 at x + offX, y + offY.
            int newTransform = 0;
            int px = x + offX;
            int py = y + offY;

            // The stored codes combine bit 0 for mirroring with 0x4, 0x8 or 0x10 for a 90, 180 or
            // 270 degree rotation, matching the constant chosen in each case.
            if (mirror == 0) {
                switch (transform) {
                    case 0x0000:
                        newTransform = Sprite.TRANS_NONE;
                        px = x + offX;
                        py = y + offY;
                        break;
                    case 0x0001:
                        newTransform = Sprite.TRANS_MIRROR;
                        px = x + offX;
                        py = y + offY;
                        break;
                    case 0x0004:
                        newTransform = Sprite.TRANS_ROT90;
                        px = x + offX;
                        py = y + offY;
                        break;
                    case 0x0005:
                        newTransform = Sprite.TRANS_MIRROR_ROT90;
                        px = x + offX;
                        py = y + offY;
                        break;
                    case 0x0008:
                        newTransform = Sprite.TRANS_ROT180;
                        px = x + offX;
                        py = y + offY;
                        break;
                    case 0x0009:
                        newTransform = Sprite.TRANS_MIRROR_ROT180;
                        px = x + offX;
                        py = y + offY;
                        break;
                    case 0x0010:
                        newTransform = Sprite.TRANS_ROT270;
                        px = x + offX;
                        py = y + offY;
                        break;
                    case 0x0011:
                        newTransform = Sprite.TRANS_MIRROR_ROT270;
                        px = x + offX;
                        py = y + offY;
                        break;        
                }
            } else
            if (mirror == 2) {
                // Flipping the frame toggles each part's mirror flag and keeps its rotation, so a
                // stored 0x0004 (ROT90) becomes TRANS_MIRROR_ROT90.
                switch (transform) {
                    case 0x0000:
                        newTransform = Sprite.TRANS_MIRROR;
                        // Reflects the part across x: with x 100, offX 10 and sW 20, the part
                        // covered 110 to 130 and now covers 70 to 90. Only the horizontal position
                        // changes, and py keeps the stored offset.
                        px = x - offX - sW;
                        py = y + offY;
                        break;
                    case 0x0001:
                        newTransform = Sprite.TRANS_NONE;
                        px = x - offX - sW;
                        py = y + offY;
                        break;
                    case 0x0004:
                        newTransform = Sprite.TRANS_MIRROR_ROT90;
                        // A 90 or 270 degree rotation swaps width and height on screen, so the
                        // reflected position subtracts sH instead of sW.
                        px = x - offX - sH;
                        py = y + offY;
                        break;
                    case 0x0005:
                        newTransform = Sprite.TRANS_ROT90;
                        px = x - offX - sH;
                        py = y + offY;
                        break;
                    case 0x0008:
                        newTransform = Sprite.TRANS_MIRROR_ROT180;
                        px = x - offX - sW;
                        py = y + offY;
                        break;
                    case 0x0009:
                        newTransform = Sprite.TRANS_ROT180;
                        px = x - offX - sW;
                        py = y + offY;
                        break;                   
                    case 0x0010:
                        newTransform = Sprite.TRANS_MIRROR_ROT270;
                        px = x - offX - sH;
                        py = y + offY;
                        break;
                    case 0x0011:
                        newTransform = Sprite.TRANS_ROT270;
                        px = x - offX - sH;
                        py = y + offY;
                        break;
                }
            }

     

            // The TOP|LEFT anchor matches the position math above, which computes each part's
            // upper-left corner.
            GameRender.drawSpriteRegion(g,sX, sY, sZ,
                     sW, sH, newTransform, px, py, Graphics.TOP|Graphics.LEFT
            );
           

            
        }
    }
}

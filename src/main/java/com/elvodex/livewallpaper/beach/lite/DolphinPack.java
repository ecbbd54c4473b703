/*
 * Groups a fixed set of Dolphin sprites that jump together around one random base point. The
 * constructor schedules the first jump, picks one direction shared by all members and places them.
 * Each frame, draw renders every member. Once all of them report their jumps finished and at least
 * one drew, draw re-runs the same three steps to schedule the next jump. Start times are
 * Timing.currentFrameStartTime plus random delays scaled by the pack index, so higher-numbered
 * packs tend to start later. Positions are built in the shared scratch fields x, y and z before
 * each is handed to a member.
 */
package com.elvodex.livewallpaper.beach.lite;

import android.content.Context;

import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class DolphinPack {

    /**
     * Added to the pack delay only when resetAll is called with true, pushing the very first jump
     * further out than any later one.
     */
    private static final int BASE_CREATION_DELAY_AMOUNT         = 10000;



    /**
     * Random pack centre chosen by randomizePosition; every member after the first is offset from
     * this point, not from the previous member.
     */
    private float baseX;
    private float baseY;
    private float baseZ;

    /**
     * Scratch values reused by generateNextPackPosition; only one of the pair is used per axis.
     */
    private float tempNegative;
    private float tempPositive;
    /**
     * Working position handed to each member's setPosition, overwritten for every member in turn.
     */
    private float x;
    private float y;
    private float z;

    /**
     * Either 0 or 1 from nextInt(2), applied identically to every member.
     */
    private int direction;

    private Dolphin dolphins[] = null;
    /**
     * Per-frame aggregates recomputed from scratch at the start of every draw call.
     */
    private boolean packJumpsFinished = false;
    private boolean allDolphinsDrawn = false;
    private boolean atLeastOneDolphinDrawn = false;
    private boolean dolphinDrawn = false;
    private Random generator = new Random();

    /**
     * Jump time of the leading member; the others are scheduled relative to it.
     */
    private long nextPackJumpTime;
    private int packNumber;
    /**
     * packNumber times a random factor, so pack 0 always gets zero extra delay.
     */
    private int variablePackDelay;

    public DolphinPack(Context context, Sprite sprite, int thisPack) {
        packNumber = thisPack;

        //allocate a group of dolphins for this pack
        dolphins = new Dolphin[Dolphin.NUMBER_IN_PACK];
        for (int i=0; i<Dolphin.NUMBER_IN_PACK; i++) {
            dolphins[i] = new Dolphin(context, sprite, i);
        }

        resetAll(true);
        randomizeDirection();
        setDolphinPositions();
    }

    public void draw(GL10 gl) {
        // The AND flags start true and the OR flag starts false so that folding each member's
        // result in below gives "all" and "any".
        allDolphinsDrawn = true;
        packJumpsFinished = true;
        atLeastOneDolphinDrawn = false;

        for (int i=0; i<Dolphin.NUMBER_IN_PACK; i++) {

            dolphinDrawn = dolphins[i].draw(gl);

            allDolphinsDrawn &= dolphinDrawn;
            atLeastOneDolphinDrawn |= dolphinDrawn;
            packJumpsFinished &= dolphins[i].jumpsFinished;

        }

        // Both must hold, so a frame in which no member drew does not reschedule, even when every
        // jump is finished.
        if (packJumpsFinished && atLeastOneDolphinDrawn) {
            resetAll(false);
            randomizeDirection();
            setDolphinPositions();
        }


    }

    private void setDolphinPositions() {
        //generate a random pack position
        randomizePosition();

        for (int i=0; i<Dolphin.NUMBER_IN_PACK; i++) {

            //the first dolphin sits at the pack position, the rest are offset from it
            if (i>0) {
                generateNextPackPosition();
            }

            dolphins[i].setPosition(x, y, z);
        }
    }

    private void randomizeDirection() {
        direction = generator.nextInt(2);

        for (int i=0; i<Dolphin.NUMBER_IN_PACK; i++) {        //set direction for every dolphin in pack
            dolphins[i].setDirection(direction);
        }
    }

    private void randomizePosition() {

        baseX = Utils.getRandomFloat(generator, -0.4f, 0.4f);
        baseY = 0.055f;     //no randomization for Y at the moment
        // Members on the right half get a depth between 0 and 0.1, those on the left between 0 and
        // 0.2.
        if (baseX >= 0) {
            baseZ = Utils.getRandomFloat(generator, 0, 0.1f);
        }
        else {
            baseZ = Utils.getRandomFloat(generator, 0, 0.2f);
        }

        x = baseX;
        y = baseY;
        z = baseZ;

    }

    /**
     * Each axis gets an offset of random sign whose size is kept away from zero. For example, with
     * baseX 0.2 a member's x lands in roughly [0.15, 0.185] or [0.215, 0.25], so it never sits
     * exactly on the base point.
     */
    private void generateNextPackPosition() {

        tempNegative = Utils.getRandomFloat(generator, -0.05f, -0.015f);
        tempPositive = Utils.getRandomFloat(generator, 0.015f, 0.05f);
        x = baseX + (generator.nextBoolean() ? tempNegative : tempPositive);

        tempNegative = Utils.getRandomFloat(generator, -0.005f, -0.001f);
        tempPositive = Utils.getRandomFloat(generator, 0.001f, 0.005f);
        y = baseY + (generator.nextBoolean() ? tempNegative : tempPositive);

        tempNegative = Utils.getRandomFloat(generator, -0.05f, -0.015f);
        tempPositive = Utils.getRandomFloat(generator, 0.015f, 0.05f);
        z = baseZ + (generator.nextBoolean() ? tempNegative : tempPositive);
    }


    private void resetAll(boolean initialCreation) {
        // Example: pack 2 with a random factor of 1500 gives 3000. On initial creation that
        // becomes 13000, and the jump is then set between 16000 and 20000 after the current frame
        // start.
        variablePackDelay = packNumber * Utils.getRandomInt(generator, 1000, 3000);
        if (initialCreation) {
            variablePackDelay += BASE_CREATION_DELAY_AMOUNT;
        }

        nextPackJumpTime = Timing.currentFrameStartTime + Utils.getRandomInt(generator, variablePackDelay+3000, variablePackDelay+7000);

        for (int i=0; i<Dolphin.NUMBER_IN_PACK; i++) {

            // The leader jumps at the exact pack time; each follower lags it by a random 250 to
            // 750.
            if (i==0) {
                dolphins[i].reset(nextPackJumpTime);
            }
            else {
                dolphins[i].reset(nextPackJumpTime + Utils.getRandomInt(generator, 250, 750));
            }
        }
    }

    /**
     * Hands the same atlas to every member; must run before release, since every entry is
     * dereferenced.
     */
    public void loadTextures(TextureAtlas textureAtlas) {
        for (int i=0; i<Dolphin.NUMBER_IN_PACK; i++) {
            dolphins[i].setTextureAtlasId(textureAtlas);
        }
    }

    /**
     * After this every entry is null, so draw or loadTextures would throw NullPointerException on
     * this pack.
     */
    public void release() {
        for (int i=0; i<Dolphin.NUMBER_IN_PACK; i++) {
            dolphins[i] = null;
        }
    }

}

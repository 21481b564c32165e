/*
 * Holds one animated game object: its position in 8.8 fixed point, flip flags, motion values and a
 * state that picks an animation from a SpriteSheet. load fills it from a byte record, and setState
 * starts an animation and, with option bit 0, loads its motion. draw renders it and advances the
 * animation only while a stage runs with no dialog open. update adds acceleration to speed, then,
 * by kind, either walks through random rows of the game's pattern tables each time an animation
 * finishes or runs a small trigger cycle. Much of this reads shared static state in GameMain and
 * cMIDlet.game, such as gameMode, the key state, energy and holdTimer.
 */
package unnamed;

public class Actor {

    /**
     * Index 0 is the horizontal flip and index 1 the vertical flip passed to drawFrame; update
     * does nothing while index 3 is false.
     */
    public boolean flags[];
    public int firstBox[];
    public int secondBox[];
    public int counter;
    public int frame;
    public int state;
    public int kind;
    public boolean finished;
    /**
     * Signed value that follows the horizontal flip: load sets -44 or 44, turnTo sets -speed or
     * speed, and setFacing negates it.
     */
    public int facing;
    public int facingStep;
    public int direction;
    /**
     * Row and position in the pattern table used by the walk methods; at the end of a row a new
     * row is picked at random.
     */
    public int patternIndex;
    public int patternStep;
    public int cooldown;
    /**
     * posX, posY, startX and startY are 8.8 fixed point: load shifts pixels left 8 and draw shifts
     * right 8, so 256 is one pixel.
     */
    public int posX;
    public int posY;
    public int startX;
    public int startY;
    public int speedX;
    public int speedY;
    public int accelX;
    public int accelY;
    public boolean looping;
    /**
     * Ticks spent on the current step; -1 freezes advanceFrame until setState zeroes it again.
     */
    public byte subFrame;
    public int tileCode;
    public int timer;
    public int stepIndex;
    public int unusedCounter;
    public int cycleTimer;
    public boolean paused;
    public Actor linked;
    public int offsets[];
    public boolean inactive;
    SpriteSheet sheet;

    public Actor()
    {
        facing = 44;
        facingStep = -50;
        inactive = false;
        flags = new boolean[4];
        firstBox = new int[4];
        secondBox = new int[4];
        offsets = new int[2];
    }

    public void setKind(int kind)
    {
        // reset sets kind to 0, so kind has to be assigned after it.
        reset();
        this.kind = kind;
    }

    /**
     * Sets state to -1 and leaves sheet null, so load must run before draw, advanceFrame or a
     * setState with a state other than -1. offsets, tileCode, direction, facing and the start
     * positions keep their values.
     */
    public void reset()
    {
        sheet = null;
        posX = 0;
        posY = 0;
        speedX = 0;
        speedY = 0;
        accelX = 0;
        accelY = 0;
        patternStep = 0;
        for(int i = 0; i < 4; i++)
        {
            flags[i] = false;
            firstBox[i] = 0;
            secondBox[i] = 0;
        }

        frame = 0;
        subFrame = 0;
        state = -1;
        timer = 0;
        stepIndex = 0;
        kind = 0;
        paused = false;
        patternIndex = 0;
        cycleTimer = 0;
        looping = false;
        finished = false;
        cooldown = 0;
    }

    /**
     * Reads a 15-byte record: kind, state, flags, unsigned tileCode, direction and two signed
     * offsets as bytes, then posX, posY, startY and startX as shorts. setState(state, 1) then
     * picks the first frame and loads motion.
     */
    public void load(byte buf[], int offset)
    {
        kind = buf[offset++];
        sheet = SpriteManager.sheets[kind];
        state = buf[offset++];
        byte flags = buf[offset++];
        // In mode 2 only the player, the partner and kind 6 keep their flags; any other kind ends
        // with flag 3 clear, so update skips it.
        if(GameMain.gameMode == 2 && GameMain.playerKind != kind && GameMain.partnerKind != kind && kind != 6)
            flags = 0;
        this.flags[0] = (flags & 1) != 0;
        this.flags[1] = (flags & 2) != 0;
        this.flags[2] = (flags & 4) != 0;
        this.flags[3] = (flags & 8) != 0;
        facing = this.flags[0] ? -44 : 44;
        tileCode = buf[offset++] & 0xff;
        direction = buf[offset++];
        offsets[0] = buf[offset++];
        offsets[1] = buf[offset++];
        posX = GameMain.readShort(buf, offset) << 8;
        if(GameMain.gameMode == 2 && GameMain.playerKind == kind)
            posX -= 60 << 8;
        offset += 2;
        posY = GameMain.readShort(buf, offset) << 8;
        offset += 2;
        startY = GameMain.readShort(buf, offset) << 8;
        offset += 2;
        startX = GameMain.readShort(buf, offset) << 8;
        offset += 2;
        setState(state, 1);
    }

    /**
     * Writes only the flags byte, skipping the kind and state bytes so it lands where load reads
     * it; flags 0 and 3 set give 9.
     */
    public void save(byte buf[], int offset)
    {
        offset++;
        offset++;
        byte flags = 0;
        if(this.flags[0])
            flags++;
        if(this.flags[1])
            flags += 2;
        if(this.flags[2])
            flags += 4;
        if(this.flags[3])
            flags += 8;
        buf[offset++] = flags;
    }

    public void draw(int offsetX, int offsetY)
    {
        // posX 2560 with offsetX 4 gives x 6.
        int x = (posX >> 8) - offsetX;
        int y = (posY >> 8) - offsetY;
        sheet.drawFrame(x, y, flags[0], flags[1], frame);
        if(GameMain.gameState == GameMain.STAGE && !GameMain.dialogActive)
            advanceFrame(false);
    }

    /**
     * Without force, each call counts one tick, and the step changes once subFrame reaches the
     * sheet's duration: with duration 3 the third call after setState advances. force moves on at
     * once. Returns the new frame, or -1 while hidden or frozen.
     */
    int advanceFrame(boolean force)
    {
        if(frame == -1)
            return -1;
        if(subFrame < 0)
            return -1;
        if(!force)
        {
            subFrame++;
            if(subFrame < sheet.getFrameDuration(state, stepIndex))
                return frame;
        }
        stepIndex++;
        // Passing the last step sets finished either way: with 4 steps, step 4 becomes 3 when
        // looping and 0 otherwise.
        if(stepIndex >= sheet.stepCounts[state])
        {
            if(looping)
                stepIndex--;
            else
                stepIndex = 0;
            finished = true;
        }
        frame = sheet.getFrameIndex(state, stepIndex) & 0xff;
        subFrame = 0;
        return frame;
    }

    public boolean isFinished()
    {
        return finished;
    }

    /**
     * With 6 steps and threshold 2 this holds from step 4 on.
     */
    public boolean isNearEnd(int threshold)
    {
        return stepIndex >= sheet.stepCounts[state] - threshold;
    }

    /**
     * Left sets the flip and facing -speed, right clears it and sets speed, neither leaves both
     * alone; the flip is set before setState so the loaded motion gets the matching sign.
     */
    public void turnTo(int newState, int speed)
    {
        int keys = GameMain.keyState;
        if((keys & GameConstants.KEY_LEFT) != 0)
        {
            flags[0] = true;
            facing = -speed;
        } else
        if((keys & GameConstants.KEY_RIGHT) != 0)
        {
            facing = speed;
            flags[0] = false;
        }
        patternStep = 0;
        setState(newState, 1);
    }

    /**
     * Acts only when the current animation has finished: it plays the next state of the current
     * down row and moves along the row, and in mode 1 each step also costs energyCosts[costIndex],
     * clamped at 0.
     */
    public void walkDown()
    {
        if(isFinished())
        {
            if(GameMain.gameMode == 2 && GameMain.playerKind == kind || GameMain.gameMode == 1)
                if(cannotAct())
                    return;
            setState(cMIDlet.game.downPatterns[patternIndex][patternStep], 1);
            if(GameMain.gameMode == 1)
            {
                GameMain.energy -= cMIDlet.game.energyCosts[cMIDlet.game.costIndex];
                if(GameMain.energy <= 0)
                    GameMain.energy = 0;
            } else
            if(GameMain.gameMode == 2 && GameMain.partnerKind == kind)
            {
                // A mode-2 partner with holdTimer running swaps the pattern state for state 0 and
                // returns before patternStep moves, so the same step is tried again later.
                if(cMIDlet.game.holdTimer > 0)
                {
                    if(state != 0)
                        setState(0, 1);
                    return;
                }
            }
            if(patternStep < cMIDlet.game.downPatterns[patternIndex].length - 1)
                patternStep++;
            else
            {
                patternStep = 0;
                // The remainder lies between -(length-1) and length-1, so abs gives a valid row:
                // -7 % 3 is -1, giving row 1.
                patternIndex = Math.abs(GameMain.random.nextInt() % cMIDlet.game.downPatterns.length);
            }
        }
    }

    /**
     * Returns false only when actionPhase is at least 3 and countdown and energy are both nonzero.
     * If any of the three is 0 it also switches to state 0; with actionPhase 1 or 2 it blocks
     * without changing state.
     */
    public boolean cannotAct()
    {
        if(GameMain.actionPhase == 0 || GameMain.countdown == 0 || GameMain.energy == 0)
        {
            setState(0, 1);
            return true;
        } else
        {
            if(GameMain.actionPhase < 3)
                return true;
            else
                return false;
        }
    }

    /**
     * Same walk as walkDown over leftPatterns, without the energy cost; actors other than the
     * mode-2 player hold state 8 while holdTimer is positive.
     */
    public void walkLeft()
    {
        if(isFinished())
        {
            if(GameMain.gameMode == 2 && GameMain.playerKind == kind)
            {
                if(cannotAct())
                    return;
            } else
            if(cMIDlet.game.holdTimer > 0)
            {
                // Checking first keeps the hold animation from restarting at step 0.
                if(state != 8)
                    setState(8, 1);
                return;
            }
            setState(cMIDlet.game.leftPatterns[patternIndex][patternStep], 1);
            if(patternStep < cMIDlet.game.leftPatterns[patternIndex].length - 1)
                patternStep++;
            else
            {
                patternStep = 0;
                patternIndex = Math.abs(GameMain.random.nextInt() % cMIDlet.game.leftPatterns.length);
            }
        }
    }

    /**
     * As walkLeft over rightPatterns, holding state 6.
     */
    public void walkRight()
    {
        if(isFinished())
        {
            if(GameMain.gameMode == 2 && GameMain.playerKind == kind)
            {
                if(cannotAct())
                    return;
            } else
            if(cMIDlet.game.holdTimer > 0)
            {
                if(state != 6)
                    setState(6, 1);
                return;
            }
            setState(cMIDlet.game.rightPatterns[patternIndex][patternStep], 1);
            if(patternStep < cMIDlet.game.rightPatterns[patternIndex].length - 1)
                patternStep++;
            else
            {
                patternStep = 0;
                patternIndex = Math.abs(GameMain.random.nextInt() % cMIDlet.game.rightPatterns.length);
            }
        }
    }

    /**
     * As walkLeft over upPatterns, holding state 5.
     */
    public void walkUp()
    {
        if(isFinished())
        {
            if(GameMain.gameMode == 2 && GameMain.playerKind == kind)
            {
                if(cannotAct())
                    return;
            } else
            if(cMIDlet.game.holdTimer > 0)
            {
                if(state != 5)
                    setState(5, 1);
                return;
            }
            setState(cMIDlet.game.upPatterns[patternIndex][patternStep], 1);
            if(patternStep < cMIDlet.game.upPatterns[patternIndex].length - 1)
                patternStep++;
            else
            {
                patternStep = 0;
                patternIndex = Math.abs(GameMain.random.nextInt() % cMIDlet.game.upPatterns.length);
            }
        }
    }

    /**
     * As walkLeft over diagonalPatterns, also holding state 5.
     */
    public void walkDiagonal()
    {
        if(isFinished())
        {
            if(GameMain.gameMode == 2 && GameMain.playerKind == kind)
            {
                if(cannotAct())
                    return;
            } else
            if(cMIDlet.game.holdTimer > 0)
            {
                if(state != 5)
                    setState(5, 1);
                return;
            }
            setState(cMIDlet.game.diagonalPatterns[patternIndex][patternStep], 1);
            if(patternStep < cMIDlet.game.diagonalPatterns[patternIndex].length - 1)
                patternStep++;
            else
            {
                patternStep = 0;
                patternIndex = Math.abs(GameMain.random.nextInt() % cMIDlet.game.diagonalPatterns.length);
            }
        }
    }

    /**
     * As walkLeft over backPatterns, holding state 7.
     */
    public void walkBack()
    {
        if(isFinished())
        {
            if(GameMain.gameMode == 2 && GameMain.playerKind == kind)
            {
                if(cannotAct())
                    return;
            } else
            if(cMIDlet.game.holdTimer > 0)
            {
                if(state != 7)
                    setState(7, 1);
                return;
            }
            setState(cMIDlet.game.backPatterns[patternIndex][patternStep], 1);
            if(patternStep < cMIDlet.game.backPatterns[patternIndex].length - 1)
                patternStep++;
            else
            {
                patternStep = 0;
                patternIndex = Math.abs(GameMain.random.nextInt() % cMIDlet.game.backPatterns.length);
            }
        }
    }

    /**
     * Cycle for kind 6: state 0 waits for triggerPending and consumes it to play 1; state 2 plays
     * 3 while holdTimer is positive; 1 and 3 fall back to 0 and 2 when finished. Any other state
     * is left alone.
     */
    public void updateState()
    {
        switch(state)
        {
        case 0:
            if(GameMain.triggerPending)
            {
                setState(1, 1);
                GameMain.triggerPending = false;
            }
            break;

        case 2:
            if(cMIDlet.game.holdTimer > 0)
                setState(3, 1);
            break;

        case 1:
        case 3:
            if(isFinished())
                setState(state - 1, 1);
            break;
        }
    }

    /**
     * Returns false without changes when flag 3 is clear, the actor is hidden or a dialog is open.
     * Kinds other than 0 to 6 only get the cooldown and speed updates.
     */
    public boolean update(int cameraX, int cameraY)
    {
        if(!flags[3])
            return false;
        if(frame == -1)
            return false;
        if(GameMain.dialogActive)
            return false;
        if(cooldown > 0)
            cooldown--;
        speedX += accelX;
        speedY += accelY;
        if(speedY > 4096)
            speedY = 4096;
        switch(kind)
        {
        case 0:
            walkDown();
            break;

        case 1:
            walkLeft();
            break;

        case 2:
            walkRight();
            break;

        case 3:
            walkUp();
            break;

        case 4:
            walkDiagonal();
            break;

        case 5:
            walkBack();
            break;

        case 6:
            updateState();
            break;
        }
        return true;
    }

    /**
     * Flipping also negates horizontal speed, acceleration and facing so motion mirrors with the
     * sprite; firstBox is reloaded only when state is a multiple of 10.
     */
    public void setFacing(boolean flipped)
    {
        if(flags[0] == flipped)
            return;
        flags[0] = flipped;
        speedX = -speedX;
        accelX = -accelX;
        facing = -facing;
        if(state % 10 == 0)
            loadFirstBox();
    }

    /**
     * Speed is left unchanged.
     */
    void clearMotion()
    {
        posX = 0;
        posY = 0;
        accelX = 0;
        accelY = 0;
    }

    /**
     * State -1 hides the actor. Any other state restarts at step 0, clears looping, and when bit 0
     * of options is set loads speedX, speedY, accelX, accelY from the sheet's four shorts for that
     * state, negated on flipped axes.
     */
    void setState(int newState, int options)
    {
        cycleTimer = 0;
        finished = false;
        state = newState;
        if(state == -1)
        {
            frame = -1;
            stepIndex = -1;
            loadFirstBox();
            return;
        }
        stepIndex = 0;
        subFrame = 0;
        frame = sheet.getFrameIndex(state, stepIndex);
        looping = false;
        loadFirstBox();
        if((options & 1) > 0)
        {
            // Four shorts per state, in the order SpriteSheet.load stores them.
            speedX = sheet.stateMotion[state * 4 + 0];
            if(flags[0])
                speedX = -speedX;
            speedY = sheet.stateMotion[state * 4 + 1];
            if(flags[1])
                speedY = -speedY;
            accelX = sheet.stateMotion[state * 4 + 2];
            if(flags[0])
                accelX = -accelX;
            accelY = sheet.stateMotion[state * 4 + 3];
            if(flags[1])
                accelY = -accelY;
        }
    }

    /**
     * Fills firstBox from bytes 0..3 of the frame's 8-byte record. When flipped horizontally,
     * slots 0 and 2 swap and negate, e.g. -4 and 10 become -10 and 4; the result is narrowed back
     * to a byte.
     */
    int[] loadFirstBox()
    {
        for(int i = 0; i < 4; i++)
            firstBox[i] = 0;
        byte boxes[] = sheet.frameBoxes;
        if(frame == -1 || boxes == null)
            return firstBox;
        // The masked value is stored back, so a frame index that read as a negative byte, such as
        // -2, becomes 254.
        frame &= 0xff;
        firstBox[1] = boxes[frame * 8 + 1];
        firstBox[3] = boxes[frame * 8 + 3];
        if(flags[0])
        {
            firstBox[0] = (byte)-boxes[frame * 8 + 2];
            firstBox[2] = (byte)-boxes[frame * 8 + 0];
        } else
        {
            firstBox[0] = boxes[frame * 8 + 0];
            firstBox[2] = boxes[frame * 8 + 2];
        }
        return firstBox;
    }

    /**
     * Same as loadFirstBox but reads bytes 4..7 of the frame record into secondBox.
     */
    int[] loadSecondBox()
    {
        byte boxes[] = sheet.frameBoxes;
        for(int i = 0; i < 4; i++)
            secondBox[i] = 0;

        if(frame == -1 || boxes == null)
            return secondBox;
        boxes[frame * 8 + 4 + 1] &= 0xff;
        boxes[frame * 8 + 4 + 3] &= 0xff;
        if(boxes[frame * 8 + 4 + 2] > 0)
            boxes[frame * 8 + 4 + 2] &= 0xff;
        if(boxes[frame * 8 + 4 + 0] > 0)
            boxes[frame * 8 + 4 + 0] &= 0xff;
        secondBox[1] = boxes[frame * 8 + 4 + 1];
        secondBox[3] = boxes[frame * 8 + 4 + 3];
        // With the flip, slot 0 takes minus slot 2 and slot 2 minus slot 0: 2 and 12 become -12
        // and -2.
        if(flags[0])
        {
            secondBox[0] = -boxes[frame * 8 + 4 + 2];
            secondBox[2] = -boxes[frame * 8 + 4 + 0];
        } else
        {
            secondBox[0] = boxes[frame * 8 + 4 + 0];
            secondBox[2] = boxes[frame * 8 + 4 + 2];
        }
        return secondBox;
    }

    /**
     * true freezes the current frame, as advanceFrame returns -1 while subFrame is negative; false
     * holds the last step when the animation ends. Both last until the next setState.
     */
    void markDone(boolean finish)
    {
        if(finish)
            subFrame = -1;
        else
            looping = true;
    }
}

/*
 * Runs one level of a bubble-shooting picture-scrub game on a Java ME canvas, and also paints the
 * stage and mode choice screens (states 1 and 2). startLevel fills a hex grid, whose odd rows are
 * shifted half a cell left and padded at column 0, with random bubbles laid over a three-layer
 * picture. update then moves the shot in thousandths of a pixel, bounces it off the walls and pops
 * same-coloured bubbles it passes over. It also pushes a new bubble into the picture rows about
 * once a second and drifts a linked list of particles. Each pop scrubs two half-cell picture parts
 * through applyScrub; paint draws those parts, the sliding bubbles, the timer and the result
 * panels, and flags the picture cleared, which update turns into a win when the shot ends.
 * startLevel must run before update, or before paint in state 3, since it creates grid and
 * bubbleStates and loads the level images.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BubbleField {

    /**
     * Advances play by one tick. Each call moves the ball one step of speed pixels, so its pace
     * follows the call rate, while the push timer, the wall pause and the game clock follow
     * System.currentTimeMillis. Nothing runs once gameOver is set.
     */
    final void update() {
        if (true == gameOver) {
            return ;
        }
        // frameCounter cycles through 1..126 and drives the every-third-tick particle spawns;
        // wrapping before Byte.MAX_VALUE keeps the byte from overflowing to a negative value,
        // where % 3 could no longer give 1 on schedule.
        ++frameCounter;
        if (frameCounter == Byte.MAX_VALUE) {
            frameCounter = 1;
        }
        // The ball only moves while no wall pause is running: each wall hit below sets bounceUntil
        // 200 ms ahead, which freezes ball movement and trail particles for that time while the
        // rest of update goes on. A dy of 0 means no shot is in flight.
        if (bounceUntil == -1 || bounceUntil < System.currentTimeMillis()) {
            if (dy != 0) {
                // Every third tick a trail particle is created at the ball's pixel position, with
                // one of three frames picked from the clock and the zero-based colour index of the
                // ball.
                if (frameCounter%3 == 1) {
                    int frameIndex = (int)(System.currentTimeMillis()%3);
                    new Particle(this, angle, shooterX / 1000, shooterY / 1000, frameIndex, currentColor - 1);
                }
                // flyTicks sums the pixels travelled this shot; paint shows the foam sprite only
                // once it exceeds cellWidth.
                flyTicks += speed;
                // hitSide is cleared on every moving step, so a wall value set below only lasts
                // through the 200 ms pause that follows the hit.
                hitSide = 0;
                shooterX += dx;
                // Wall reflection mirrors the overshoot back inside the board: with boardLeft 39
                // and shooterX 35000, the new shooterX is 2*39000 - 35000 = 43000, 4 px inside the
                // wall, and dx flips sign.
                if (shooterX / 1000 < boardLeft) {
                    ++bounceCount;
                    shooterX = 2*boardLeft*1000 - shooterX;
                    hitSide = 2;
                    bounceUntil = System.currentTimeMillis() + 200;
                    dx = -dx;
                } else if (shooterX / 1000 > boardLeft + boardWidth - cellWidth) {
                    ++bounceCount;
                    shooterX = 2*(boardLeft + boardWidth - cellWidth)*1000 - shooterX;
                    hitSide = 1;
                    bounceUntil = System.currentTimeMillis() + 200;
                    dx = -dx;
                }
                shooterY -= dy;
                // The top wall is mirrored in whole pixels, dropping the sub-pixel part: at
                // boardTop 0 and shooterY -5400, shooterY/1000 is -5, so 10000 is added to give
                // 4600. Flipping dy then sends the ball back down.
                if (shooterY / 1000 < boardTop) {
                    ++bounceCount;
                    shooterY += (boardTop - shooterY / 1000) * 1000 * 2;
                    hitSide = 3;
                    bounceUntil = System.currentTimeMillis() + 200;
                    dy = -dy;
                }
                // Once the ball rises past the aim line, the queued nextColor moves into
                // pendingColor and a new nextColor is drawn. The pendingColor == -1 test makes this
                // happen once per shot.
                if (shooterY / 1000 < aimLimitY && dy > 0 && pendingColor == -1) {
                    pendingColor = nextColor;
                    nextColor = Utils.randomInt(1, colorCount);
                } else if ((shooterY / 1000) > aimLimitY && dy < 0 || bounceCount > 3) {
                    flyTicks = 0;
                    shooterX = startX * 1000;
                    shooterY = startY * 1000;
                    currentColor = pendingColor;
                    pendingColor = -1;
                    dy = 0;
                    dx = 0;
                    bounceCount = 0;
                    hitSide = 0;
                    // A win is only taken when a shot ends; paint sets pictureCleared once no
                    // picture part is left.
                    if (pictureCleared) {
                        TitleCanvas.stagesWon[level - 1] = true;
                        won = true;
                        // A time is stored when it beats the stored best or the stored value is
                        // negative, which this check treats as no time yet. The board record slot
                        // is level + 9*(scrubType - 1), so scrub type 2 on level 4 uses slot 13.
                        if (TitleCanvas.bestTimes[scrubType - 1][level - 1] > elapsedSeconds || TitleCanvas.bestTimes[scrubType - 1][level - 1] < 0) {
                            TitleCanvas.bestTimes[scrubType - 1][level - 1] = elapsedSeconds;
                            newBestTime = true;
                            if (MainCanvas.sharedBoard == null) {
                                MainCanvas.sharedBoard = new Board("wallscrub");
                            }
                            MainCanvas.sharedBoard.setRecord(TitleCanvas.bestTimes[scrubType - 1][level - 1], level + 9*(scrubType - 1));
                        }
                    }
                }
                // Collision is tested against the cell under the ball and its hex neighbours.
                // calcRow maps the ball's centre to a row. calcCol depends on the row shift: with
                // boardLeft 40, cellWidth 20 and calcX 85, a shifted row gives 45/20 + 1 = 3, an
                // unshifted one (45 + 10)/20 = 2.
                int calcX = shooterX / 1000;
                int calcY = shooterY / 1000;
                int calcRow = (calcY + cellHeight / 2 - boardTop - (cellHeight - rowHeight) / 4) / rowHeight;
                // Positions below the last grid row get no tests, and a column past the last one
                // is clamped to it.
                if (calcRow <= rowCount - 1) {
                    int calcCol;
                    if (grid[calcRow][0] == -1) {
                        calcCol = (calcX - boardLeft)/cellWidth + 1;
                    } else {
                        calcCol = (calcX - boardLeft + cellWidth/2)/cellWidth;
                    }
                    if (calcCol >= colCount) {
                        calcCol = colCount - 1;
                    }
                    hitsBubble(calcRow, calcCol, calcX, calcY);
                    // Neighbours are only checked below the top row. The six offsets differ
                    // because a shifted row's neighbours in the rows above and below sit at
                    // columns c - 1 and c, and an unshifted row's at c and c + 1. hitsBubble
                    // ignores cells outside the grid, so calcRow + 1 or calcCol - 1 may fall off
                    // the board, and since every neighbour is tested even after a hit, one tick
                    // can pop several matching bubbles.
                    if (calcRow > 0) {
                        if (grid[calcRow][0] == -1) {
                            hitsBubble(calcRow - 1, calcCol-1, calcX, calcY);
                            hitsBubble(calcRow - 1, calcCol, calcX, calcY);
                            hitsBubble(calcRow, calcCol-1, calcX, calcY);
                            hitsBubble(calcRow, calcCol + 1, calcX, calcY);
                            hitsBubble(calcRow + 1, calcCol-1, calcX, calcY);
                            hitsBubble(calcRow + 1, calcCol, calcX, calcY);
                        } else {
                            hitsBubble(calcRow - 1, calcCol + 1, calcX, calcY);
                            hitsBubble(calcRow - 1, calcCol, calcX, calcY);
                            hitsBubble(calcRow, calcCol - 1, calcX, calcY);
                            hitsBubble(calcRow, calcCol + 1, calcX, calcY);
                            hitsBubble(calcRow + 1, calcCol + 1, calcX, calcY);
                            hitsBubble(calcRow + 1, calcCol, calcX, calcY);
                        }
                    }
                }
            }
        }
        // animTimer counts a push slide down from animDuration (5 ticks) to 0; paint scales the
        // slide offset by it, and the loss check at the end of update waits for it to reach 0.
        if (animTimer > 0) {
            --animTimer;
        }
        // Pushes one bubble into a random picture row. From the left it enters at column 0, or
        // column 1 in offset rows, where column 0 is padding; from the right it enters at the last
        // column. After the first 4000 ms it repeats every pushInterval/4 = 1000 ms until the
        // level is won.
        if (true != won && nextPushTime < System.currentTimeMillis()){
            int row = Utils.randomInt(topRow, topRow+pictureImage.getHeight()/3/rowHeight - 1);

            // A left push passes animDir 1 and a right push animDir 4; paint uses these codes to
            // slide the new bubble in from that side.
            int side = Utils.randomInt(0, 1);
            if (0 == side) {
                if (grid[row][0] == -1) {
                    insertBubble(row, 1, (byte)1);
                } else {
                    insertBubble(row, 0, (byte)1);
                }
            } else {
                insertBubble(row, colCount - 1, (byte)4);
            }
            animTimer = animDuration;
            nextPushTime = System.currentTimeMillis() + pushInterval/4;
        }
        
        // Aim particles rise from the arrow every third tick, coloured with pendingColor once it
        // has been queued during a shot, otherwise with currentColor.
        if (frameCounter%3 == 1) {
            int frameIndex = (int)(System.currentTimeMillis()%3);
            if (pendingColor != -1) {
                new Particle(this, angle, frameIndex, pendingColor - 1);
            } else {
                new Particle(this, angle, frameIndex, currentColor - 1);
            }
        }
        // The list is walked from flyingHead along prev. A particle first flies straight until its
        // maxVelocity budget, reduced by each step's length, is spent. It then drifts: dirY grows
        // by 1000 a tick up to boostVelocity, and dirX swings between -minVelocity and
        // +minVelocity, with swingRight telling which way it is swinging. Once maxDistance is spent
        // it is marked finished and unlinked.
        if (flyingHead != null) {
            Particle n = flyingHead;
            do {
                // maxVelocity and maxDistance are budgets in the same thousandths units as x and
                // y, and each step subtracts that step's length from the one being spent.
                if (n.maxVelocity > 0) {
                    n.x += n.dirX;
                    n.y += n.dirY;
                    n.maxVelocity -= Math.sqrt(n.dirX*n.dirX + n.dirY*n.dirY);
                    if (n.maxVelocity <= 0 && n.maxDistance > 0) {
                        // On entering the drift phase, the first swing direction is picked at
                        // random.
                        n.swingRight = (Utils.randomInt(1,2) == 1);
                    }
                }else if (n.maxDistance > 0) {
                    n.x += n.dirX;
                    n.y += n.dirY;
                    n.maxDistance -= Math.sqrt(n.dirX*n.dirX + n.dirY*n.dirY);
                    if (n.maxDistance <= 0) {
                        n.finished = true;
                    }
                    // Example: with dirX 0, minVelocity 3000 and swinging right, dirX goes 1000,
                    // 2000, 3000, then turns and swings down to -3000 before turning again.
                    if (n.dirY < n.boostVelocity) {
                        n.dirY += 1000;
                    }
                    if (n.swingRight) {
                        n.dirX += 1000;
                        if (n.dirX >= n.minVelocity) {
                            n.swingRight = false;
                        }
                    } else {
                        n.dirX -= 1000;
                        if (n.dirX <= -n.minVelocity) {
                            n.swingRight = true;
                        }
                    }
                }
                if (n.finished) {
                    // Unlink the finished particle from the owner's list.
                    Particle prev = n.prev;
                    if (n == n.owner.flyingHead) {
                        n.owner.flyingHead = n.prev;
                        n.prev = null;
                        if (n.owner.flyingHead != null) {
                            n.owner.flyingHead.next = null;
                        }
                    } else if (n == n.owner.flyingTail) {
                        n.owner.flyingTail = n.next;
                        n.next = null;
                        n.owner.flyingTail.prev = null;
                    } else {
                        n.prev.next = n.next;
                        n.next.prev = n.prev;
                    }
                    n = prev;
                    
                    System.gc();
                } else {
                    n = n.prev;
                }
            } while (n != null);
        }
        // The game clock advances by at most one second per call and steps lastTickTime by exactly
        // 1000, so the leftover milliseconds carry over; after a stall it catches up one second
        // per call. It stops once the level is won or lost, and startLevel moves lastTickTime 4000
        // ms ahead, so the clock starts when the start delay ends.
        if (System.currentTimeMillis() - lastTickTime > 1000 && true != won && true != gameOver) {
            lastTickTime += 1000;
            ++elapsedSeconds;
        }
        // The level is lost when any cell of the last row, the one reaching the aim line, holds a
        // bubble or a pop frame; the check waits until the slide of a push has finished.
        if (animTimer == 0) {
            boolean bottomRowFilled = false;
            for(int c = 0; c < colCount; ++c) {
                if (grid[rowCount-1][c] > 0) {
                    bottomRowFilled = true;
                    break;
                }
            }
            if (true == bottomRowFilled) {
                gameOver = true;
            }
        }
    }
    /**
     * Derives the board geometry from image sizes and the screen, so the images must be loaded
     * first; loadImages runs here because bubblesImage is still null on a new instance. Example
     * with 20 by 20 cells: rowHeight = (int)(20*0.866) = 17, the vertical pitch of hex-packed
     * circles, and a 160 px wide picture gives colCount 8 and stateCols 16 half-cell parts.
     */
    BubbleField () {
        if (bubblesImage == null) {
            loadImages();
        }
        stageWidth = stageSmallImage.getWidth();
        cellWidth = bubblesImage.getWidth()/8;
        cellHeight = bubblesImage.getHeight();
        rowHeight = (int)(cellHeight*Math.sqrt(3)/2.0);
        colCount = pictureImage.getWidth()/cellHeight;
        stateCols = (byte)(colCount*2);
        // The picture image holds three equal layers stacked vertically, one per scrub state, so
        // the height of one layer divided by rowHeight gives the number of picture rows.
        pictureRows = (byte)(pictureImage.getHeight()/3/rowHeight);
        arrowWidth = arrowHImage.getWidth()/24;
        arrowHeight = arrowHImage.getHeight();
        boardWidth = colCount*cellWidth;
        boardLeft = (Config.screenWidth - boardWidth)/2;
        boardTop = 0;
        bottomY = Config.screenHeight - GameMID.canvas.menuView.cloudImage.getHeight()/3;
        // The shooter sits centred horizontally, one cell height above bottomY. The aim line lies
        // guideLength (2/5 of the arrow height) above it, and the last grid row is the one that
        // reaches that line: aimLimitY 200 with rowHeight 17 gives rowCount 200/17 + 1 = 12.
        startX = boardLeft + (boardWidth - cellWidth)/2;
        startY = boardTop + bottomY - cellHeight;
        guideLength = arrowHeight*2/5;
        aimLimitY = startY - guideLength;
        rowCount = (aimLimitY-boardTop)/rowHeight + 1;
        // State 1 makes paint show the stage choice screen first.
        state = 1;
    }
    /**
     * Pushes a new random bubble into (dstRow, dstCol) by shifting the bubbles between that cell
     * and a nearby empty cell one step towards the hole. The hole is the empty cell with the least
     * row distance to dstRow, ties going to the smaller distanceCost and then to scan order:
     * bottom-right first for a right push (animDir 4), top-left first for a left push (animDir 1).
     * Any other animDir, or a grid with no empty cell, leaves the grid unchanged.
     */
    private void insertBubble(int dstRow, int dstCol, byte animDir) {
        int mostOptimalRow = -1;
        int mostOptimalCol = -1;
        // 999 lies above any real row distance, so the first empty cell found always takes the
        // lead.
        int mostOptimalDistance = 999;
        int mostOptimalMoves = 999;
        if (animDir == 4) {
            for(int row = rowCount - 1; row >= 0; --row) {
                for(int col = colCount - 1; col >= 0; --col) {
                    if (grid[row][col] == 0) {
                        if (Math.abs(dstRow - row) < mostOptimalDistance) {
                            mostOptimalRow = row;
                            mostOptimalCol = col;
                            mostOptimalDistance = Math.abs(dstRow - row);
                            mostOptimalMoves = distanceCost(dstRow, dstCol, row, col);
                        } else if (Math.abs(dstRow - row) == mostOptimalDistance) {
                            int tempMoves = distanceCost(dstRow, dstCol, row, col);
                            if (tempMoves < mostOptimalMoves) {
                                mostOptimalRow = row;
                                mostOptimalCol = col;
                                mostOptimalMoves = tempMoves;
                            }
                        }
                    }
                }
            }
        } else if (animDir == 1) {
            for(int row = 0; row < rowCount; ++row) {
                for(int col = 0; col < colCount; ++col) {
                    if (grid[row][col] == 0) {
                        if (Math.abs(dstRow - row) < mostOptimalDistance) {
                            mostOptimalRow = row;
                            mostOptimalCol = col;
                            mostOptimalDistance = Math.abs(dstRow - row);
                            mostOptimalMoves = distanceCost(dstRow, dstCol, row, col);
                        } else if (Math.abs(dstRow - row) == mostOptimalDistance) {
                            int tempMoves = distanceCost(dstRow, dstCol, row, col);
                            if (tempMoves < mostOptimalMoves) {
                                mostOptimalRow = row;
                                mostOptimalCol = col;
                                mostOptimalMoves = tempMoves;
                            }
                        }
                    }
                }
            }
        }
        if (mostOptimalRow >= 0 && mostOptimalCol >= 0) {
            // Shift bubbles from the free cell towards the target cell, recording the move direction.
            int endR = dstRow;
            int endC = dstCol;
            // The walk starts at the hole and moves towards the target. Each cell takes the bubble
            // from its neighbour one step closer to the target, and animDirs records the side that
            // bubble came from (0 lower-left, 1 left, 2 upper-left, 3 upper-right, 4 right, 5
            // lower-right) so paint can slide it in. Rows are walked first, moving diagonally, and
            // any column gap left is closed along dstRow.
            int currentRow = mostOptimalRow;
            int currentColumn = mostOptimalCol;
            while(currentRow != endR) {
                if (animDirs[currentRow][currentColumn] > 0) {
                    System.out.println("cross happened");
                }
                // In a shifted row, the same column of the adjacent row lies half a cell right and
                // column - 1 half a cell left. The straight neighbour is taken unless the target
                // is left of this column by at least half the remaining row gap rounded up; then
                // the walk steps diagonally left. Example: row 5 column 6 towards row 9 column 3
                // has gap 4 and difference 3 >= 2, so it moves to row 6 column 5.
                if (grid[currentRow][0] == -1) {
                    if (currentRow < endR) {
                        if ((currentColumn <= endC && (endC - currentColumn) >= Math.abs(currentRow - endR)/2) || currentColumn <= endC || (currentColumn - endC) < (Math.abs(currentRow - endR)+1)/2) {
                            grid[currentRow][currentColumn] = grid[currentRow + 1][currentColumn];
                            animDirs[currentRow][currentColumn] = 5;
                        } else {
                            grid[currentRow][currentColumn] = grid[currentRow + 1][currentColumn-1];
                            animDirs[currentRow][currentColumn] = 0;
                            --currentColumn;
                        }
                        ++currentRow;
                    } else {
                        if ((currentColumn <= endC && (endC - currentColumn) >= Math.abs(currentRow - endR)/2) || currentColumn <= endC || (currentColumn - endC) < (Math.abs(currentRow - endR)+1)/2) {
                            grid[currentRow][currentColumn] = grid[currentRow - 1][currentColumn];
                            animDirs[currentRow][currentColumn] = 3;
                        } else {
                            grid[currentRow][currentColumn] = grid[currentRow - 1][currentColumn-1];
                            animDirs[currentRow][currentColumn] = 2;
                            --currentColumn;
                        }
                        --currentRow;
                    }
                } else {
                    // In an unshifted row, column + 1 of the adjacent row lies half a cell right
                    // and the same column half a cell left. The walk steps right when the target
                    // is right of this column by at least half the row gap rounded up; otherwise
                    // it takes the left neighbour, switching to the right one only when the left
                    // one is the -1 padding cell of a shifted row, which must not be copied.
                    if (currentRow > endR) {
                        if ((currentColumn <= endC && (endC - currentColumn) >= (Math.abs(currentRow - endR)+1)/2)) {
                            grid[currentRow][currentColumn] = grid[currentRow - 1][currentColumn+1];
                            animDirs[currentRow][currentColumn] = 3;
                            ++currentColumn;
                        } else if ((currentColumn > endC && (currentColumn - endC) >= Math.abs(currentRow - endR)/2) || grid[currentRow-1][currentColumn] != -1) {
                            grid[currentRow][currentColumn] = grid[currentRow - 1][currentColumn];
                            animDirs[currentRow][currentColumn] = 2;
                        } else {
                            grid[currentRow][currentColumn] = grid[currentRow - 1][currentColumn+1];
                            animDirs[currentRow][currentColumn] = 3;
                            ++currentColumn;
                        }
                        --currentRow;
                    } else {
                        if ((currentColumn <= endC && (endC - currentColumn) >= (Math.abs(currentRow - endR)+1)/2)) {
                            grid[currentRow][currentColumn] = grid[currentRow + 1][currentColumn+1];
                            animDirs[currentRow][currentColumn] = 5;
                            ++currentColumn;
                        } else if ((currentColumn > endC && (currentColumn - endC) >= Math.abs(currentRow - endR)/2) || grid[currentRow+1][currentColumn] != -1) {
                            grid[currentRow][currentColumn] = grid[currentRow + 1][currentColumn];
                            animDirs[currentRow][currentColumn] = 0;
                        } else {
                            grid[currentRow][currentColumn] = grid[currentRow + 1][currentColumn+1];
                            animDirs[currentRow][currentColumn] = 5;
                            ++currentColumn;
                        }
                        ++currentRow;
                    }
                }
            }
            // Once on dstRow, the remaining column gap is closed along the row: a hole left of the
            // target pulls its bubble from the right (code 4), and a hole right of it pulls from
            // the left (code 1).
            while(currentColumn != endC) {
                if (animDirs[currentRow][currentColumn] > 0) {
                    System.out.println("cross happened2");
                }
                if (currentColumn > endC) {
                    grid[currentRow][currentColumn] = grid[currentRow][currentColumn-1];
                    animDirs[currentRow][currentColumn] = 1;
                    --currentColumn;
                } else {
                    grid[currentRow][currentColumn] = grid[currentRow][currentColumn+1];
                    animDirs[currentRow][currentColumn] = 4;
                    ++currentColumn;
                }
            }
            // The target gets a fresh random colour, and its direction is the push side, so the
            // new bubble slides in from one cell outside.
            grid[endR][endC] = Utils.randomInt(1, colorCount);
            animDirs[dstRow][dstCol] = animDir;
        }
    }
    /**
     * Counts the hex steps between two cells. Each row step can also move half a column, so over
     * dr rows part of the column gap comes free: from a shifted start row, (dr + 1)/2 columns to
     * the left or dr/2 to the right, and from an unshifted one the reverse. Any remaining gap
     * costs one step per column. Example: shifted start row 3 column 5 to row 7 column 1: dr 4,
     * gap 4, free (4 + 1)/2 = 2, cost 4 - 2 + 4 = 6.
     */
    private int distanceCost(int startR, int startC, int endR, int endC) {
        if (startR == endR) {
            return Math.abs(startC - endC);
        }
        if (grid[startR][0] == -1) {
            if (startC > endC && (startC - endC) <= (Math.abs(startR - endR)+1)/2) {
                return Math.abs(startR - endR);
            }
            if (startC <= endC && (endC - startC) <= Math.abs(startR - endR)/2) {
                return Math.abs(startR - endR);
            }
            if (startC > endC) {
                return startC - endC - (Math.abs(startR - endR)+1)/2 + Math.abs(startR - endR);
            }
            return endC - startC - (Math.abs(startR - endR))/2 + Math.abs(startR - endR);
        }
        if (startC >= endC && (startC - endC) <= (Math.abs(startR - endR))/2) {
            return Math.abs(startR - endR);
        }
        if (startC < endC && (endC - startC) <= (Math.abs(startR - endR)+1)/2) {
            return Math.abs(startR - endR);
        }
        if (startC >= endC) {
            return startC - endC - (Math.abs(startR - endR))/2 + Math.abs(startR - endR);
        }
        return endC - startC - (Math.abs(startR - endR)+1)/2 + Math.abs(startR - endR);
        
    }
    /**
     * Launches the loaded bubble at the aim angle if no shot is in flight, the level is not over
     * and the start delay has passed; calls before startLevel do nothing, as startDelayEnd is
     * still 0. At 90 degrees dx is 0 and dy is speed*1000, straight up, since update subtracts dy;
     * smaller angles go left and larger ones right. Example: speed 18 at 60 degrees gives dy =
     * (int)(0.866*18000) = 15588 and dx = -9000.
     */
    final void shoot() {
        if (dy == 0 && !gameOver) {
            if (startDelayEnd > 0 && startDelayEnd < System.currentTimeMillis()) {
                dy = (int)(Math.sin(angle*Math.PI/180.0)*speed*1000.0);
                dx = (int)-(Math.cos(angle*Math.PI/180.0)*speed*1000.0);
            }
        }
    }
    /**
     * Tests whether the ball at pixel (ballX, ballY) touches the bubble at (row, col) and, if it
     * has the ball's colour, starts its pop and scrubs the picture under it. The distance compares
     * the ball's top-left corner with the cell's drawn one, adding half a cell to ballX in shifted
     * rows because paint draws them half a cell left; the cellHeight/2 terms in y cancel. A hit
     * needs a distance of at most cellWidth, and only a matching colour returns true; other
     * bubbles do not stop the ball.
     */
    private boolean hitsBubble(int row, int col, int ballX, int ballY) {
        if (row < 0 || col < 0 || row >= rowCount || col >= colCount) {
            return false;
        }
        if (grid[row][col] == 0 || grid[row][col] == -1) {
            return false;
        }
        int dist;
        if (grid[row][0] == -1) {
            dist = (int)Math.sqrt((ballX + cellWidth/2 - (col * cellWidth + boardLeft)) * (ballX + cellWidth/2 - (col * cellWidth + boardLeft))
                    + (ballY + cellHeight/2 - (boardTop + rowHeight * row + cellHeight/2)) * (ballY + cellHeight/2 - (boardTop + rowHeight * row + cellHeight/2)));
        } else {
            dist = (int)Math.sqrt((ballX - (col * cellWidth + boardLeft)) * (ballX - (col * cellWidth + boardLeft))
                    + (ballY + cellHeight/2 - (boardTop + rowHeight * row + cellHeight/2)) * (ballY + cellHeight/2 - (boardTop + rowHeight * row + cellHeight/2)));
        }
        if (dist > cellWidth) {
            return false;
        }
        if (row >= 0 && col >= 0 && row < rowCount && col < colCount) {
            if (grid[row][col] == 0 || grid[row][col] == -1) {
                return false;
            }
            if (grid[row][col] == currentColor) {
                if (row >= 0 && col >= 0 && row < rowCount && col < colCount) {
                    if (grid[row][col] != 0 && grid[row][col] != -1) {
                        // Start the pop animation for this color.
                        grid[row][col] = 12 + (grid[row][col] - 1) * 5;
                        // The pop frame for colour c is 12 + 5(c - 1), e.g. 27 for colour 4. Only
                        // picture rows map to bubbleStates, at index row - topRow.
                        if (row >= topRow && row < topRow + bubbleStates.length) {
                            if (col >= 0 && col <= stateCols - 1) {
                                // A bubble covers two half-cell parts: column c of an unshifted
                                // row covers parts 2c and 2c + 1, of a shifted row 2c - 1 and 2c.
                                // The outer halves of a shifted row, parts 0 and stateCols - 1,
                                // have no bubble of their own, so the first and last real bubbles
                                // of that row scrub them too.
                                if (grid[row][0] == -1) {
                                    if (col == 1) {
                                        applyScrub(row - topRow, 0);
                                    } else if (col == colCount - 1) {
                                        applyScrub(row - topRow, stateCols - 1);
                                    }
                                    applyScrub(row - topRow, col * 2 - 1);
                                    applyScrub(row - topRow, col * 2);
                                } else {
                                    applyScrub(row - topRow, col * 2);
                                    applyScrub(row - topRow, col * 2 + 1);
                                }
                            }
                        }
                    }
                }
                return true;
            }
        } 
        return false;
    }
    /**
     * Resets the per-level state and fills the grid; level and scrubType must be set first, as
     * they pick the colour count, the picture and the scrub image. Odd rows are shifted, with
     * column 0 holding -1 padding; the picture rows get random bubbles and every other cell starts
     * empty.
     */
    final void startLevel() {
        gameOver = false;
        bubbleStates = new byte[pictureRows][stateCols];
        for(int row = 0; row < bubbleStates.length; ++row) {
            for(int col = 0; col < bubbleStates[row].length; ++col) {
                bubbleStates[row][col] = 0;
            }
        }
        pictureCleared = false;
        gameOver = false;
        won = false;
        elapsedSeconds = 0;
        newBestTime = false;
        grid = new int[rowCount][colCount];
        animDirs = new byte[rowCount][colCount];
        // Colours for levels 1..9 come out as 3, 4, 5, 4, 5, 6, 5, 6, 7, never more than the seven
        // colour frames of the bubble strip.
        colorCount = (level - 1) % 3 + 3;
        if (level > 6) {
            colorCount += 2;
        } else if (level > 3) {
            ++colorCount;
        }
        for(int row=0;row<rowCount;++row){
            for(int col=0;col<colCount;++col){
                animDirs[row][col] = -1;
                if (col == 0 && row % 2 == 1) {
                    grid[row][col] = -1;
                } else if (row < topRow + pictureImage.getHeight()/3/rowHeight && row >= topRow) {
                    grid[row][col] = Utils.randomInt(1, colorCount);
                } else {
                    grid[row][col] = 0;
                }
            }
        }

        pushInterval = 4000;

        hasPendingDrop = false;
        lastTickTime = System.currentTimeMillis();
        // The first push comes when the 4000 ms start delay ends; later pushes follow every
        // pushInterval/4.
        nextPushTime = System.currentTimeMillis() + pushInterval;

        shooterX = startX * 1000;
        shooterY = startY * 1000;
        currentColor = Utils.randomInt(1, colorCount);
        nextColor = Utils.randomInt(1, colorCount);
        pictureImage = null;
        pictureImage = Utils.loadImage("/p"+level+".png");

        scrubImage = Utils.loadImage("/scrub"+(scrubType)+".png");

        // shoot is blocked until startDelayEnd, and paint uses the last 2000 ms before it for the
        // scrub banner and the board slide-in. Hints may blink from 10 s after play starts.
        startDelayEnd = System.currentTimeMillis() + 4000;
        hintBlinkTime = startDelayEnd + 10000;

        lastTickTime += 4000;
    }
    /**
     * Draws the screen for state: 3 is play, 1 the stage choice, 2 the mode choice. In play it
     * also advances pop frames, ends slide animations and sets pictureCleared, so paint in state 3
     * is part of the game logic.
     */
    final void paint(Graphics g){
        if (state == 3) {
            g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
            // The picture is cut into parts half a cell wide and rowHeight high, one per
            // bubbleStates entry; an odd cellWidth rounds the part width up, so cellWidth 21 gives
            // parts 11 px wide.
            int realX = boardLeft;
            int realY = boardTop + (topRow - 1)*rowHeight + cellHeight;
            int realCellWidth = cellWidth/2;
            int realCellHeight = rowHeight;
            if (cellWidth%2 == 1) {
                realCellWidth += 1;
            }
            g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
            int imgRowHeight = pictureImage.getHeight()/3;
            boolean allDisappeared = true;
            visibleCount = 0;
            for(int row = 0; row < bubbleStates.length; ++row) {
                for(int col = 0; col < bubbleStates[row].length; ++col) {
                    
                    // Scrub type 1 shows a part in state s from layer s of the picture, the image
                    // being shifted up by s layer heights; from state 3 on nothing is drawn there.
                    if (scrubType == 1) {
                        if (bubbleStates[row][col] < 3) {
                            ++visibleCount;
                            allDisappeared = false;

                            g.setClip(realX + (col/2)*cellWidth + col%2*realCellWidth, realY + row*realCellHeight, realCellWidth, realCellHeight);
                            g.drawImage(pictureImage, realX, realY - bubbleStates[row][col]*imgRowHeight, 0);
                        }
                    } else if (scrubType == 2) {
                        if (bubbleStates[row][col] < 3) {
                            ++visibleCount;
                            allDisappeared = false;
                            if (bubbleStates[row][col] == 0) {
                                g.setClip(realX + (col/2)*cellWidth + col%2*realCellWidth, realY + row*realCellHeight, realCellWidth, realCellHeight);
                                g.drawImage(earth2Image, realX, realY, 0);
                            } else if (bubbleStates[row][col] <= 2) {
                                g.setClip(realX + (col/2)*cellWidth + col%2*realCellWidth, realY + row*realCellHeight, realCellWidth, realCellHeight);
                                g.drawImage(pictureImage, realX, realY, 0);
                                g.drawImage(earth1Image, realX, realY, 0);
                            }
                        } else {
                            g.setClip(realX + col*realCellWidth, realY + row*realCellHeight, realCellWidth, realCellHeight);
                            g.drawImage(pictureImage, realX, realY, 0);
                        }
                    }
                }
            }
            if (allDisappeared) {
                pictureCleared = true;
            }
            // The cloud strip is drawn full size along the bottom of the screen, over the lower
            // picture area.
            int bottomWidth = GameMID.canvas.menuView.cloudImage.getWidth();
            int bottomHeight = GameMID.canvas.menuView.cloudImage.getHeight();
            g.setClip(0, Config.screenHeight - bottomHeight, bottomWidth, bottomHeight);
            g.drawImage(GameMID.canvas.menuView.cloudImage, 0, Config.screenHeight - bottomHeight, 0);
            

            // Nothing is drawn on the board until 2000 ms before startDelayEnd; for the next 1000
            // ms the scrub banner is centred on the picture rows, and from 1000 ms before the end
            // the bubbles are drawn. A startDelayEnd of 0 or less skips the delay.
            if (startDelayEnd <= 0 || startDelayEnd - 2000 <= System.currentTimeMillis()) {
                if (startDelayEnd <= 0 || startDelayEnd - 1000 <= System.currentTimeMillis()) {
                    // drawingBubbles lets drawCell hide at most one hint bubble per paint.
                    drawingBubbles = true;
                    int y = boardTop;
                    int x = boardLeft;
                    // The board slides in from the top during the last second of the start delay.
                    if (startDelayEnd - System.currentTimeMillis() < 1000 && startDelayEnd > System.currentTimeMillis()) {
                        // Example: 500 ms left with bottomY 248 puts the board 124 px above
                        // boardTop.
                        y -= ((int)((startDelayEnd - System.currentTimeMillis()))*bottomY)/1000;
                    }
                    for(int row=0;row<rowCount;++row){
                        // Shifted rows are drawn half a cell left, and x returns to boardLeft
                        // after each row.
                        if (grid[row][0] == -1) {
                            x -= cellWidth/2;
                        }
                        for(int col=0;col<colCount;++col){
                            if (grid[row][col] > 0) {

                                // After a loss every bubble is drawn with the eighth strip frame,
                                // index 7, and pop frames stop advancing.
                                if (gameOver) {
                                    g.setClip(x, y, cellWidth, cellHeight);
                                    g.drawImage(bubblesImage, x - 7*cellWidth, y, 0);
                                } else if (animDirs[row][col] < 0 || grid[row][col] > 7) {
                                    drawCell(g, x, y, grid[row][col], row, col);
                                    if (grid[row][col] >= 12 && grid[row][col] <= 47) {
                                        ++grid[row][col];
                                        if ((grid[row][col] - 7 - 4)%5 == 0) {
                                            grid[row][col] = 0;
                                        }
                                    }
                                    if (grid[row][col] >= 48) {
                                        grid[row][col] = 0;
                                    }
                                } else {
                                    // A sliding bubble is drawn offset towards the side it came
                                    // from by animTimer/animDuration of a step, so it starts one
                                    // cell away and reaches its cell at animTimer 0, when its
                                    // direction returns to -1. Example: cellWidth 20, animTimer 3
                                    // of 5, direction 1: drawn 12 px left of its cell.
                                    int newX = x;
                                    int newY = y;
                                    switch (animDirs[row][col]) {
                                        case 0:
                                            newX -= (cellWidth*animTimer/animDuration)/2;
                                            newY += (rowHeight*animTimer/animDuration);
                                            break;
                                        case 1:
                                            newX -= (cellWidth*animTimer/animDuration);
                                            break;
                                        case 2:
                                            newX -= (cellWidth*animTimer/animDuration)/2;
                                            newY -= (rowHeight*animTimer/animDuration);
                                            break;
                                        case 3:
                                            newX += (cellWidth*animTimer/animDuration)/2;
                                            newY -= (rowHeight*animTimer/animDuration);
                                            break;
                                        case 4:
                                            newX += (cellWidth*animTimer/animDuration);
                                            break;
                                        case 5:
                                            newX += (cellWidth*animTimer/animDuration)/2;
                                            newY += (rowHeight*animTimer/animDuration);
                                            break;
                                    }
                                    drawCell(g, newX, newY, grid[row][col], row, col);
                                    if (animTimer == 0) {
                                        animDirs[row][col] = -1;
                                    }
                                }
                            }
                            x += cellWidth;
                        }

                        x = boardLeft;
                        y += rowHeight;
                    }
                } else {
                    int scrubWidth = scrubImage.getWidth();
                    int scrubHeight = scrubImage.getHeight();
                    int scrubX = (Config.screenWidth - scrubWidth)/2;
                    int scrubY = boardTop + topRow*rowHeight + (bubbleStates.length*rowHeight - scrubHeight)/2;
                    g.setClip(scrubX, scrubY, scrubWidth, scrubHeight);
                    g.drawImage(scrubImage, scrubX, scrubY, 0);
                }
            }
            // Foam follows the ball once it has flown more than one cell, and during a wall pause
            // hitSide pins it to that wall. The foam sheet has one column per colour and one row
            // per hitSide value: 0 in flight, 1 right, 2 left, 3 top.
            if (flyTicks > cellWidth) {
                int tmpX = shooterX/1000;
                int tmpY = shooterY/1000;
                if (hitSide == 1) {
                    tmpX = boardLeft + boardWidth - cellWidth;
                } else if (hitSide == 2) {
                    tmpX = boardLeft;
                } else if (hitSide == 3) {
                    tmpY = boardTop;
                }
                g.setClip(tmpX , tmpY, cellWidth, cellHeight);
                g.drawImage(foamImage, tmpX - (currentColor - 1)*cellWidth, tmpY - hitSide*cellHeight, 0);
            }
            // The arrow strip holds 24 frames, 3 degrees apart: frame (90 - angle)/3 up to 90
            // degrees, so 60 gives frame 10, and above 90 frame (159 - angle)/3 from the mirrored
            // strip, so 120 gives frame 13.
            int realArrowX = startX + cellWidth/2;
            int realArrowY = startY + cellHeight/2 - (arrowHeight*5)/6;
            if (angle > 90) {
                realArrowX -= (arrowWidth/3 - Resources.iconGap);
                g.setClip(realArrowX, realArrowY, arrowWidth, arrowHeight);
                g.drawImage(arrowHFlipped, realArrowX - ((159-angle)/3)*arrowWidth, realArrowY, 0);
            } else {
                realArrowX -= (arrowWidth*2/3 + Resources.iconGap);
                g.setClip(realArrowX, realArrowY, arrowWidth, arrowHeight);
                g.drawImage(arrowHImage, realArrowX - ((90 - angle)/3)*arrowWidth, realArrowY, 0);
            }

            // Particles are drawn from flyingHead along prev, skipping finished ones; frameIndex
            // picks one of the three particle strips and colorIndex its frame.
            if (flyingHead != null) {
                Particle p = flyingHead;
                do {
                    if (p.finished) {
                        p = p.prev;
                    } else {
                        int realCellWidth2 = p.owner.bubbleImages[p.frameIndex].getWidth()/8;
                        int realCellHeight2 = p.owner.bubbleImages[p.frameIndex].getHeight();
                        int realX2 = p.x/1000 - realCellWidth2/2;
                        int realY2 = p.y/1000 - realCellHeight2/2;
                        g.setClip(realX2 , realY2, realCellWidth2, realCellHeight2);
                        g.drawImage(p.owner.bubbleImages[p.frameIndex], realX2 - p.colorIndex*realCellWidth2, realY2, 0);
                        p = p.prev;
                    }
                } while (p != null);
            }

            int bubbleStrWidth = bubbleStrImage.getWidth();
            int bubbleStrHeight = bubbleStrImage.getHeight()/3;
            int bubbleStrX = (Config.screenWidth - bubbleStrWidth)/2;
            int bubbleStrY = boardTop;
            g.setClip(bubbleStrX, bubbleStrY, bubbleStrWidth, bubbleStrHeight);
            g.drawImage(bubbleStrImage, bubbleStrX, bubbleStrY, 0);

            // Elapsed time as m:ss, digits taken from the number strip.
            int numImageWidth = MainCanvas.numberBarImage.getWidth()/11;
            int numImageHeight = MainCanvas.numberBarImage.getHeight()/2;
            int numImageX = (Config.screenWidth - numImageWidth*5)/2;
            int numImageY = bubbleStrY + numImageHeight;
            // numberBarImage has 11 glyphs, digits 0..9 and a separator at index 10, in two rows
            // picked by scrubType. Example: 754 s gives 1, 2, separator, 3, 4, and the minutes
            // wrap after 99.
            int numImageVal = (elapsedSeconds%6000/600);
            g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
            g.drawImage(MainCanvas.numberBarImage, numImageX - numImageVal*numImageWidth, numImageY - (scrubType-1)*numImageHeight, 0);
            numImageX += numImageWidth;
            numImageVal = (elapsedSeconds%600/60);
            g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
            g.drawImage(MainCanvas.numberBarImage, numImageX - numImageVal*numImageWidth, numImageY - (scrubType-1)*numImageHeight, 0);
            numImageX += numImageWidth;
            g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
            g.drawImage(MainCanvas.numberBarImage, numImageX - 10*numImageWidth, numImageY - (scrubType-1)*numImageHeight, 0);
            numImageX += numImageWidth;
            numImageVal = (elapsedSeconds%60/10);
            g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
            g.drawImage(MainCanvas.numberBarImage, numImageX - numImageVal*numImageWidth, numImageY - (scrubType-1)*numImageHeight, 0);
            numImageX += numImageWidth;
            numImageVal = (elapsedSeconds%10);
            g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
            g.drawImage(MainCanvas.numberBarImage, numImageX - numImageVal*numImageWidth, numImageY - (scrubType-1)*numImageHeight, 0);

            // The win panel stacks a heading (row 2 of the select strip), the time drawn with
            // numberBarImage2 and, for a new best, row 3 of the strip. The gaps split the spare
            // panel height into four with a new best (three lines) or into three without.
            if (won) {
                int wonImageWidth = selectBImage.getWidth();
                int wonImageHeight = selectBImage.getHeight();
                int wonImageX = (Config.screenWidth - wonImageWidth)/2;
                int wonImageY = (Config.screenHeight - bottomHeight - wonImageHeight)/2;
                g.setClip(wonImageX, wonImageY, wonImageWidth, wonImageHeight);
                g.drawImage(selectBImage, wonImageX, wonImageY, 0);
                int wonTextWidth = selectImage.getWidth();
                int wonTextHeight = selectImage.getHeight()/4;
                int wonTextX = (Config.screenWidth - wonTextWidth)/2;
                int wonTextY = wonImageY + ((newBestTime?(selectBImage.getHeight() - wonTextHeight*3)/4:(selectBImage.getHeight() - wonTextHeight*2)/3));
                g.setClip(wonTextX, wonTextY, wonTextWidth, wonTextHeight);
                g.drawImage(selectImage, wonTextX, wonTextY - wonTextHeight*2, 0);

                wonTextY += wonTextHeight + ((newBestTime?(selectBImage.getHeight() - wonTextHeight*3)/4:(selectBImage.getHeight() - wonTextHeight*2)/3));
                numImageWidth = MainCanvas.numberBarImage2.getWidth()/11;
                numImageHeight = MainCanvas.numberBarImage2.getHeight()/2;
                numImageX = (Config.screenWidth - numImageWidth*5)/2;
                numImageY = wonTextY;
                numImageVal = (elapsedSeconds%6000/600);
                g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
                g.drawImage(MainCanvas.numberBarImage2, numImageX - numImageVal*numImageWidth, numImageY - (scrubType-1)*numImageHeight, 0);
                numImageX += numImageWidth;
                numImageVal = (elapsedSeconds%600/60);
                g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
                g.drawImage(MainCanvas.numberBarImage2, numImageX - numImageVal*numImageWidth, numImageY - (scrubType-1)*numImageHeight, 0);
                numImageX += numImageWidth;
                g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
                g.drawImage(MainCanvas.numberBarImage2, numImageX - 10*numImageWidth, numImageY - (scrubType-1)*numImageHeight, 0);
                numImageX += numImageWidth;
                numImageVal = (elapsedSeconds%60/10);
                g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
                g.drawImage(MainCanvas.numberBarImage2, numImageX - numImageVal*numImageWidth, numImageY - (scrubType-1)*numImageHeight, 0);
                numImageX += numImageWidth;
                numImageVal = (elapsedSeconds%10);
                g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
                g.drawImage(MainCanvas.numberBarImage2, numImageX - numImageVal*numImageWidth, numImageY - (scrubType-1)*numImageHeight, 0);
                if (newBestTime) {
                    wonTextWidth = selectImage.getWidth();
                    wonTextHeight = selectImage.getHeight()/4;
                    wonTextX = (Config.screenWidth - wonTextWidth)/2;
                    wonTextY = wonTextY + (wonTextHeight + ((selectBImage.getHeight() - wonTextHeight*3)/4));
                    g.setClip(wonTextX, wonTextY, wonTextWidth, wonTextHeight);
                    g.drawImage(selectImage, wonTextX, wonTextY - wonTextHeight*3, 0);
                }
            } else if (gameOver) {
                int wonImageWidth = selectBImage.getWidth();
                int wonImageHeight = selectBImage.getHeight();
                int wonImageX = (Config.screenWidth - wonImageWidth)/2;
                int wonImageY = (Config.screenHeight - bottomHeight - wonImageHeight)/2;
                g.setClip(wonImageX, wonImageY, wonImageWidth, wonImageHeight);
                g.drawImage(selectBImage, wonImageX, wonImageY, 0);
                int wonTextWidth = selectImage.getWidth();
                int wonTextHeight = selectImage.getHeight()/4;
                int wonTextX = (Config.screenWidth - wonTextWidth)/2;
                int wonTextY = wonImageY + (wonImageHeight - wonTextHeight)/2;
                g.setClip(wonTextX, wonTextY, wonTextWidth, wonTextHeight);
                g.drawImage(selectImage, wonTextX, wonTextY, 0);
            }
        } else if (state == 1) {
            // The stage screen lays the nine stage bars side by side, one bar width apart, shifted
            // by dragX and paged so that page p centres stage p; only bars that overlap the screen
            // are drawn, and stage L uses row 9 - L of the nine-row stage strip.
            int titleTextHeight = selectImage.getHeight()/4;
            int scoreBarHeight = stageSmallImage.getHeight()/9;
            int noPartsHeight = GameMID.canvas.menuView.main3.getHeight();
            // imageGap splits the height left after the title, a stage bar and the bottom image
            // into three equal gaps.
            int imageGap = (Config.screenHeight - titleTextHeight - scoreBarHeight - noPartsHeight)/3;

            int selectTextWidth = selectImage.getWidth();
            int selectTextHeight = selectImage.getHeight()/4;
            int selectTextX = (Config.screenWidth - selectTextWidth)/2;
            int selectTextY = imageGap;
            g.setClip(selectTextX, selectTextY, selectTextWidth, selectTextHeight);
            g.drawImage(selectImage, selectTextX, selectTextY - selectTextHeight, 0);

            int stageBarWidth = stageSmallImage.getWidth();
            int stageBarHeight = stageSmallImage.getHeight()/9;
            int stageBarX = (((Config.screenWidth - stageBarWidth)/2) + dragX) - (menuPage - 1)*stageBarWidth;
            int stageBarY = selectTextY + selectTextHeight + imageGap;
            for(int level = 1;level<=9; ++level) {
                if (stageBarX + stageBarWidth > 0 && stageBarX < Config.screenWidth) {
                    g.setClip(stageBarX, stageBarY, stageBarWidth, stageBarHeight);
                    g.drawImage(stageSmallImage, stageBarX, stageBarY - (9 - level)*stageBarHeight, 0);
                }
                stageBarX += stageBarWidth;

            }

            int numImageHeight = MainCanvas.numberBarImage.getHeight()/2;
            int scoreY = stageBarY + stageBarHeight + (imageGap - numImageHeight)/2;
            int numImageWidth = MainCanvas.numberBarImage.getWidth()/11;
            // Under each stage the best times for both scrub types are drawn 12 glyphs wide: five
            // glyphs, a two-glyph gap, five glyphs. A time of 0 or less counts as unset and is not
            // shown.
            int vertStart = (Config.screenWidth - numImageWidth*12)/2 + dragX - (menuPage - 1)*stageWidth;
            // Best times for both scrub types under each stage.
            for(int level=1;level<=9;++level){
                for(int tmpIndex = 0; tmpIndex <= 1; ++tmpIndex) {
                    if (vertStart + 5*numImageWidth + tmpIndex*7*numImageWidth > 0 && vertStart < Config.screenWidth) {
                        if (TitleCanvas.bestTimes[tmpIndex][level-1] > 0) {
                            int numImageX = vertStart + tmpIndex*numImageWidth*7;
                            int numImageY = scoreY;
                            int numImageVal = (TitleCanvas.bestTimes[tmpIndex][level-1]%6000/600);
                            g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
                            g.drawImage(MainCanvas.numberBarImage, numImageX - numImageVal*numImageWidth, numImageY - tmpIndex*numImageHeight, 0);
                            numImageX += numImageWidth;
                            numImageVal = (TitleCanvas.bestTimes[tmpIndex][level-1]%600/60);
                            g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
                            g.drawImage(MainCanvas.numberBarImage, numImageX - numImageVal*numImageWidth, numImageY - tmpIndex*numImageHeight, 0);
                            numImageX += numImageWidth;
                            g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
                            g.drawImage(MainCanvas.numberBarImage, numImageX - 10*numImageWidth, numImageY - tmpIndex*numImageHeight, 0);
                            numImageX += numImageWidth;
                            numImageVal = (TitleCanvas.bestTimes[tmpIndex][level-1]%60/10);
                            g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
                            g.drawImage(MainCanvas.numberBarImage, numImageX - numImageVal*numImageWidth, numImageY - tmpIndex*numImageHeight, 0);
                            numImageX += numImageWidth;
                            numImageVal = (TitleCanvas.bestTimes[tmpIndex][level-1]%10);
                            g.setClip(numImageX, numImageY, numImageWidth, numImageHeight);
                            g.drawImage(MainCanvas.numberBarImage, numImageX - numImageVal*numImageWidth, numImageY - tmpIndex*numImageHeight, 0);
                            // numImageX has advanced 4 glyphs past vertStart + tmpIndex*7 glyphs,
                            // so this restores vertStart to its value before the time was drawn;
                            // the next stage then starts stageWidth further right.
                            vertStart = numImageX - 4*numImageWidth - tmpIndex*7*numImageWidth;
                        }
                    }
                }
                vertStart += stageWidth;
            }
        } else if (state == 2) {
            // The mode image is a 2 by 2 grid: the upper slot shows row 0 at column scrubType - 1
            // and the slot two text heights lower shows row 1 at the other column, so the columns
            // swap with scrubType.
            int titleTextWidth = modeImage.getWidth()/2;
            int titleTextHeight = modeImage.getHeight()/2;

            int selectTextX = (Config.screenWidth - titleTextWidth)/2;
            int selectTextY = (Config.screenHeight - titleTextHeight*3)/2;
            g.setClip(selectTextX, selectTextY, titleTextWidth, titleTextHeight);
            g.drawImage(modeImage, selectTextX - (scrubType - 1)*titleTextWidth, selectTextY, 0);
            selectTextY += titleTextHeight*2;
            g.setClip(selectTextX, selectTextY, titleTextWidth, titleTextHeight);
            g.drawImage(modeImage, selectTextX - (2 - scrubType)*titleTextWidth, selectTextY - titleTextHeight, 0);
        }
    }
    /**
     * Draws one cell: values 1..7 as bubble strip frame cell - 1, and values 12..47 as a frame of
     * a water sheet with 4 columns and 7 rows, the row being the colour and the column the pop
     * step; 27 is row 3, column 0. Values 8..11 and above 47 draw nothing.
     */
    private void drawCell(Graphics g, int x, int y, int cell, int row, int col) {
        if (cell <= 7){
            g.setClip(x, y, cellWidth, cellHeight);
            boolean back = true;
            // Blink bubbles that still cover unscrubbed picture parts once the hint delay has passed.
            if (drawingBubbles && System.currentTimeMillis() > hintBlinkTime && System.currentTimeMillis()/400%2 == 1 && row >= topRow && row < topRow + pictureImage.getHeight()/3/rowHeight) {
                // A hint bubble is hidden while now/400 is odd, 400 ms in every 800; its two part
                // indices match the ones hitsBubble scrubs.
                if (grid[row][0] == -1) {
                    if (bubbleStates[row - topRow][col*2 - 1] < 3 || bubbleStates[row - topRow][col*2] < 3) {
                        back = false;
                    }
                } else {
                    if (bubbleStates[row - topRow][col*2 + 1] < 3 || bubbleStates[row - topRow][col*2] < 3) {
                        back = false;
                    }
                }
            }
            if (back) {
                g.drawImage(bubblesImage, x - cellWidth*(cell - 1), y, 0);
            }
            // Clearing drawingBubbles after the first hidden bubble stops the test above for the
            // rest of this paint, so only the first qualifying bubble in row order blinks.
            if (back == false) {
                drawingBubbles = false;
            }
        } else if (cell >= 12 && cell <= 47) {
            int effectWidth = waterImage.getWidth()/4;
            int effectHeight = waterImage.getHeight()/7;
            int effectX = x - (effectWidth - cellWidth)/2;
            int effectY = y - (effectHeight - cellHeight)/2;
            g.setClip(effectX, effectY, effectWidth, effectHeight);
            g.drawImage(waterImage, effectX - ((cell - 7 - 5)%5)*effectWidth, effectY - ((cell - 7 - 5)/5)*effectHeight, 0);
        }
    }
    /**
     * Raises a picture part's scrub state by one pop's worth: 3 on levels 1..3, 2 on levels 4..6
     * and 1 from level 7 on, so a part clears (state 3 or more) after one, two or three pops. A
     * cleared part is left as it is, and each effective scrub moves the hint blink 10 s into the
     * future.
     */
    private void applyScrub(int row, int gameColumn) {
        if (bubbleStates[row][gameColumn] >= 3) {
            return;
        }
        if (level <= 3) {
            bubbleStates[row][gameColumn] += 3;
        } else if (level <= 6) {
            bubbleStates[row][gameColumn] += 2;
        } else {
            ++bubbleStates[row][gameColumn];
        }
        hintBlinkTime = System.currentTimeMillis() + 10000;
    }
    /**
     * Loads the images the class draws; the constructor reads the sizes of bubblesImage,
     * pictureImage, arrowHImage and stageSmallImage, and startLevel replaces pictureImage with the
     * level's own picture.
     */
    final void loadImages() {
        bubblesImage = Utils.loadImage("/bubbles.png");
        bubbleImages[0] = Utils.loadImage("/pubble1.png");
        bubbleImages[1] = Utils.loadImage("/pubble2.png");
        bubbleImages[2] = Utils.loadImage("/pubble3.png");
        bubbleStrImage = Utils.loadImage("/bubbleStr.png");
        arrowHImage = Utils.loadImage("/arrowH.png");
        // The mirrored arrow strip serves angles above 90.
        arrowHFlipped = Image.createImage(arrowHImage, 0, 0, arrowHImage.getWidth(), arrowHImage.getHeight(), Sprite.TRANS_MIRROR);
        pictureImage = Utils.loadImage("/p1.png");
        selectImage = Utils.loadImage("/select.png");
        selectBImage = Utils.loadImage("/selectB.png");
        waterImage = Utils.loadImage("/water2.png");
        foamImage = Utils.loadImage("/foam.png");
        foam2Image = Utils.loadImage("/foam2.png");
        stageSmallImage = Utils.loadImage("/stagesmall.png");
        earth1Image = Utils.loadImage("/earth1.png");
        earth2Image = Utils.loadImage("/earth2.png");
        modeImage = Utils.loadImage("/modestr.png");
    }
    
    /**
     * Board geometry in pixels; the constructor replaces these starting values.
     */
    int boardLeft = 0;
    int boardTop = 0;
    int boardWidth = 162;
    int bottomY = 248;
    Image bubblesImage;
    Image bubbleStrImage;
    private Image pictureImage;
    private Image scrubImage;
    Image selectImage;
    Image selectBImage;
    Image arrowHImage;
    Image arrowHFlipped;
    Image waterImage;
    Image foamImage;
    Image foam2Image;
    Image stageSmallImage;
    private Image earth1Image;
    private Image earth2Image;
    Image modeImage;
    /**
     * Size of one bubble frame; the bubble strip holds eight frames side by side.
     */
    int cellWidth;
    int cellHeight;
    /**
     * Vertical pitch between hex rows, about 0.866 of cellHeight.
     */
    private int rowHeight;
    private int rowCount = 0;
    private int colCount = 0;

    /**
     * First grid row covered by the picture; bubbleStates row r belongs to grid row topRow + r.
     */
    private int topRow = 3;

    private byte pictureRows = 0;
    private byte stateCols = 0;
    /**
     * Scrub state per picture part, rows by stateCols half-cell columns: 0..2 pick the picture
     * layer shown, 3 or more means cleared.
     */
    private byte[][] bubbleStates;
    /**
     * Slide direction per cell for the current push, -1 when still; insertBubble sets the codes.
     */
    private byte[][] animDirs;
    private byte animTimer = 0;
    private byte animDuration = 5;

    // Cell values: -1 offset padding, 0 empty, 1..7 bubble color, 12..47 pop animation frames.
    private int grid[][] ;
    private int colorCount = 3;

    /**
     * Ball position in thousandths of a pixel; dividing by 1000 gives the pixel used by the wall
     * checks and drawing.
     */
    private int shooterX;

    private int shooterY;

    /**
     * Colour 1..colorCount of the bubble being shot.
     */
    private int currentColor;
    /**
     * Colour queued for the next shot, set once the ball crosses the aim line; -1 when none is
     * queued.
     */
    private int pendingColor = -1;
    /**
     * Wall hit on the last moving step: 0 none, 1 right, 2 left, 3 top; also the row of the foam
     * sheet.
     */
    private int hitSide = 0;
    /**
     * Ball movement pauses until this time after a wall hit; -1 before the first.
     */
    private long bounceUntil = -1;
    final int startX;
    final int startY;
    /**
     * Screen shown by paint: 1 stage choice, 2 mode choice, 3 play.
     */
    byte state;
    /**
     * menuPage counts from 1; dragX shifts the stage row horizontally.
     */
    int menuPage = 1;
    int dragX = 0;
    final int stageWidth;
    /**
     * Scrub type 1 or 2: selects the bestTimes row, the scrub image, the picture drawing mode and
     * the digit row.
     */
    byte scrubType = 1;
    /**
     * Velocity in thousandths of a pixel per tick; dy above 0 moves up, and dy of 0 marks no shot
     * in flight.
     */
    private int dx = 0;
    private int dy = 0;
    private int arrowWidth;
    private int arrowHeight;
    /**
     * Aim angle in degrees; 90 is straight up.
     */
    int angle = 90;
    private int nextColor;
    private int guideLength;
    /**
     * Y of the aim line: crossing it upwards queues the next colour, and falling back below it
     * ends the shot.
     */
    int aimLimitY;
    /**
     * Stage number, 1..9 once a level starts; stage tables are indexed with level - 1.
     */
    int level = 0;
    /**
     * Play time shown as mm:ss and stored as a best time.
     */
    private int elapsedSeconds = 0;
    /**
     * Ball speed in pixels per tick, scaled from 18 on a 240 px wide screen; 360 px gives 27.
     */
    private int speed = 18*Config.screenWidth/240;
    /**
     * After this time one bubble over an unscrubbed part blinks as a hint.
     */
    private long hintBlinkTime = -1;
    private long nextPushTime = 0;

    /**
     * Push timing base in ms: the first push waits the full interval, later ones a quarter of it.
     */
    private int pushInterval = 4000;
    /**
     * Start time of the game-clock second now being counted.
     */
    long lastTickTime = -1;
    /**
     * Wall bounces this shot; the fourth ends it.
     */
    private byte bounceCount = 0;
    private byte frameCounter = 0;
    /**
     * Pixels flown this shot.
     */
    private int flyTicks = 0;

    boolean gameOver = false;
    private boolean newBestTime = false;
    boolean won = false;
    private boolean hasPendingDrop = false;
    private boolean pictureCleared = false;
    private byte visibleCount = 0;
    /**
     * End of the level's start delay; 0 before any level starts.
     */
    long startDelayEnd = 0;
    private boolean drawingBubbles;
    /**
     * Particle list: the walk starts at flyingHead and follows prev towards flyingTail.
     */
    Particle flyingHead;
    Particle flyingTail;

    /**
     * Three particle strips, each eight colour frames wide.
     */
    Image[] bubbleImages = new Image[3];
}

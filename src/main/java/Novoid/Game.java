/*
 * A brick-breaking game run as a MIDlet. A thread started in startApp runs 60 ms frames: it counts
 * down the splash, then on each frame handles one key event, advances play while gameRepaints is
 * -1, and paints through the canvas, waiting for the paint to finish. Keys go to menuKey or
 * playKey depending on menuRepaints, and menu actions start, resume or advance levels, switch
 * music or exit. Play state sits in fields the canvas reads: the bricks grid and fixed-size slot
 * arrays in which null marks a free slot. Menus are added row by row to two Vectors, then
 * finishMenu or finishText publishes them as arrays.
 */
package Novoid;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it starts the canvas, runs the frame loop, holds the menu model the canvas draws
 * and the rules of play.
 */
public class Game extends MIDlet implements Runnable
{
  /**
   * Target length of one frame in milliseconds.
   */
  final int frameTime = 60;
  GameCanvas canvas;
  boolean running;
  // Frames the splash stays on, about two seconds
  int splashFrames = 33;

  // Board size in pixels, set by canvas.initGameImages
  int boardWidth, boardHeight;
  // -1 repaints every frame, N > 0 that many more frames, 0 not at all
  int gameRepaints, menuRepaints;
  /**
   * musicOn is 1 or 0 and is flipped by 1 - musicOn.
   */
  int menuScreen, musicOn = 1, vibration = 1;

  // The published menu: menuItems[i] = {col, action, labelIndex}, action -1 for text rows
  String[][] menuLabels;
  int[][] menuItems;
  boolean menuVisible;
  /**
   * selectionState is 3 on a screen with a movable selection (finishMenu) and 0 on a text-only
   * screen (finishText).
   */
  int selectedItem, selectionState;
  /**
   * Buffers that rows are added to until finishText copies them into menuLabels and menuItems.
   */
  Vector rowLabels = new Vector(), rowItems = new Vector();

  // Brick kinds, a row of 10 a line; level L uses layout L % 5
  final String[] layouts = {
    "0000000000" +
    "0000000000" +
    "3333333333" +
    "2222222222" +
    "2222222222" +
    "1111111111" +
    "1111111111",

    "0000000000" +
    "0000330000" +
    "0003223000" +
    "0032112300" +
    "0321111230" +
    "3211111123",

    "0000000000" +
    "1010101010" +
    "0202020202" +
    "3030303030" +
    "0202020202" +
    "1010101010",

    "0000000000" +
    "3300330033" +
    "2200220022" +
    "1100110011" +
    "1100110011" +
    "2200220022",

    "0000000000" +
    "3333333333" +
    "3111111113" +
    "3120000213" +
    "3111111113" +
    "3333333333",
  };
  /**
   * Speeds in pixels per frame.
   */
  final int paddleSpeed = 4, ballSpeed = 4, itemSpeed = 2, laserSpeed = 6;
  Random random = new Random();
  /**
   * highestLevel only grows, so it keeps the furthest level reached across restarts.
   */
  int level, lives, highestLevel;
  boolean nextLevelAvailable;
  /**
   * One cell per brick at row * canvas.boardCols + column; the value is the number of hits left,
   * and 0 is empty.
   */
  byte[] bricks = new byte[240];
  /**
   * Slot layouts: a ball is {x, y, dx, dy} with dy 0 meaning it rests on the paddle; an explosion
   * is {x, y, age}; an item is {x, y, animFrame, type}; a laser is {x, y, leftBeamLive,
   * rightBeamLive}.
   */
  int[][] balls = new int[3][], explosions = new int[8][], fallingItems = new int[4][], lasers = new int[3][];
  /**
   * paddleFrame is 1 only for the laser paddle, and playKey checks it before firing.
   */
  int paddleX, paddleWidth, paddleFrame;
  boolean paddleExtended;

 public void startApp()
 {
  if (canvas == null)
   {
    canvas = new GameCanvas(this);
    Display.getDisplay(this).setCurrent(canvas);
    running = true;
    new Thread(this).start();
   }
 }

 public void pauseApp()
 {
 }

 public void destroyApp(boolean unconditional)
 {
  running = false;
 }

 public void run()
 {
  while (running)
   {
    long start = System.currentTimeMillis();
    if (splashFrames == 0)
     {
      handleInput();
     }
    else if (--splashFrames == 0)
     {
      canvas.initGameImages();
      canvas.loadSounds();
      showMenu(0);
      canvas.playSound(0, 1);
     }
    if (gameRepaints == -1)
     {
      update();
     }
    // serviceRepaints returns only after the paint is done, so each frame's update and paint never
    // overlap.
    canvas.paintPending = true;
    canvas.repaint();
    canvas.serviceRepaints();
    // Sleeps out the rest of the frame: a 20 ms frame sleeps 40 ms. An overlong frame still sleeps
    // 1 ms so other threads get time.
    long wait = frameTime - (System.currentTimeMillis() - start);
    try
     {
      Thread.sleep(wait > 0 ? wait : 1);
     }
    catch (InterruptedException e)
     {
     }
   }
 }

 /**
  * A key that went down is mapped and acted on once; the directions it set stay until it is
  * released, so a held key keeps moving the paddle.
  */
 void handleInput()
 {
  if (canvas.keyState == 1)
   {
    // Clears the values from the last key so mapKeyToDirection starts from nothing.
    canvas.dirX = 0;
    canvas.dirY = 0;
    canvas.lastDigit = 0;
    canvas.mapKeyToDirection();
    if (menuRepaints != 0)
     {
      menuKey();
     }
    else
     {
      playKey();
     }
    // Marks the press as consumed; the tests wait for this 0 before sending the next event.
    canvas.keyState = 0;
   }
  else if (canvas.keyState == 2)
   {
    canvas.dirX = 0;
    canvas.dirY = 0;
    canvas.keyState = 0;
   }
 }

 void menuKey()
 {
  // Text screens ignore directions; only lastDigit 5 or -6 leaves them for the main menu.
  if (selectionState != 3)
   {
    if (canvas.lastDigit == 5 || canvas.lastDigit == -6)
     {
      showMenu(0);
     }
   }
  else if (canvas.dirY != 0)
   {
    do
     {
      // Adding the length keeps the sum non-negative when moving up: from row 0 of 5, (0 - 1 + 5)
      // % 5 = 4. The loop skips text rows (action -1) and needs at least one selectable row to
      // end.
      selectedItem = (selectedItem + canvas.dirY + menuItems.length) % menuItems.length;
     }
    while (menuItems[selectedItem][1] < 0);
   }
  else if (canvas.lastDigit == 5)
   {
    doAction(menuItems[selectedItem][1]);
   }
 }

 void playKey()
 {
  if (canvas.lastDigit == -6)
   {
    // Screen 5 is the pause menu.
    showMenu(5);
   }
  else if (canvas.lastDigit == 5)
   {
    for (int i = 0; i < 3; i++)
     {
      // Only balls resting on the paddle are launched, up and to the right at dx = 2, dy = -4.
      if (balls[i] != null && balls[i][3] == 0)
       {
        balls[i][2] = ballSpeed / 2;
        balls[i][3] = -ballSpeed;
       }
     }
    if (paddleFrame == 1)
     {
      // Both beams of the new shot start live.
      addTo(lasers, new int[] { paddleX, canvas.boardBottom - 3, 1, 1 });
     }
   }
 }

 void doAction(int action)
 {
  switch (action)
   {
    // PLAY and RESTART both start a fresh game at level 0.
    case 0:
    case 8:
     lives = 3;
     startLevel(0);
    break;
    case 1:
     // Resume repaints the board and hands the frame loop back to play.
     canvas.drawBackground();
     gameRepaints = -1;
     menuRepaints = 0;
    break;
    case 100:
     startLevel(level + 1);
    break;
    case 6:
     showMenu(15);
    break;
    case 7:
     showMenu(20);
    break;
    case 9:
     canvas.stopSound();
     destroyApp(true);
     notifyDestroyed();
    break;
    case 10:
     musicOn = 1 - musicOn;
     // Field 2 is the label index, so the same row now shows the other music label.
     menuItems[selectedItem][2] = musicOn;
     if (musicOn != 0)
      {
       canvas.playSound(0, 1);
      }
     else
      {
       canvas.stopSound();
      }
   }
 }

 void startLevel(int l)
 {
  level = l;
  if (level > highestLevel)
   {
    highestLevel = level;
   }
  // This is true only when the player is replaying below the furthest level reached, such as after
  // RESTART.
  nextLevelAvailable = level < highestLevel;
  String layout = layouts[level % 5];
  for (int i = 0; i < bricks.length; i++)
   {
    // Digits become hit counts, and cells past the layout's end are emptied. For example, layout 0
    // gives 10 * 3 + 20 * 2 + 20 * 1 = 90 hits.
    bricks[i] = (byte) (i < layout.length() ? layout.charAt(i) - '0' : 0);
   }
  // Fresh arrays drop every explosion, item and shot from the last level.
  explosions = new int[8][];
  fallingItems = new int[4][];
  lasers = new int[3][];
  newBall();
  canvas.drawBackground();
  gameRepaints = -1;
  menuRepaints = 0;
  canvas.playSound(1, 1);
 }

 /** A normal paddle in the middle with one ball resting on it. */
 void newBall()
 {
  setPaddle(1);
  paddleX = (boardWidth - paddleWidth) / 2;
  // A new array drops any extra balls. The all-zero ball has dy 0, so update places it on the
  // paddle.
  balls = new int[3][];
  balls[0] = new int[4];
 }

 /** Mode 0 short, 1 normal, 2 long, 3 laser paddle. */
 void setPaddle(int mode)
 {
  // The mode indexes the canvas's width table, so it must be 0 to 3.
  paddleWidth = canvas.paddleWidths[mode];
  paddleExtended = mode == 2;
  paddleFrame = mode == 3 ? 1 : 0;
 }

 /** Puts an entry into the first free slot, if there is one. */
 void addTo(int[][] slots, int[] entry)
 {
  // If every slot is taken, the entry is dropped.
  for (int i = 0; i < slots.length; i++)
   {
    if (slots[i] == null)
     {
      slots[i] = entry;
      return;
     }
   }
 }

 boolean onPaddle(int x, int y, int w, int h)
 {
  int top = canvas.boardBottom - 3;
  // Rectangle overlap test against the paddle, whose top is 3 pixels above boardBottom; merely
  // touching that top counts.
  return y + h >= top && y < top + canvas.paddleHeight && x + w > paddleX && x < paddleX + paddleWidth;
 }

 /** An item of type 1 also gives every free slot of balls a copy of a ball in play. */
 void catchItem(int type)
 {
  setPaddle(type);
  // Only the first ball that is moving is copied, and only into null slots. The dx offset
  // alternates, so from dx 2 the copies get 4 and then 0. If only a resting ball is in play,
  // nothing is copied.
  for (int i = 0; type == 1 && i < 3; i++)
   {
    int[] b = balls[i];
    if (b != null && b[3] != 0)
     {
      for (int j = 0, dx = 2; j < 3; j++)
       {
        if (balls[j] == null)
         {
          balls[j] = new int[] { b[0], b[1], b[2] + dx, b[3] };
          dx = -dx;
         }
       }
      return;
     }
   }
 }

 void update()
 {
  for (int i = 0; i < fallingItems.length; i++)
   {
    int[] item = fallingItems[i];
    if (item == null)
     {
      continue;
     }
    item[1] += itemSpeed;
    // Cycles the item's animation frame through 0 to 3.
    item[2] = (item[2] + 1) % 4;
    if (onPaddle(item[0], item[1], canvas.getSpriteWidth(item[3]), canvas.getSpriteHeight(item[3])))
     {
      fallingItems[i] = null;
      catchItem(item[3]);
     }
    else if (item[1] >= boardHeight)
     {
      fallingItems[i] = null;
     }
   }
  for (int i = 0; i < lasers.length; i++)
   {
    int[] shot = lasers[i];
    if (shot == null)
     {
      continue;
     }
    shot[1] -= laserSpeed;
    // Each beam hits separately, at its own offset from the shot's x, and goes dead after its
    // first hit.
    if (shot[2] != 0 && hitBrick(shot[0] + canvas.leftBeamOffset, shot[1]))
     {
      shot[2] = 0;
     }
    if (shot[3] != 0 && hitBrick(shot[0] + canvas.rightBeamOffset, shot[1]))
     {
      shot[3] = 0;
     }
    // The shot is freed once both beams are spent or it has left the top.
    if (shot[2] + shot[3] == 0 || shot[1] < 0)
     {
      lasers[i] = null;
     }
   }
  paddleX += canvas.dirX * paddleSpeed;
  if (canvas.pointerDown)
   {
    // A pointer that is down overrides the keys and centres the paddle under it, in board
    // coordinates.
    paddleX = canvas.pointerX - canvas.boardX - paddleWidth / 2;
   }
  paddleX = Math.max(0, Math.min(paddleX, boardWidth - paddleWidth));
  boolean ballLeft = false;
  for (int i = 0; i < 3; i++)
   {
    int[] b = balls[i];
    if (b == null)
     {
      continue;
     }
    if (b[3] == 0)
     {
      // A resting ball follows the paddle, centred on it and sitting on its top.
      b[0] = paddleX + (paddleWidth - canvas.ballWidth) / 2;
      b[1] = canvas.boardBottom - 3 - canvas.ballHeight;
     }
    else
     {
      moveBall(b);
     }
    if (b[1] >= boardHeight)
     {
      balls[i] = null;
     }
    else
     {
      ballLeft = true;
     }
   }
  for (int i = 0; i < explosions.length; i++)
   {
    // An explosion lives four frames, with ages 0 to 3.
    if (explosions[i] != null && ++explosions[i][2] > 3)
     {
      explosions[i] = null;
     }
   }
  if (!ballLeft)
   {
    lives--;
    canvas.vibrate();
    if (lives == 0)
     {
      showMenu(10);
      // Returns before the brick check, so a game over never starts a level.
      return;
     }
    newBall();
    canvas.drawBackground();
   }
  // The level ends only when every cell is 0, including ones hit by lasers this frame.
  for (int i = 0; i < bricks.length; i++)
   {
    if (bricks[i] != 0)
     {
      return;
     }
   }
  startLevel(level + 1);
 }

 /**
  * Moves a ball across, then up or down, bouncing it off the walls, the top, bricks and the
  * paddle, whose part that it hits sets the new dx.
  */
 void moveBall(int[] b)
 {
  int w = canvas.ballWidth, h = canvas.ballHeight, top = canvas.boardBottom - 3;
  b[0] += b[2];
  // Each axis moves and bounces on its own, so a corner hit can reverse both.
  if (b[0] < 0 || b[0] > boardWidth - w)
   {
    b[0] = b[0] < 0 ? 0 : boardWidth - w;
    b[2] = -b[2];
   }
  else if (hitBrick(b[2] < 0 ? b[0] : b[0] + w - 1, b[1] + h / 2))
   {
    b[0] -= b[2];
    b[2] = -b[2];
   }
  b[1] += b[3];
  if (b[1] < 0)
   {
    b[1] = 0;
    b[3] = -b[3];
   }
  else if (hitBrick(b[0] + w / 2, b[3] < 0 ? b[1] : b[1] + h - 1))
   {
    b[1] -= b[3];
    b[3] = -b[3];
   }
  else if (b[3] > 0 && onPaddle(b[0], b[1], w, h))
   {
    b[1] = top - h;
    b[3] = -b[3];
    // New dx ranges from -3 to 3 by where the ball's centre lies along the paddle. With width 20,
    // a centre at the left end gives (0 - 20) * 3 / 20 = -3, the middle gives 0 and the right end
    // gives 3.
    b[2] = (2 * (b[0] + w / 2 - paddleX) - paddleWidth) * 3 / paddleWidth;
   }
 }

 /**
  * Hits the brick at board pixel (x, y), if there is one: its kind drops by one, and one that
  * reaches 0 leaves an explosion and, one time in five, a falling item.
  */
 boolean hitBrick(int x, int y)
 {
  int i = y / canvas.cellHeight * canvas.boardCols + x / canvas.cellWidth;
  // The y checks come before the array read. Cells with 0 let the ball pass through.
  if (y < 0 || y >= boardHeight || bricks[i] == 0)
   {
    return false;
   }
  int kind = --bricks[i];
  int cellX = i % canvas.boardCols * canvas.cellWidth, cellY = i / canvas.boardCols * canvas.cellHeight;
  // Redraws the cell at its new kind, so a brick of kind 3 takes three hits.
  canvas.drawCell(cellX, cellY, kind);
  if (kind == 0)
   {
    addTo(explosions, new int[] { cellX, cellY, 0 });
    // The unsigned shift makes the value non-negative, so % 5 gives 0 to 4 and the chance is one
    // in five. The item type % 4 matches the four paddle modes.
    if ((random.nextInt() >>> 1) % 5 == 0)
     {
      addTo(fallingItems, new int[] { cellX, cellY, 0, (random.nextInt() >>> 1) % 4 });
     }
   }
  return true;
 }

 void showMenu(int screen)
 {
  // Stored before canvas.layoutMenu runs. The two counters then route keys to menuKey and stop
  // update.
  menuScreen = screen;
  canvas.layoutMenu();
  menuRepaints = -1;
  gameRepaints = 0;
 }

 public void clearMenu()
 {
  rowLabels.removeAllElements();
  rowItems.removeAllElements();
 }

 public void addMenuItem(int col, String label, int action)
 {
  addMenuOption(col, new String[] { label }, action, 0);
 }

 public void addMenuOption(int col, String[] labels, int action, int index)
 {
  // labels holds the alternatives for the row, and index picks the one shown.
  rowLabels.addElement(labels);
  rowItems.addElement(new int[] { col, action, index });
 }

 public void addText(int col, String text)
 {
  addMenuOption(col, new String[] { text }, -1, 0);
 }

 public void finishMenu()
 {
  finishText();
  // Moves the start of the selection past leading text rows; there must be a selectable row.
  while (menuItems[selectedItem][1] < 0)
   {
    selectedItem++;
   }
  selectionState = 3;
 }

 public void finishText()
 {
  menuLabels = new String[rowLabels.size()][];
  menuItems = new int[rowItems.size()][];
  rowLabels.copyInto(menuLabels);
  rowItems.copyInto(menuItems);
  menuVisible = true;
  selectedItem = 0;
  selectionState = 0;
 }
}

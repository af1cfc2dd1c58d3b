/*
 * Plays through the shared started game by pressing keys and by writing straight into its fields
 * (balls, bricks, falling items) to force bounces, lost lives, cleared levels and catches. The
 * frame loop then picks up those writes, and the tests check the results. newGame brings the game
 * from any of the states left by the other tests to a fresh level 0, so the tests do not depend on
 * their order.
 */
package Novoid;

import static Novoid.GameTest.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Plays levels of the started game through its canvas. */
public class PlayTest
{
 @BeforeClass
 public static void startGame() throws Exception
 {
  start();
 }

 /** PLAY from the main menu or GAME OVER, RESTART from play. */
 static void newGame() throws InterruptedException
 {
  if (game.gameRepaints == -1)
   {
    // In play, this opens the pause menu.
    press(-6);
   }
  if (game.menuScreen == 10)
   {
    // GAME OVER is a text screen, so this press returns to the main menu.
    press(53);
   }
  // PLAY is action 0 on the main menu and RESTART is action 8 on the pause menu.
  choose(game.menuScreen == 0 ? 0 : 8);
  assertEquals(-1, game.gameRepaints);
 }

 /**
  * Counts hits left rather than bricks, since each cell holds its hits.
  */
 static int bricksLeft()
 {
  int sum = 0;
  for (byte kind : game.bricks)
   {
    sum += kind;
   }
  return sum;
 }

 @Test
 public void levelStartsAndAHeldKeyMovesThePaddle() throws Exception
 {
  newGame();
  assertEquals(0, game.level);
  assertEquals(3, game.lives);
  assertEquals(3, game.bricks[20]);
  // Layout 0 holds 30 hits in kind 3, 40 in kind 2 and 20 in kind 1.
  assertEquals(90, bricksLeft());
  assertEquals(game.canvas.paddleWidths[1], game.paddleWidth);
  int x = game.paddleX;
  game.canvas.keyPressed(52);
  waitFor("the paddle to reach the left wall", () -> game.paddleX == 0);
  // The held key keeps pushing, and the clamp keeps the paddle at 0.
  Thread.sleep(200);
  assertEquals(0, game.paddleX);
  game.canvas.keyReleased(52);
  waitFor("the key to be released", () -> game.canvas.keyState == 0);
  press(54);
  // A press lasts at least one frame, so the paddle moves right but not back to the middle.
  assertTrue(game.paddleX > 0 && game.paddleX < x);
  assertEquals(0, game.balls[0][3]);
  assertEquals(game.paddleX + (game.paddleWidth - game.canvas.ballWidth) / 2, game.balls[0][0]);
 }

 @Test
 public void launchedBallBreaksABrick() throws Exception
 {
  newGame();
  press(53);
  assertTrue(game.balls[0][3] < 0);
  waitFor("a brick to break", () -> game.explosions[0] != null);
  assertTrue(bricksLeft() < 90);
 }

 @Test
 public void ballBouncesOffThePaddleByWhereItHits() throws Exception
 {
  newGame();
  int top = game.canvas.boardBottom - 3, size = game.canvas.ballWidth;
  // A ball just above the paddle's left end, falling.
  int[] left = { game.paddleX, top - size, 0, game.ballSpeed };
  game.balls[0] = left;
  waitFor("the bounce", () -> left[3] < 0);
  assertTrue(left[2] < 0);
  int[] right = { game.paddleX + game.paddleWidth - size, top - size, 0, game.ballSpeed };
  game.balls[0] = right;
  waitFor("the bounce", () -> right[3] < 0);
  assertTrue(right[2] > 0);
 }

 @Test
 public void lostBallsCostLivesUntilGameOver() throws Exception
 {
  newGame();
  for (int lives = 2; lives > 0; lives--)
   {
    // A ball at the board's bottom edge is dropped on the next update.
    game.balls[0] = new int[] { 0, game.boardHeight, 0, game.ballSpeed };
    final int left = lives;
    waitFor("a life to be lost", () -> game.lives == left);
    // The replacement ball rests on the paddle and play goes on.
    assertEquals(0, game.balls[0][3]);
    assertEquals(-1, game.gameRepaints);
   }
  game.balls[0] = new int[] { 0, game.boardHeight, 0, game.ballSpeed };
  waitFor("GAME OVER", () -> game.menuScreen == 10);
  assertEquals(0, game.lives);
  press(53);
  assertEquals(0, game.menuScreen);
 }

 @Test
 public void clearedLevelLeadsToTheNextAndPauseOffersIt() throws Exception
 {
  newGame();
  // With no bricks left, update starts the next level.
  Arrays.fill(game.bricks, (byte) 0);
  waitFor("level 1", () -> game.level == 1);
  // Cell 14 is row 1, column 4 of layout 1, a kind 3 brick.
  assertEquals(3, game.bricks[14]);
  press(-6);
  assertEquals(5, game.menuScreen);
  assertEquals(4, game.menuItems.length);
  choose(1);
  assertEquals(-1, game.gameRepaints);
  assertEquals(1, game.level);
  press(-6);
  // RESTART goes back to level 0 while the furthest level stays 1, so the pause menu now offers
  // NEXT LEVEL.
  choose(8);
  assertEquals(0, game.level);
  press(-6);
  assertEquals("  NEXT LEVEL   ", game.menuLabels[1][0]);
  choose(100);
  assertEquals(1, game.level);
  assertEquals(-1, game.gameRepaints);
 }
 /** Drops an item of this type onto the paddle and waits until it is caught. */
 static void catchItem(int type) throws InterruptedException
 {
  // Placed 8 pixels above boardBottom at the paddle's x, so it reaches the paddle within a few
  // frames.
  game.fallingItems[0] = new int[] { game.paddleX, game.canvas.boardBottom - 8, 0, type };
  waitFor("the item to be caught", () -> game.fallingItems[0] == null);
  assertEquals(game.canvas.paddleWidths[type], game.paddleWidth);
  assertEquals(type == 2, game.paddleExtended);
  assertEquals(type == 3 ? 1 : 0, game.paddleFrame);
 }

 @Test
 public void caughtItemsSetThePaddleModes() throws Exception
 {
  newGame();
  catchItem(0);
  game.canvas.keyPressed(54);
  waitFor("the paddle to reach the right wall", () -> game.paddleX == game.boardWidth - game.paddleWidth);
  catchItem(2);
  // A wider paddle at the right wall is pulled back by the clamp to stay on the board.
  assertEquals(game.boardWidth - game.paddleWidth, game.paddleX);
  game.canvas.keyReleased(54);
  catchItem(3);
  // Launches the ball, and the laser paddle also fires.
  press(53);
  catchItem(1);
  for (int[] ball : game.balls)
   {
    assertTrue(ball != null && ball[3] < 0);
   }
  // The copies differ in dx from the ball they were made from.
  assertTrue(game.balls[1][2] != game.balls[0][2] && game.balls[2][2] != game.balls[0][2]);
 }

 @Test
 public void laserShotBreaksABrick() throws Exception
 {
  newGame();
  Arrays.fill(game.bricks, (byte) 0);
  // Keeps one brick so the level is not cleared during the test.
  game.bricks[9] = 3;
  // Row 5 (10 cells a row), under the left beam's column.
  int target = 50 + (game.paddleX + game.canvas.leftBeamOffset) / game.canvas.cellWidth;
  game.bricks[target] = 1;
  catchItem(3);
  press(53);
  assertNotNull(game.lasers[0]);
  waitFor("the laser to break the brick", () -> game.bricks[target] == 0);
  waitFor("the shot to go", () -> game.lasers[0] == null);
 }
}

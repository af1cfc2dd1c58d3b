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
    press(-6);
   }
  if (game.menuScreen == 10)
   {
    press(53);
   }
  choose(game.menuScreen == 0 ? 0 : 8);
  assertEquals(-1, game.gameRepaints);
 }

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
  assertEquals(90, bricksLeft());
  assertEquals(game.canvas.charOffsets[1], game.paddleWidth);
  int x = game.paddleX;
  game.canvas.keyPressed(52);
  Thread.sleep(1500);
  assertEquals(0, game.paddleX);
  game.canvas.keyReleased(52);
  waitFor("the key to be released", () -> game.canvas.keyState == 0);
  press(54);
  assertTrue(game.paddleX > 0 && game.paddleX < x);
  assertEquals(0, game.balls[0][3]);
  assertEquals(game.paddleX + (game.paddleWidth - game.canvas.infoX) / 2, game.balls[0][0]);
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
  int top = game.canvas.boardBottom - 3, size = game.canvas.infoX;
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
    game.balls[0] = new int[] { 0, game.boardRows, 0, game.ballSpeed };
    final int left = lives;
    waitFor("a life to be lost", () -> game.lives == left);
    assertEquals(0, game.balls[0][3]);
    assertEquals(-1, game.gameRepaints);
   }
  game.balls[0] = new int[] { 0, game.boardRows, 0, game.ballSpeed };
  waitFor("GAME OVER", () -> game.menuScreen == 10);
  assertEquals(0, game.lives);
  press(53);
  assertEquals(0, game.menuScreen);
 }

 @Test
 public void clearedLevelLeadsToTheNextAndPauseOffersIt() throws Exception
 {
  newGame();
  Arrays.fill(game.bricks, (byte) 0);
  waitFor("level 1", () -> game.level == 1);
  assertEquals(3, game.bricks[14]);
  press(-6);
  assertEquals(5, game.menuScreen);
  assertEquals(4, game.menuItems.length);
  choose(1);
  assertEquals(-1, game.gameRepaints);
  assertEquals(1, game.level);
  press(-6);
  choose(8);
  assertEquals(0, game.level);
  press(-6);
  assertEquals("  NEXT LEVEL   ", game.menuLabels[1][0]);
  choose(100);
  assertEquals(1, game.level);
  assertEquals(-1, game.gameRepaints);
 }
}

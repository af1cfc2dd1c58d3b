package Novoid;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** EXIT ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest
{
 @BeforeClass
 public static void start() throws Exception
 {
  GameTest.start();
 }

 @Test
 public void exitStopsTheSoundAndEndsTheMidlet() throws Exception
 {
  Game game = GameTest.game;
  // Four moves down from PLAY reach EXIT, action 9.
  for (int i = 0; i < 4; i++)
   {
    GameTest.press(56);
   }
  assertEquals(9, game.menuItems[game.selectedItem][1]);
  game.canvas.keyPressed(53);
  GameTest.waitFor("the loop to end", () -> !game.running);
  assertEquals(-1, game.canvas.currentSound);
 }
}

package Novoid;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator without a window and plays it through its canvas. */
public class GameTest
{
 static Game game;

 @BeforeClass
 public static void start() throws Exception
 {
  Headless.main(new String[] { "--usesystemclassloader", "Novoid.Game" });
  game = (Game) MIDletBridge.getCurrentMIDlet();
  waitFor("the main menu", () -> game.menuRepaints == -1);
 }

 static void waitFor(String what, BooleanSupplier check) throws InterruptedException
 {
  for (long end = System.currentTimeMillis() + 10000; !check.getAsBoolean(); Thread.sleep(10))
   {
    assertTrue("waited for " + what, System.currentTimeMillis() < end);
   }
 }

 @Test
 public void startsOnTheMainMenu()
 {
  assertEquals(0, game.menuScreen);
  assertEquals(5, game.menuItems.length);
  assertEquals("PLAY ", game.menuLabels[0][0]);
  assertEquals(0, game.selectedItem);
  assertEquals(3, game.selectionState);
 }
}

/*
 * Stand-in for the Nokia UI API's Sound, the phone's tone player, which no registry serves. It
 * keeps its tone data, and play and stop change its state; no sound is made.
 */
package com.nokia.mid.sound;

public class Sound
{
 byte[] data;
 boolean playing;

 public Sound(byte[] data, int type)
 {
  init(data, type);
 }

 public void init(byte[] data, int type)
 {
  this.data = data;
 }

 /**
  * Only sets a flag: loops is ignored and no tone plays, unlike Nokia's Sound.
  */
 public void play(int loops)
 {
  playing = true;
 }

 public void stop()
 {
  playing = false;
 }
}

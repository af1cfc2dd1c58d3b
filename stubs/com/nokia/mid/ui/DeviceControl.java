/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The phone's vibra is a
 * device the emulator does not have, so starting it does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
 /**
  * Empty here; Nokia's DeviceControl runs the phone's vibra.
  */
 public static void startVibra(int frequency, long duration)
 {
 }
}

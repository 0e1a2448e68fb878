/*
 * Maps PlaylistStatus, PlayerState and RepeatMode ordinals to fixed case numbers starting at 1, so
 * a switch can branch on these arrays instead of raw ordinals. Constants not listed keep 0. For
 * example, PLAYER_STATE at Paused.ordinal() holds 4.
 */
package com.mivorio.dev315366.app310943;

final class SwitchMaps
{
  static final int[] PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
  static final int[] PLAYER_STATE;
  static final int[] REPEAT_MODE;
  
  static
  {
    // Each store has its own try. A constant missing from the enum at run time throws
    // NoSuchFieldError, which skips only that entry and leaves it 0.
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    PLAYER_STATE = new int[PlayerState.values().length];
    try
    {
      PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e) {}
    REPEAT_MODE = new int[RepeatMode.values().length];
    try
    {
      REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
  }
}

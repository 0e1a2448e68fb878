/*
 * Maps PlaylistStatus, PlayerState and RepeatMode constants to small case numbers so that a switch
 * can branch on an int. All three tables are filled once, in the static initializer. Each store is
 * wrapped on its own, so a constant that is absent at run time (NoSuchFieldError) leaves its slot
 * at 0 instead of failing class initialization.
 */
package com.mivorio.dev315366.app310943;

/**
 * Lookup tables for switching on PlaylistStatus, PlayerState and RepeatMode. Each array is indexed
 * by a constant's ordinal() and holds its case number, counted from 1; 0 means no case.
 */
final class EnumSwitchMaps2
{
    /**
     * Sized from values() when the class initializes, so a constant with no store below keeps slot
     * 0 and matches no case.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app310943$PlaylistStatus[] = new int[PlaylistStatus.values().length];
    /**
     * Assigned in the static block, and only after all PlaylistStatus entries have been stored.
     */
    static final int $SwitchMap$com$mivorio$dev315366$app310943$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode[];

    static 
    {
        try
        {
            // One try per store means that a missing ERROR_SAVING skips only this line, and
            // ERROR_LOADING still gets 2.
            $SwitchMap$com$mivorio$dev315366$app310943$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch( NoSuchFieldError _ex ) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch( NoSuchFieldError _ex ) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch( NoSuchFieldError _ex ) { }
        $SwitchMap$com$mivorio$dev315366$app310943$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch( NoSuchFieldError _ex ) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch( NoSuchFieldError _ex ) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch( NoSuchFieldError _ex ) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch( NoSuchFieldError _ex ) { }
        // Same pattern as the other tables. OFF, ONE_TRACK and ALL_TRACKS take cases 1 to 3, and
        // any other RepeatMode constant stays 0.
        $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch( NoSuchFieldError _ex ) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch( NoSuchFieldError _ex ) { }
        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch( NoSuchFieldError _ex ) { }
    }
}

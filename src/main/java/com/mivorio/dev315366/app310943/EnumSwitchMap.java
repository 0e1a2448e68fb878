/*
 * Builds three lookup tables, one per enum, each sized to that enum's value count, mapping a
 * constant's ordinal to a case number counted from 1. Ordinals never written stay 0, which matches
 * no case. Each entry is set in its own try, so a constant that no longer exists raises
 * NoSuchFieldError for that entry alone; the entry stays 0 and the remaining entries still load.
 */
package com.mivorio.dev315366.app310943;

/**
 * Translates enum ordinals into fixed case numbers, so a switch on PlaylistStatus, PlayerState or
 * RepeatMode keeps its numbering even if the constants are reordered.
 */
final class EnumSwitchMap
{
    /**
     * Created at declaration; ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1, 2 and 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app310943$PlaylistStatus = new int[PlaylistStatus.values().length];
    /**
     * Not created here; the static block must create this array before its first entry is written.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app310943$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode;

    static
    {
        try
        {
            // For example, if ERROR_SAVING had ordinal 4, index 4 would hold 1, so a switch
            // reading this table at ordinal() lands on case 1.
            $SwitchMap$com$mivorio$dev315366$app310943$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored)
        {
        }

        // Created before its entries; writing into a null array would throw NullPointerException,
        // which these catches don't stop, so class initialisation would fail.
        $SwitchMap$com$mivorio$dev315366$app310943$PlayerState = new int[PlayerState.values().length];

        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored)
        {
        }

        // Same order rule as the PlayerState table: allocate first, then fill.
        $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode = new int[RepeatMode.values().length];

        try
        {
            // OFF, ONE_TRACK and ALL_TRACKS take 1, 2 and 3 in that order.
            $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored)
        {
        }
    }
}

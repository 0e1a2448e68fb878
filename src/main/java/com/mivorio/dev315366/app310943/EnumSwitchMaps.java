/*
 * Holds three int tables, one per enum, that map each constant's ordinal to a fixed case number
 * starting at 1. A switch can then branch on table[value.ordinal()] without depending on the order
 * in which constants are declared.
 */
package com.mivorio.dev315366.app310943;

// Ordinal lookup tables used by switch statements over enums
final class EnumSwitchMaps {

    /**
     * Sized by values().length so every ordinal is a valid index; slots that are not filled stay
     * 0, which matches no case.
     */
    static final int[] $SwitchMap$com$mivorio$dev315366$app310943$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev315366$app310943$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode;

    static {
        // Each assignment has its own try, so a constant absent from the enum at run time skips
        // only that entry instead of failing class initialization. Example: whatever ordinal
        // ERROR_SAVING has, that slot holds 1.
        try {
            $SwitchMap$com$mivorio$dev315366$app310943$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            // Ignore
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app310943$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            // Ignore
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app310943$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
            // Ignore
        }
        // Created inside the static block, after the PlaylistStatus entries. PlayerState cases run
        // 1 to 4 for Preparing, Stopped, Playing and Paused.
        $SwitchMap$com$mivorio$dev315366$app310943$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app310943$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            // Ignore
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app310943$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            // Ignore
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app310943$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
            // Ignore
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app310943$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
            // Ignore
        }
        // RepeatMode cases: OFF is 1, ONE_TRACK is 2, ALL_TRACKS is 3.
        $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
            // Ignore
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
            // Ignore
        }
        try {
            $SwitchMap$com$mivorio$dev315366$app310943$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
            // Ignore
        }
    }
}

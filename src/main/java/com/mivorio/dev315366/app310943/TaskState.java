package com.mivorio.dev315366.app310943;

/** Progress of a playlist file or expander task. */
public enum TaskState
{
    PENDING, RUNNING, LOADING, PARSING, FINISHED, FAILED, CANCELLED
}

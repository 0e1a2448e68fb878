package com.mivorio.dev315366.app310943;

/** Options for attaching an ad; no provider here reads any. */
public final class AdOptions {
}

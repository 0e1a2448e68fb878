package com.mivorio.dev315366.app310943;

/** Receives a provider's ad events; the providers here raise none. */
public interface AdEventListener {
}

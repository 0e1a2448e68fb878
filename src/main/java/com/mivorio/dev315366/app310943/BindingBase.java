package com.mivorio.dev315366.app310943;

/** The base type of the listener bindings; it declares no members. */
public interface BindingBase {
}

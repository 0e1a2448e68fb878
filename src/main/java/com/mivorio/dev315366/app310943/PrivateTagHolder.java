package com.mivorio.dev315366.app310943;

/**
 * Holds one shared PrivateTag, created when this class is initialized.
 */
final class PrivateTagHolder {
    public static final PrivateTag tag = new PrivateTag((byte) 0);
}

/*
 * Has no state; the byte argument of the package constructor is ignored.
 */
package com.mivorio.dev315366.app310943;

public final class PrivateTag {
    private PrivateTag() {
    }

    PrivateTag(byte b) {
        this();
    }
}

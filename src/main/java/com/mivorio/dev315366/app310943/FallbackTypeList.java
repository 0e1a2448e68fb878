package com.mivorio.dev315366.app310943;

import java.util.Arrays;
import java.util.List;

/** Generic content types of a non-stream answer (see PrimaryTypeList). */
final class FallbackTypeList {

    static final List<String> entries = Arrays.asList("application/octet-stream", "text/html", "text/plain");
}

package com.mivorio.dev315366.app310943;

import java.util.Arrays;
import java.util.List;

/** Content types of Ogg, FLAC and WMA streams (see PrimaryTypeList). */
final class ExtraTypeList {

    static final List<String> entries = Arrays.asList("audio/ogg", "application/ogg", "audio/opus", "audio/flac", "audio/x-ms-wma");
}

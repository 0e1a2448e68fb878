package com.mivorio.dev315366.app310943;

import java.util.Arrays;
import java.util.List;

/** Content types of AAC streams (see PrimaryTypeList). */
final class SecondaryTypeList {

    static final List<String> entries = Arrays.asList("audio/aac", "audio/aacp", "audio/x-aac", "audio/mp4");
}

package com.mivorio.dev315366.app310943;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of MP3 streams. A parsed HTTP answer with one of the *TypeList types and no
 * icy-metaint header carries no ICY metadata, so IcyMetadataTask stops.
 */
final class PrimaryTypeList {

    static final List<String> entries = Arrays.asList("audio/mpeg", "audio/mp3", "audio/mpeg3", "audio/x-mpeg");
}

package com.mivorio.dev315366.app310943;

/*
 * Stand-ins for the outside ad networks that AdFallbackChain names. Those services are not
 * rebuilt here: each provider is a plain AdProvider that shows nothing.
 */
final class BannerAdProvider extends AdProvider {
}

final class InterstitialAdProvider extends AdProvider {
}

final class VideoAdProvider extends AdProvider {
}

final class NativeAdProvider extends AdProvider {
}

final class MediaAdProvider extends AdProvider {
}

final class LeadBoltAdProvider extends AdProvider {
}

final class AppWallAdProvider extends AdProvider {
}

final class OfferWallAdProvider extends AdProvider {
}

final class RewardAdProvider extends AdProvider {
}

final class PopupAdProvider extends AdProvider {
}

final class SplashAdProvider extends AdProvider {
}

final class MiscAdProvider extends AdProvider {
}

final class CustomAdProvider extends AdProvider {
}

/*
 * Keeps one instance of each ad provider type in static fields, so every instance of this class
 * shares the same providers and fallback position. The activity lifecycle calls (create, start,
 * resume) are forwarded to each provider that exists, always in the same fixed order. As an
 * AdFallbackListener, it moves an index through a range of fallback positions to choose the next
 * provider. It then shows that provider's ad in a container found from a given view.
 * resetFallbackIndex restarts that walk, and each getNextFallbackNetwork call moves it forward one
 * step before scanning.
 */
package com.mivorio.dev315366.app310943;

import android.app.Activity;
import android.view.View;

public final class AdFallbackChain implements AdFallbackListener {

   /**
    * Compile-time flags, both false here; debugEnabled gates the LeadBolt branch of the fallback
    * scan and feeds into maxFallbackIndex.
    */
   private static final boolean debugEnabled = false;
   private static final boolean testModeEnabled = false;

   /**
    * Each provider starts null; the lifecycle forwarders skip any that are still null, so a
    * provider never created simply receives no calls.
    */
   private static BannerAdProvider bannerAdProvider = null;
   private static InterstitialAdProvider interstitialAdProvider = null;
   private static VideoAdProvider videoAdProvider = null;
   private static NativeAdProvider nativeAdProvider = null;
   private static MediaAdProvider mediaAdProvider = null;
   private static LeadBoltAdProvider leadBoltProvider = null;
   private static AppWallAdProvider appWallProvider = null;
   private static OfferWallAdProvider offerWallProvider = null;
   private static RewardAdProvider rewardProvider = null;
   private static NullAdProvider textAdProvider = null;
   private static PopupAdProvider popupAdProvider = null;
   private static SplashAdProvider splashAdProvider = null;
   private static MiscAdProvider miscAdProvider = null;
   private static CustomAdProvider customAdProvider = null;

   private static int slotC = -1;
   private static int slotD = -1;
   private static int slotE = -1;
   private static int slotF = -1;
   private static int slotG = -1;
   private static int slotH = 0;
   private static int slotI = -1;
   private static int slotJ = -1;
   private static int slotK = -1;
   private static int slotL = -1;
   private static int slotM = -1;
   private static int slotN = -1;
   private static int slotO = -1;
   private static int slotP = -1;
   private static int slotQ = -1;
   private static int slotR = -1;
   private static int slotS = -1;
   private static int slotT = -1;
   private static int slotU = -1;
   private static int slotV = -1;
   private static int slotW = -1;
   private static int slotX = -1;
   private static int slotY = -1;
   private static int slotZ = -1;
   private static int slotA = -1;
   private static int slotB = -1;
   private static int slotCc = -1;
   private static int slotDd = -1;
   /**
    * Static, so the position is shared by all instances; it starts at 0 and is only changed by
    * resetFallbackIndex and getNextFallbackNetwork.
    */
   private static int mCurrentFallbackIndex;
   private static boolean fallbackResetPending = false;

   /**
    * Forwards the activity to every provider that has been created.
    *
    * @param activity activity
    */
    static void onActivityCreate(Activity activity) {

       // The order here matches onActivityStart and onActivityResume, so providers see each
       // lifecycle step in the same sequence.
       if (bannerAdProvider != null) {
          bannerAdProvider.onActivityCreate(activity);
       }

       if (interstitialAdProvider != null) {
          interstitialAdProvider.onActivityCreate(activity);
       }

       if (videoAdProvider != null) {
          videoAdProvider.onActivityCreate(activity);
       }

       if (nativeAdProvider != null) {
          nativeAdProvider.onActivityCreate(activity);
       }

       if (mediaAdProvider != null) {
          mediaAdProvider.onActivityCreate(activity);
       }

       if (leadBoltProvider != null) {
          leadBoltProvider.onActivityCreate(activity);
       }

       if (appWallProvider != null) {
          appWallProvider.onActivityCreate(activity);
       }

       if (offerWallProvider != null) {
          offerWallProvider.onActivityCreate(activity);
       }

       if (rewardProvider != null) {
          rewardProvider.onActivityCreate(activity);
       }

       if (textAdProvider != null) {
          textAdProvider.onActivityCreate(activity);
       }

       if (popupAdProvider != null) {
          popupAdProvider.onActivityCreate(activity);
       }

       if (splashAdProvider != null) {
          splashAdProvider.onActivityCreate(activity);
       }

       if (miscAdProvider != null) {
          miscAdProvider.onActivityCreate(activity);
       }

       if (customAdProvider != null) {
          customAdProvider.onActivityCreate(activity);
       }

    }

   static void ensureProvidersLoaded() {

      if (bannerAdProvider != null) {
         BannerAdProvider localBannerAd = bannerAdProvider;
      }

      if (interstitialAdProvider != null) {
         InterstitialAdProvider localInterstitialAd = interstitialAdProvider;
      }

      if (videoAdProvider != null) {
         VideoAdProvider localVideoAd = videoAdProvider;
      }

      if (nativeAdProvider != null) {
         NativeAdProvider localNativeAd = nativeAdProvider;
      }

      if (mediaAdProvider != null) {
         MediaAdProvider localMediaAd = mediaAdProvider;
      }

      if (leadBoltProvider != null) {
         LeadBoltAdProvider localLeadBoltAd = leadBoltProvider;
      }

      if (appWallProvider != null) {
         AppWallAdProvider localAppWallAd = appWallProvider;
      }

      if (offerWallProvider != null) {
         OfferWallAdProvider localOfferWallAd = offerWallProvider;
      }

      if (rewardProvider != null) {
         RewardAdProvider localRewardAd = rewardProvider;
      }

      if (textAdProvider != null) {
         NullAdProvider localTextAd = textAdProvider;
      }

      if (popupAdProvider != null) {
         PopupAdProvider localPopupAd = popupAdProvider;
      }

      if (splashAdProvider != null) {
         SplashAdProvider localSplashAd = splashAdProvider;
      }

      if (miscAdProvider != null) {
         MiscAdProvider miscAd = miscAdProvider;
      }

      if (customAdProvider != null) {
         CustomAdProvider localCustomAd = customAdProvider;
      }

   }

   static void onActivityStart(Activity activity) {

       // Same null-checked forwarding as onActivityCreate, for the start step of the activity.
       if (bannerAdProvider != null) {
          bannerAdProvider.onActivityStart(activity);
       }

       if (interstitialAdProvider != null) {
          interstitialAdProvider.onActivityStart(activity);
       }

       if (videoAdProvider != null) {
          videoAdProvider.onActivityStart(activity);
       }

       if (nativeAdProvider != null) {
          nativeAdProvider.onActivityStart(activity);
       }

       if (mediaAdProvider != null) {
          mediaAdProvider.onActivityStart(activity);
       }

       if (leadBoltProvider != null) {
          leadBoltProvider.onActivityStart(activity);
       }

       if (appWallProvider != null) {
          appWallProvider.onActivityStart(activity);
       }

       if (offerWallProvider != null) {
          offerWallProvider.onActivityStart(activity);
       }

       if (rewardProvider != null) {
          rewardProvider.onActivityStart(activity);
       }

       if (textAdProvider != null) {
          textAdProvider.onActivityStart(activity);
       }

       if (popupAdProvider != null) {
          popupAdProvider.onActivityStart(activity);
       }

       if (splashAdProvider != null) {
          splashAdProvider.onActivityStart(activity);
       }

       if (miscAdProvider != null) {
          miscAdProvider.onActivityStart(activity);
       }

       if (customAdProvider != null) {
          customAdProvider.onActivityStart(activity);
       }
   }

   static void ensureProvidersInitialized() {

      if (bannerAdProvider != null) {
         BannerAdProvider localBannerAd = bannerAdProvider;
      }

      if (interstitialAdProvider != null) {
         InterstitialAdProvider localInterstitialAd = interstitialAdProvider;
      }

      if (videoAdProvider != null) {
         VideoAdProvider localVideoAd = videoAdProvider;
      }

      if (nativeAdProvider != null) {
         NativeAdProvider localNativeAd = nativeAdProvider;
      }

      if (mediaAdProvider != null) {
         MediaAdProvider localMediaAd = mediaAdProvider;
      }

      if (leadBoltProvider != null) {
         LeadBoltAdProvider localLeadBoltAd = leadBoltProvider;
      }

      if (appWallProvider != null) {
         AppWallAdProvider localAppWallAd = appWallProvider;
      }

      if (offerWallProvider != null) {
         OfferWallAdProvider localOfferWallAd = offerWallProvider;
      }

      if (rewardProvider != null) {
         RewardAdProvider localRewardAd = rewardProvider;
      }

      if (textAdProvider != null) {
         NullAdProvider localTextAd = textAdProvider;
      }

      if (popupAdProvider != null) {
         PopupAdProvider localPopupAd = popupAdProvider;
      }

      if (splashAdProvider != null) {
         SplashAdProvider localSplashAd = splashAdProvider;
      }

      if (miscAdProvider != null) {
         MiscAdProvider miscAd = miscAdProvider;
      }

      if (customAdProvider != null) {
         CustomAdProvider localCustomAd = customAdProvider;
      }

   }

   static void onActivityResume(Activity activity) {

      // Same null-checked forwarding as the create and start methods, for the resume step.
      if (bannerAdProvider != null) {
        bannerAdProvider.onActivityResume(activity);
      }

      if (interstitialAdProvider != null) {
         interstitialAdProvider.onActivityResume(activity);
      }

      if (videoAdProvider != null) {
         videoAdProvider.onActivityResume(activity);
      }

      if (nativeAdProvider != null) {
         nativeAdProvider.onActivityResume(activity);
      }

      if (mediaAdProvider != null) {
         mediaAdProvider.onActivityResume(activity);
      }

      if (leadBoltProvider != null) {
         leadBoltProvider.onActivityResume(activity);
      }

      if (appWallProvider != null) {
         appWallProvider.onActivityResume(activity);
      }

      if (offerWallProvider != null) {
         offerWallProvider.onActivityResume(activity);
      }

      if (rewardProvider != null) {
         rewardProvider.onActivityResume(activity);
      }

      if (textAdProvider != null) {
         textAdProvider.onActivityResume(activity);
      }

      if (popupAdProvider != null) {
         popupAdProvider.onActivityResume(activity);
      }

      if (splashAdProvider != null) {
         splashAdProvider.onActivityResume(activity);
      }

      if (miscAdProvider != null) {
         miscAdProvider.onActivityResume(activity);
      }

      if (customAdProvider != null) {
         customAdProvider.onActivityResume(activity);
      }

   }

   static void clearProviders() {
   }

   /**
    * Restarts the fallback chain from the beginning.
    */
   @Override
   public final void resetFallbackIndex() {
      ("resetting mCurrentFallbackIndex from " + mCurrentFallbackIndex + " to 0").toString();
      // With the shared index at 0, the next getNextFallbackNetwork call increments it first and
      // begins its scan at position 1.
      mCurrentFallbackIndex = 0;
   }

   /**
    * Picks the next provider after the current fallback position, marks it as fallback-enabled
    * with this chain as its listener, and shows its ad if a container view can be found.
    */
   @Override
   public final void getNextFallbackNetwork(Activity activity, View addButtonView) {

      // A missing view ends the call before the index is advanced, so the position is unchanged.
      if (addButtonView == null) {
         return;
      }

      ("getNextFallbackNetwork - mCurrentFallbackIndex is: " + mCurrentFallbackIndex).toString();
      ("getNextFallbackNetwork starting from: " + (mCurrentFallbackIndex + 1)).toString();

      AdProvider currentAd = null;
      // The index is advanced before scanning, so each call starts one past the previous start;
      // after a reset the scan runs from 1 up to maxFallbackIndex.
      mCurrentFallbackIndex = mCurrentFallbackIndex + 1;

      // The first position whose branch matches chooses a provider and stops the scan; if none
      // matches, currentAd stays null and nothing is shown.
      for (int i = mCurrentFallbackIndex; i <= maxFallbackIndex; i++) {

         if (debugEnabled && i == -1) {
            // The provider is created the first time it is chosen and reused on later calls, and
            // onActivityCreate and the other lifecycle forwarders reach it too from then on.
            if (leadBoltProvider == null) leadBoltProvider = new LeadBoltAdProvider();
            currentAd = leadBoltProvider;
            ("chose LeadBolt, index: " + i).toString();
            break;
         }

      }

      // Only a chosen provider is wired up; the listener and flag are set before showAd so they
      // are in place while the ad is shown.
      if (currentAd != null) {
         currentAd.fallbackListener = this;
         currentAd.fallbackEnabled = true;
         // The container is looked up from the given view using the provider's own container id;
         // if the lookup returns null, the ad is skipped.
         View adContainer = AdContainerFinder.findContainer(addButtonView, currentAd.getContainerViewId());
         if (adContainer != null) {
            currentAd.showAd(activity, adContainer);
         }
      }

   }

   /**
    * With debugEnabled false this is Math.max(0, 9) = 9, and with it true, Math.max(1, 9) = 9, so
    * the scan upper bound is 9 inclusive either way.
    */
   private static final int maxFallbackIndex = Math.max(debugEnabled ? 1 : 0, 9);
}

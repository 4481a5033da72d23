/*
 * Runs on a factory: when one is given, it builds the ad's delegate from the parent's context,
 * placement id, listener and option, makes two calls on the ad, then replays loads counted in
 * pendingLoads. Failures are logged, and the finally block repeats the true call either way.
 */
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class UnifiedInterstitialAD$1$1
  implements Runnable
{
  private UnifiedInterstitialAD$1 parent;
  private POFactory factory;
  
  UnifiedInterstitialAD$1$1(UnifiedInterstitialAD$1 parent, POFactory factory)
  {
    this.parent = parent;
    this.factory = factory;
  }
  
  @Override
  public void run()
  {
    try
    {
      // With a null factory no delegate is built and queued loads stay pending.
      if (this.factory != null)
      {
        this.parent.unifiedInterstitialAD.delegate = this.factory.getUnifiedInterstitialADDelegate(this.parent.context, this.parent.placementId, this.parent.listener, this.parent.option);
        UnifiedInterstitialAD.access$1700(this.parent.unifiedInterstitialAD, true);
        UnifiedInterstitialAD.access$1600(this.parent.unifiedInterstitialAD, this.parent.value, this.parent.listener);
        // run the loads that were requested before the delegate existed
        while (this.parent.unifiedInterstitialAD.pendingLoads.getAndDecrement() > 0) {
          // A count of 2 calls loadAD twice and leaves the counter at -1, since the failing check
          // still decrements.
          this.parent.unifiedInterstitialAD.loadAD();
        }
      }
      return;
    }
    catch (Throwable e)
    {
      GDTLogger.e("Exception while init UnifiedInterstitialAD Core", e);
      return;
    }
    finally
    {
      UnifiedInterstitialAD.access$1700(this.parent.unifiedInterstitialAD, true);
    }
  }
}

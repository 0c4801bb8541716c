package br.com.solvanex.android.extensibility;

import android.support.v4.util.CircularArray;

/**
 * Utility class providing a mechanism to limit a variadic quantity of incoming requests to a
 * specific number per time period.
 */
public class RateLimiter {

  public final int _limit;
  public final int _timespan;
  /**
   * Newest nanoTime stamp at the front, oldest at the back. With a limit of at least one it never
   * holds more than _limit entries.
   */
  public final CircularArray<Long> _timestamps = new CircularArray<>();

  /**
   * Constructs a RateLimiter with a rate of {@code limit} per {@code secondsPerLimit} seconds.
   * @param limit The limit for the rate
   * @param secondsPerLimit The time granularity of the rate calculation
   */
  public RateLimiter(int limit, int secondsPerLimit) {
    _limit = limit;
    _timespan = secondsPerLimit;
  }

  /**
   * Determines if a request should be throttled given current circumstances.  Note that this class
   * assumes that you are going to throttle any request that reports being limited, since its
   * decision to report a request as blocked or not depends on that scenario.  If you call this
   * method and the result is that you did not throttle the request, then it will count towards
   * statistics towards future calls to this method.
   * @return {@code true} if you should throttle the operation, {@code false} if you should proceed
   */
  public boolean isLimited() {

    // Grab the current time and start pulling from the leading edge
    long currentTime = System.nanoTime();

    // If we have more requests than the limit, trim the trailing edge and evaluate our limit
    if (_timestamps.size() >= _limit) {
      // Only the oldest entry needs checking, because it is the first one to leave the window.
      long oldestTime = _timestamps.getLast();
      long timeBetweenOldestRequestAndNow = (currentTime - oldestTime);

      // The most recent requests are making you wait.
      if (timeBetweenOldestRequestAndNow < (_timespan * 1000000000L)) {
        // A refused request is not recorded, so throttled calls do not extend the wait.
        return true;
      }
      // You got lucky. The oldest stored request is out of the timespan.
      _timestamps.popLast();
    }

    // We're under our limit.  Insert the new request at the leading edge of our array.
    _timestamps.addFirst(currentTime);
    // Only allowed requests are recorded, after any expired oldest entry was dropped.
    return false;
  }

}

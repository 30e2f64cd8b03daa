/*
 * Receives one ad paid event, described as a Bundle of values.
 */
package ads;

import android.os.Bundle;

public interface PaidEventSink {
  void send(Bundle bundle);

}

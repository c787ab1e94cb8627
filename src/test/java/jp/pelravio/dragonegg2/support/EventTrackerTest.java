/*
 * Checks payment reports in the PartyTrack log. A null SKU logs nothing; an SKU logs its id and
 * its integer price written as a decimal, in JPY, for one item.
 */
package jp.pelravio.dragonegg2.support;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.pelravio.dragonegg2.Logs;
import jp.pelravio.dragonegg2.iab.Payment;

/**
 * A purchase is reported to PartyTrack in yen.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    @Test
    public void paymentReportsProductAndPriceInYenAndNothingForNull() {
        // Must neither throw nor log.
        EventTracker.sendPartyTrackPayment(null);
        EventTracker.sendPartyTrackPayment(new Payment.SKU("jewel_100", 120));
        // App's start is the first report.
        assertEquals(List.of("start: 0", "payment: jewel_100 120.0 JPY x1"), Logs.of("PartyTrack"));
    }
}

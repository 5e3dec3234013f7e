/*
 * Exercises Enqueue's obtain, test, change and release on one resource name pair per test, using a
 * single worker thread as a second requester so that ownership is seen per thread. Each test holds
 * the resource on the JUnit thread and then drives a second Enqueue object through onOtherThread.
 * Refusals are read back as reason codes through reason. The executor is shared by the tests of an
 * instance and is shut down after each one, so a request left blocked does not keep its thread
 * alive.
 */
package com.ibm.jzos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Enqueue on the stand-in ENQ, with a second thread for contention.
 */
public class EnqueueTest {

    /**
     * A single worker thread means every call routed through onOtherThread runs on the same
     * thread, so a hold obtained there can later be tested, released or closed from the thread
     * that owns it.
     */
    private final ExecutorService other = Executors.newSingleThreadExecutor();

    @After
    public void stop() {
        other.shutdownNow();
    }

    /** the reason code of the EnqueueException that the call throws */
    private static int reason(Callable<?> call) throws Exception {
        // Returns the code only when the call throws EnqueueException; a call that returns
        // normally fails the test, and the return 0 after fail only satisfies the compiler, since
        // fail throws.
        try {
            call.call();
        } catch (EnqueueException ee) {
            return ee.getRc();
        }
        fail("not refused");
        return 0;
    }

    private <T> T onOtherThread(Callable<T> call) throws Exception {
        // The ten second limit turns a call that never returns into a TimeoutException instead of
        // hanging the suite.
        return other.submit(call).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void exclusiveHoldRefusesAnotherThreadUntilReleased() throws Exception {
        final Enqueue mine = new Enqueue("JZTEST", "EXCLUSIVE");
        mine.obtain();
        assertEquals(32, mine.getEnqToken().length);
        final Enqueue theirs = new Enqueue("JZTEST", "EXCLUSIVE");
        // Asks for an immediate refusal instead of waiting while the resource is held, which the
        // NOTIMMEDIATELYAVAILABLE reason codes below depend on.
        theirs.setContentionActFail();
        assertEquals(Enqueue.ISGENQ_RSN_NOTIMMEDIATELYAVAILABLE, (int) onOtherThread(() -> reason(() -> {
            theirs.obtain();
            return null;
        })));
        // A refused obtain leaves no token on the object.
        assertNull(theirs.getEnqToken());
        // test only reports availability without obtaining, and it gives the same reason code
        // while this thread still holds.
        assertEquals(Enqueue.ISGENQ_RSN_NOTIMMEDIATELYAVAILABLE, (int) onOtherThread(() -> reason(() -> {
            theirs.test();
            return null;
        })));
        // Release clears the token, after which the worker thread can both test and obtain the
        // same name, and close ends that hold on the thread that took it.
        mine.release();
        assertNull(mine.getEnqToken());
        onOtherThread(() -> {
            theirs.test();
            theirs.obtain();
            theirs.close();
            return null;
        });
    }

    @Test
    public void waitingRequestBlocksUntilTheHolderReleases() throws Exception {
        try (Enqueue mine = new Enqueue("JZTEST", "WAIT")) {
            mine.obtain();
            // The waiter lives entirely on the worker thread, so its try-with-resources closes the
            // enqueue on the thread that obtained it.
            Future<byte[]> waiter = other.submit(() -> {
                try (Enqueue theirs = new Enqueue("JZTEST", "WAIT")) {
                    theirs.setWaitTypeECB();
                    theirs.obtain();
                    return theirs.getEnqToken();
                }
            });
            // The pause gives the waiter time to reach obtain; had obtain not blocked, the future
            // would already be done.
            Thread.sleep(300);
            assertFalse(waiter.isDone());
            mine.close();
            assertEquals(32, waiter.get(10, TimeUnit.SECONDS).length);
        }
    }

    @Test
    public void sharedHoldsCoexistAndChangeToExclusiveWhenAlone() throws Exception {
        final Enqueue mine = new Enqueue("JZTEST", "SHARED");
        // Both holders ask for shared control, so they can hold the same name at the same time.
        mine.setControl(Enqueue.ISGENQ_CONTROL_SHARED);
        mine.obtain();
        final Enqueue theirs = new Enqueue("JZTEST", "SHARED");
        theirs.setControl(Enqueue.ISGENQ_CONTROL_SHARED);
        theirs.setContentionActFail();
        onOtherThread(() -> {
            theirs.obtain();
            return null;
        });
        // Changing to exclusive is refused with OTHERSHAREDOWNERS while theirs still holds shared;
        // once the worker thread releases, the same change succeeds.
        mine.setControl(Enqueue.ISGENQ_CONTROL_EXCLUSIVE);
        assertEquals(Enqueue.ISGENQ_RSN_OTHERSHAREDOWNERS, reason(() -> {
            mine.change();
            return null;
        }));
        onOtherThread(() -> {
            theirs.release();
            return null;
        });
        mine.change();
        // After the change, theirs, still set to shared, is refused as if another requester held
        // the resource exclusively.
        assertEquals(Enqueue.ISGENQ_RSN_NOTIMMEDIATELYAVAILABLE, (int) onOtherThread(() -> reason(() -> {
            theirs.obtain();
            return null;
        })));
        mine.release();
    }

    @Test
    public void refusesBadRequests() throws Exception {
        final Enqueue enq = new Enqueue("JZTEST", "BAD");
        // Scope 9 and control 7 are refused as bad values; the scope is set back to a valid value
        // before control is tried, so only one field is wrong at a time.
        enq.setScope(9);
        assertEquals(Enqueue.ISGENQ_RSN_BADSCOPE, reason(() -> {
            enq.obtain();
            return null;
        }));
        enq.setScope(Enqueue.ISGENQ_SCOPE_SYSTEMS);
        enq.setControl(7);
        assertEquals(Enqueue.ISGENQ_RSN_BADCONTROL, reason(() -> {
            enq.obtain();
            return null;
        }));
        enq.setControl(Enqueue.ISGENQ_CONTROL_EXCLUSIVE);
        enq.obtain();
        final Enqueue again = new Enqueue("JZTEST", "BAD");
        again.setScope(Enqueue.ISGENQ_SCOPE_SYSTEMS);
        // A second Enqueue object on the same names from the same thread is refused, because this
        // thread already owns the resource exclusively.
        assertEquals(Enqueue.ISGENQ_RSN_TASKOWNSEXCLUSIVE, reason(() -> {
            again.obtain();
            return null;
        }));
        // Releasing from the worker thread is refused, since the hold belongs to the thread that
        // obtained it.
        assertEquals(Enqueue.ISGENQ_RSN_TASKDOESNOTOWN, (int) onOtherThread(() -> reason(() -> {
            enq.release();
            return null;
        })));
        // The test relies on getEnqToken returning the array the object itself uses; flipping bits
        // of its first byte makes the token unrecognised, and a second XOR with the same mask
        // restores it.
        enq.getEnqToken()[0] ^= 0x7F;
        assertEquals(Enqueue.ISGENQ_RSN_BADENQTOKEN, reason(() -> {
            enq.release();
            return null;
        }));
        enq.getEnqToken()[0] ^= 0x7F;
        enq.release();
        // A second release after a successful one throws IllegalStateException rather than an
        // EnqueueException.
        try {
            enq.release();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}

/*
 * Starts the progress window, finds it among the showing frames by title, then sets the flag and
 * checks that the thread ends and the frame is disposed.
 */
package com.ixvedex.bhdz.pdm.drawingToCapp;

import org.junit.jupiter.api.Test;

import java.awt.EventQueue;
import java.awt.Frame;
import java.util.Arrays;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertFalse;

class ProgressBarThreadTest {
    @Test
    void showsTheWindowUntilSetBoolTrue() throws Exception {
        ProgressBarThread thread = new ProgressBarThread("下发中", "下发中...");
        thread.start();
        Optional<Frame> window = Optional.empty();
        // Polls every 20 ms for up to 10 seconds, because the window appears on another thread.
        for (long end = System.currentTimeMillis() + 10000; window.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            window = Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && f.getTitle().equals("下发中")).findFirst();
        }
        thread.setBool(true);
        thread.join(10000);
        assertFalse(thread.isAlive());
        // An empty task on the event queue runs after the queued dispose, so that dispose is done
        // before the check.
        EventQueue.invokeAndWait(() -> { });
        assertFalse(window.orElseThrow().isDisplayable());
    }
}

/*
 * Shows a window with a message and an indeterminate progress bar on its own thread, and keeps it
 * open until another thread calls setBool(true). run builds and shows the frame on the Swing event
 * thread, polls the shared flag, then queues the frame's disposal on the event thread.
 */
package com.ixvedex.bhdz.pdm.drawingToCapp;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;

/**
 * 下发进度弹窗：启动后显示标题、提示信息和不定进度条，setBool(true) 后关闭
 */
public class ProgressBarThread extends Thread {
    private final String title;
    private final String message;
    /**
     * Written by the caller's thread and read by run's loop; volatile makes the write visible
     * without locking.
     */
    private volatile boolean bool = false;

    public ProgressBarThread(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public void setBool(boolean bool) {
        this.bool = bool;
    }

    @Override
    public void run() {
        JFrame frame = new JFrame(title);
        try {
            SwingUtilities.invokeAndWait(() -> {
                JProgressBar progressBar = new JProgressBar();
                progressBar.setIndeterminate(true);
                // The close button does nothing, so only the flag ends the window.
                frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                frame.add(new JLabel(message), BorderLayout.NORTH);
                frame.add(progressBar, BorderLayout.CENTER);
                frame.setSize(300, 100);
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            });
            // Checks every 100 ms, so the window can stay up to about that long after
            // setBool(true).
            while (!bool) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SwingUtilities.invokeLater(frame::dispose);
    }
}

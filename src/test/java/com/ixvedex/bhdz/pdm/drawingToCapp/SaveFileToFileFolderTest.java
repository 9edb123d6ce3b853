/*
 * Checks that saveFileToFileFolder creates a missing nested folder, and that on a later call it
 * clears the folder before copying, leaving only the copied file.
 */
package com.ixvedex.bhdz.pdm.drawingToCapp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SaveFileToFileFolderTest {
    @TempDir
    Path dir;

    @Test
    void createsEmptiesAndCopiesIntoTheFolder() throws Exception {
        Path file = Files.writeString(dir.resolve("A100-B.pdf"), "drawing");
        Path folder = dir.resolve("out/sub");

        SendDrawingToCappAction.saveFileToFileFolder(file.toFile(), folder.toString());
        // A stray file put in the folder between the calls must be gone after the second one.
        Files.writeString(folder.resolve("old.txt"), "old");
        SendDrawingToCappAction.saveFileToFileFolder(file.toFile(), folder.toString());

        assertArrayEquals(new String[]{"A100-B.pdf"}, folder.toFile().list());
        assertEquals("drawing", Files.readString(folder.resolve("A100-B.pdf")));
    }
}

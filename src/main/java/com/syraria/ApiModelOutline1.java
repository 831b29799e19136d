/*
 * Static helpers that either do nothing or build java.nio.file exceptions from the given strings
 * and return them without throwing. The methods share no state and need no call order.
 */
package com.syraria;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;

public final /* synthetic */ class ApiModelOutline1 {
    /**
     * Empty body, as in doNothing1 and doNothing2.
     */
    public static /* synthetic */ void doNothing() {
    }

    public static /* synthetic */ void doNothing1() {
    }

    public static /* synthetic */ FileSystemException createFileSystemException(String file) {
        return new FileSystemException(file);
    }

    /**
     * The three strings reach the constructor in the same order, so swapping file and other
     * changes which path the exception reports first.
     */
    public static /* synthetic */ FileSystemException createFileSystemException(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }

    public static /* synthetic */ FileSystemLoopException createFileSystemLoopException(String file) {
        return new FileSystemLoopException(file);
    }

    public static /* synthetic */ void doNothing2() {
    }

    public static /* synthetic */ NoSuchFileException createNoSuchFileException(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }
}

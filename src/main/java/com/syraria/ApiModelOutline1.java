package com.syraria;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;

/**
 * Each factory only builds and returns the exception; the caller must throw it. These
 * java.nio.file types exist on Android only from API 26.
 */
public final /* synthetic */ class ApiModelOutline1 {
    /**
     * Empty; calling it has no effect.
     */
    public static /* synthetic */ void doNothing() {
    }

    public static /* synthetic */ void doNothing1() {
    }

    public static /* synthetic */ FileSystemException createFileSystemException(String str) {
        return new FileSystemException(str);
    }

    public static /* synthetic */ FileSystemException createFileSystemException(String str, String str2, String str3) {
        return new FileSystemException(str, str2, str3);
    }

    public static /* synthetic */ FileSystemLoopException createFileSystemLoopException(String str) {
        return new FileSystemLoopException(str);
    }

    public static /* synthetic */ void doNothing2() {
    }

    public static /* synthetic */ NoSuchFileException createNoSuchFileException(String str, String str2, String str3) {
        return new NoSuchFileException(str, str2, str3);
    }
}

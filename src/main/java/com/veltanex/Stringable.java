/*
 * One-line text form that FileBasedList elements are written in and read back from.
 */
package com.veltanex;

/**
 * An element of {@link FileBasedList}: toString() gives one line without line breaks, and
 * fromString reads that line back.
 */
public interface Stringable {

    Stringable fromString(String line);
}

/*
 * Enumerates three reading states; their declaration order gives them ordinals 0, 1 and 2.
 */
package app.audiobook.model;

public enum ReadStatus {
    notRead, read, reading;
}

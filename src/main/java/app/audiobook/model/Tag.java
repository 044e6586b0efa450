/*
 * Serializable pair of a fixed numeric id and a name that can be changed later; the constructor
 * throws at once if the name is null.
 */
package app.audiobook.model;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Tag implements Serializable {
    public final long tagId;
    public String name;

    public Tag(long tagId, String tagName) {
        Intrinsics.checkNotNullParameter(tagName, "tagName");
        this.tagId = tagId;
        this.name = tagName;
    }
}

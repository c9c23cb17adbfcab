/*
 * Sorts newest first by comparing b to a, so times 200 and 100 put 200 first; Long.compare avoids
 * the overflow of subtraction.
 */
package com.km.ghostcamera.cutpaste.util.utils;

import java.util.Comparator;

/**
 * Orders paste items newest first.
 */
public class ModifiedDateComparator implements Comparator<PasteItem> {
    @Override
    public int compare(PasteItem a, PasteItem b) {
        return Long.compare(b.getLastModified(), a.getLastModified());
    }
}

/*
 * Stores drawable entries as parallel arrays indexed by entry number: the object, four
 * coordinates, state flags with the kind ordinal in the upper bits, a sort key, and packed depth
 * and order info. Entries are found by object identity plus kind, through a one-index-per-slot
 * hash cache that falls back to a linear scan. A separate sortOrder permutation lets ensureSorted
 * order entries by sort key, largest first, without moving them. remove shifts all later entries
 * down by one and rewrites sortOrder and the cache to match.
 */
package unnamed;

import java.awt.geom.Rectangle2D;

public abstract class ElementTable {
    public Object[] objects;
    /**
     * Four values per entry (x1, y1, x2, y2) at offset 4 * index; its length is always four times
     * the length of objects.
     */
    public double[] coords;
    /**
     * Lower 16 bits hold the state: 1 highlighted, 2 focused, 4 selected, 8 visible. The upper 16
     * bits hold the kind ordinal.
     */
    protected int[] flags;
    /**
     * Fixed at 1024 slots, each caching one entry index or -1; a collision overwrites the slot, so
     * a miss here does not prove the entry is absent.
     */
    private int[] hashTable;
    private int[] sortKeys;
    /**
     * Permutation of entry indices; quickSort reorders only this array.
     */
    int[] sortOrder;
    /**
     * Lower 16 bits give the depth and the upper bits give the order, as read by getDepth and
     * getOrder.
     */
    int[] packedInfo;

    public int size;
    private boolean dirty = true;
    /**
     * True when sortOrder may no longer be ordered by sort key; ensureSorted clears it.
     */
    private boolean unsorted = false;

    protected Enum[] kinds;

    public ElementTable() {
        size = 0;
        objects = new Object[8];
        coords = new double[4 * objects.length];
        flags = new int[objects.length];
        hashTable = new int[1024];
        sortKeys = new int[objects.length];
        sortOrder = new int[objects.length];
        packedInfo = new int[objects.length];

        for (int i = 0; i < hashTable.length; i++) {
            hashTable[i] = -1;
        }
    }

    private static int pairHash(int code1, int code2) {
        // Cantor pairing of the two codes, folded through Math.abs; e.g. codes 3 and 1 give (4 * 5
        // >> 1) + 3 = 13.
        return Math.abs(((code1 + code2) * (code1 + code2 + 1) >> 1) + code1);
    }

    public final int add(Object obj, Enum kind, int sortKey) {
        int hash = pairHash(obj.hashCode(), kind.ordinal());
        int slot = hash % hashTable.length;

        // An existing entry for the same object and kind is reused: only its sort key changes, and
        // size stays the same.
        int existingIdx = findIndex(obj, kind, slot);
        if (existingIdx >= 0) {
            sortKeys[existingIdx] = sortKey;
            return existingIdx;
        }

        // Full arrays double in length. coords grows to 8 times the old entry count, which is 4
        // values per new slot, and the first size entries are copied over.
        if (size == objects.length) {
            Object[] oldObjects = objects;
            double[] oldCoords = coords;
            int[] oldFlags = flags;
            int[] oldSortKeys = sortKeys;
            int[] oldSortOrder = sortOrder;
            int[] oldPackedInfo = packedInfo;

            objects = new Object[oldObjects.length << 1];
            coords = new double[oldObjects.length << 3];
            flags = new int[oldObjects.length << 1];
            sortKeys = new int[oldObjects.length << 1];
            sortOrder = new int[oldObjects.length << 1];
            packedInfo = new int[oldObjects.length << 1];

            System.arraycopy(oldObjects, 0, objects, 0, size);
            System.arraycopy(oldCoords, 0, coords, 0, size << 2);
            System.arraycopy(oldFlags, 0, flags, 0, size);
            System.arraycopy(oldSortKeys, 0, sortKeys, 0, size);
            System.arraycopy(oldSortOrder, 0, sortOrder, 0, size);
            System.arraycopy(oldPackedInfo, 0, packedInfo, 0, size);
        }

        // Initialize new entry
        objects[size] = obj;
        coords[4 * size + 0] = 0.0D;
        coords[4 * size + 1] = 0.0D;
        coords[4 * size + 2] = 0.0D;
        coords[4 * size + 3] = 0.0D;
        flags[size] = 0;
        sortKeys[size] = sortKey;
        hashTable[slot] = size;
        sortOrder[size] = size;
        packedInfo[size] = 0;

        // Store the kind's ordinal in the upper 16 bits of the flags
        int kindOrdinal = kind.ordinal();
        flags[size] &= 0xFFFF;
        // The kind ordinal goes into the upper 16 bits; getFlags masks these off, so the state
        // tests see only the lower bits.
        flags[size] |= kindOrdinal << 16;

        // New entries are appended at the end of sortOrder, so a key greater than the previous
        // last key breaks the largest-first order. Example: keys 12 then 5 stay sorted, while 5
        // then 12 set the flag.
        unsorted |= size > 0 && sortKeys[sortOrder[size - 1]] < sortKey;
        return size++;
    }

    public final int indexOf(Object obj, Enum kind) {
        int hash = pairHash(obj.hashCode(), kind.ordinal());
        int slot = hash % this.hashTable.length;
        return this.findIndex(obj, kind, slot);
    }

    private int findIndex(Object obj, Enum kind, int slot) {
        int i;
        // Fast path: the index cached in the slot matches by identity and kind. Otherwise a full
        // scan runs and refreshes the slot on a hit.
        if (this.hashTable[slot] >= 0 && this.objects[this.hashTable[slot]] == obj && this.getKind(this.hashTable[slot]) == kind) {
            i = this.hashTable[slot];
        } else {
            for(i = 0; i < this.size; ++i) {
                if (this.objects[i] == obj && this.getKind(i) == kind) {
                    this.hashTable[slot] = i;
                    return i;
                }
            }

            i = -1;
        }

        return i;
    }

    public final void remove(int index) {
        int start = index;
        int end = index + 1;
        int count = size - end;
        System.arraycopy(objects, end, objects, start, count);
        System.arraycopy(coords, 4 * end, coords, 4 * start, 4 * count);
        System.arraycopy(flags, end, flags, start, count);
        System.arraycopy(sortKeys, end, sortKeys, start, count);
        System.arraycopy(packedInfo, end, packedInfo, start, count);

        // Drops the removed index from sortOrder and decrements larger ones, keeping their
        // relative order; e.g. removing 2 from [4, 2, 0, 3, 1] gives [3, 0, 2, 1].
        int j = 0;
        for (int i = 0; i < size; ++i) {
            if (sortOrder[i] >= end) {
                sortOrder[j++] = sortOrder[i] + start - end;
            } else if (sortOrder[i] < start) {
                sortOrder[j++] = sortOrder[i];
            }
        }

        // Cache slots that point at the removed index are cleared to -1, and those above it move
        // down by one, since start is always end - 1.
        for (int i = 0; i < hashTable.length; ++i) {
            if (hashTable[i] >= Math.min(end, start)) {
                hashTable[i] = hashTable[i] >= end ? hashTable[i] + start - end : -1;
            }
        }

        size += start - end;
        dirty |= size == 0;
    }

    public final int getFlags(int index) {
        return this.flags[index] & 0xFFFF;
    }

    final void setFlag(int index, boolean flag, int mask) {
        if (flag) {
            this.flags[index] |= mask;
        } else {
            this.flags[index] &= ~mask;
        }

    }

    private boolean hasFlag(int index, int mask) {
        return (this.getFlags(index) & mask) == mask;
    }

    public final void setVisible(int index, boolean visible) {
        this.setFlag(index, visible, 8);
    }

    public final void setHighlighted(int index, boolean highlighted) {
        this.setFlag(index, highlighted, 1);
    }

    public final void setFocused(int index, boolean focused) {
        this.setFlag(index, focused, 2);
    }

    public final boolean isHighlighted(int index) {
        return this.hasFlag(index, 1);
    }

    public final boolean isFocused(int index) {
        return this.hasFlag(index, 2);
    }

    public final boolean isSelected(int index) {
        return this.hasFlag(index, 4);
    }

    public final int getDepth(int index) {
        return this.packedInfo[index] & 0xFFFF;
    }

    public final int getOrder(int index) {
        return this.packedInfo[index] >> 16;
    }

    public abstract Enum getKind(int i);

    /**
     * An empty table, or one with no visible entry, yields a unit rectangle at the origin.
     * Otherwise the result is the union of the corners of all visible entries.
     */
    public final Rectangle2D getBounds() {
        if (size == 0) {
            return new Rectangle2D.Double(0.0D, 0.0D, 1.0D, 1.0D);
        } else {
            int i;
            for (i = 0; i < size && !hasFlag(i, 8); i++) {
            }
            // With no visible entry the result is the same unit rectangle as for an empty table.
            if (i == size) {
                return new Rectangle2D.Double(0.0D, 0.0D, 1.0D, 1.0D);
            }

            // Starts from the first visible entry's rectangle; the loop then adds both corners of
            // that entry and of every later visible entry.
            Rectangle2D bounds = new Rectangle2D.Double(coords[4 * i], coords[4 * i + 1], coords[4 * i + 2] - coords[4 * i], coords[4 * i + 3] - coords[4 * i + 1]);

            for (; i < size; i++) {
                if (hasFlag(i, 8)) {
                    bounds.add(this.coords[4 * i], this.coords[4 * i + 1]);
                    bounds.add(this.coords[4 * i + 2], this.coords[4 * i + 3]);
                }
            }

            return bounds;
        }
    }

    public final void setBounds(int index, double x1, double y1, double x2, double y2) {
        // Converts the entry index to its coords offset; e.g. entry 3 writes coords[12] through
        // coords[15].
        index <<= 2;
        coords[index] = x1;
        coords[index + 1] = y1;
        coords[index + 2] = x2;
        coords[index + 3] = y2;
    }

    private void quickSort(int left, int right) {
        while (right > left) {
            int pivotIndex = right;
            int leftIndex = left;
            int pivotValue = sortKeys[sortOrder[pivotIndex]];
            int storeIndex = leftIndex - 1;
            int scanLeft = leftIndex;
            int scanRight = pivotIndex;

            while (true) {
                // Partitions so that keys greater than the pivot end up to its left, which leaves
                // sortOrder with the largest keys first.
                if (pivotValue < sortKeys[sortOrder[++storeIndex]] && storeIndex != pivotIndex) {
                    continue;
                }

                while (pivotValue > sortKeys[sortOrder[--scanRight]] && scanRight != scanLeft) {
                }

                if (storeIndex >= scanRight) {
                    break;
                }

                swap(storeIndex, scanRight);
            }

            swap(storeIndex, pivotIndex);

            int partitionResult = storeIndex;
            // Recurses on the left part and loops on the right part instead of recursing again.
            quickSort(left, partitionResult - 1);
            left = partitionResult + 1;
        }
    }

    private void swap(int i, int j) {
        int temp = sortOrder[i];
        sortOrder[i] = sortOrder[j];
        sortOrder[j] = temp;
    }

    final void ensureSorted() {
        // Sorts the whole table only when add has flagged it, then clears the flag.
        if (unsorted) {
            quickSort(0, size - 1);
            unsorted = false;
        }
    }
}

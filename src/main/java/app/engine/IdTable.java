/*
 * Keeps a growable list of (id, serial) pairs, two ints per slot in one array, and checks each
 * pair against a SpriteManager that reports whether an id still carries a given serial.
 * addWithScene adds entries, reading the sprite's current serial. removeById blanks an entry, and
 * so does findOrAdd when it meets the same id with an older serial. Blanked or stale pairs stay in
 * place until compaction, which grow triggers when space runs out and unlock triggers once the
 * last lock is released, so lock/unlock bracket spans in which pair positions must not move.
 */
package app.engine;

import app.schedule.SpriteManager;
import platforms.text.Engine;

public final class IdTable {

    private final int slotWidth = 4;
    /**
     * Nesting count of lock calls; while it is above zero compaction is deferred, and dirty
     * records that one is owed.
     */
    public int lockDepth = 0;
    private SpriteManager registry;
    private int[] slots;
    /**
     * used counts filled ints and count counts pairs, blanked ones included; every change keeps
     * used equal to 2 × count.
     */
    private int used;
    private int count;
    private boolean dirty;

    /**
     * Copies the slot array so the clone can change independently, while the registry is shared
     * with the source.
     */
    private IdTable(IdTable other) {
        this.registry = other.registry;
        this.slots = new int[other.slots.length];
        System.arraycopy(other.slots, 0, this.slots, 0, this.slots.length);
        this.used = other.used;
        this.count = other.count;
        this.dirty = other.dirty;
    }

    public IdTable(SpriteManager manager) {
        this.registry = manager;
        reset();
    }

    /**
     * Returns the array offset of the new pair, which is twice its slot index: 0 for the first
     * pair, 4 for the third.
     */
    private int appendSlot(int id, int sceneId) {
        if (this.slots.length == this.used)
            grow();
        this.slots[this.used] = id;
        this.slots[this.used + 1] = sceneId;
        this.used += 2;
        this.count++;
        return this.used - 2;
    }

    /**
     * Scans every pair, blanked ones included. An exact id/serial match returns its offset; a pair
     * with the same id but another serial is blanked, so only the freshly appended pair stays
     * live.
     */
    private int findOrAdd(int id, int sceneId) {
        for (int i = 0; i < this.count * 2; i += 2) {
            if (this.slots[i] == id) {
                if (this.slots[i + 1] == sceneId)
                    return i;
                this.slots[i] = -1;
            }
        }
        return appendSlot(id, sceneId);
    }

    private void reset() {
        this.slots = new int[8];
        this.used = 0;
        this.count = 0;
        this.dirty = false;
    }

    /**
     * Compaction is tried first, but only if some pair is inactive and no lock is held. Otherwise,
     * or if compaction frees nothing, the array grows to twice the ints in use; e.g. 4 pairs
     * filling 8 ints move to a 16-int array.
     */
    private void grow() {
        if (countActive() < this.count) {
            this.dirty = true;
            if (this.lockDepth == 0) {
                compact();
                // compact keeps pairs of disabled sprites, which countActive does not count, so
                // compaction can leave the array still full.
                if (this.slots.length > this.used)
                    return;
            }
        }
        int[] grown = new int[this.count * 2 * 2];
        for (int i = 0; i < this.count * 2; i++)
            grown[i] = this.slots[i];
        this.slots = grown;
    }

    private void compact() {
        int write = 0;
        for (int read = 0; read < this.count * 2; read += 2) {
            // Pairs whose serial no longer matches the registry are dropped along with
            // blanked ones.
            if (this.slots[read] != -1 && this.registry.hasSerial(this.slots[read], this.slots[read + 1])) {
                if (write != read) {
                    this.slots[write] = this.slots[read];
                    this.slots[write + 1] = this.slots[read + 1];
                }
                write += 2;
            }
        }
        this.dirty = false;
        this.used = write;
        this.count = write / 2;
    }

    @Override
    public final IdTable clone() {
        return new IdTable(this);
    }

    /**
     * slot is a pair index, not the array offset that findOrAdd and removeById return.
     */
    public final boolean isActive(int slot) {
        int base = slot * 2;
        return this.slots[base] != -1
                && this.registry.hasSerial(this.slots[base], this.slots[base + 1])
                && !this.registry.getSprite(this.slots[base]).disabled;
    }

    public final int getSlotId(int slot) {
        return this.slots[slot * 2];
    }

    public final void lock() {
        this.lockDepth++;
    }

    public final int removeById(int id) {
        for (int i = 0; i < this.count * 2; i += 2) {
            if (this.slots[i] == id) {
                this.slots[i] = -1;
                return i;
            }
        }
        return -1;
    }

    /**
     * An unbalanced unlock throws; the final unlock runs any compaction that grow deferred.
     */
    public final void unlock() {
        if (this.lockDepth == 0)
            throw new RuntimeException(Engine.texts[115]);
        this.lockDepth--;
        if (this.lockDepth == 0 && this.dirty)
            compact();
    }

    public final int size() {
        return this.count;
    }

    public final int addWithScene(int id) {
        CityFactory sprite = this.registry.getSprite(id);
        // Returns -1 when the registry has no sprite for id.
        return sprite == null ? -1 : findOrAdd(id, sprite.serial);
    }

    public final void clear() {
        reset();
    }

    public final int countActive() {
        int active = 0;
        for (int i = 0; i < this.count * 2; i += 2) {
            if (this.slots[i] != -1
                    && this.registry.hasSerial(this.slots[i], this.slots[i + 1])
                    && !this.registry.getSprite(this.slots[i]).disabled)
                active++;
        }
        return active;
    }

}

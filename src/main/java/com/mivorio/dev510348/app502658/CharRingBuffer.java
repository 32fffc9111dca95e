/*
 * Fixed-capacity ring buffer of chars whose size is a power of two, so each index wraps with a bit
 * mask instead of a modulo. Adding at either end of a full buffer overwrites the char at the
 * opposite end. This keeps the most recent chars of a stream ready for endsWith checks.
 */
package com.mivorio.dev510348.app502658;

import java.util.NoSuchElementException;

final public class CharRingBuffer {

    final char[] buffer;

    int head;
    int count;
    int mask;

    public CharRingBuffer(int elements) {
        // Capacities under 4 become 4; larger ones round up to the next power of two, so 5 becomes
        // 8 and 8 stays 8.
        if (elements < 4) {
            elements = 4;
        } else {
           int v = elements;
            v--;
            v |= v >>> 1;
            v |= v >>> 2;
            v |= v >>> 4;
            v |= v >>> 8;
            v |= v >>> 16;
            v++;
            elements = v;
        }
        buffer = new char[elements];
        mask = buffer.length - 1;
    }

    public int remainingCapacity() {
        return buffer.length - count;
    }

    public void addFirst(char c) {
        // When the buffer is full, the new head slot holds the old last char, so that char is
        // overwritten and count stays the same.
        head = (head - 1) & mask;
        buffer[head] = c;

        if (count != buffer.length) {
            count++;
        }
    }

    public boolean endsWith(CharSequence cs) {
        boolean result = false;
        // Compares the last cs.length() chars; an empty sequence always matches.
        if (count >= cs.length()) {
            int size = cs.length();
            int pos = head + count - cs.length();
            for (int i = 0; i < size; i++) {
                if (buffer[(pos + i) & mask] != cs.charAt(i))
                    return result;
            }
            result = true;
        }
        return result;
    }

    public boolean endsWith(char[] chs) {
        boolean result = false;
        if (count >= chs.length) {
            int size = chs.length;
            int pos = head + count - chs.length;
            for (int i = 0; i < size; i++) {
                if (buffer[(pos + i) & mask] != chs[i])
                    return result;
            }
            result = true;
        }
        return result;
    }

    public char removeFirst() {
        if (count == 0)
            throw new NoSuchElementException();

        char c = buffer[head];
        head = (head + 1) & mask;
        count--;

        return c;
    }

    public boolean addLast(char c) {
        int tail = (head + count) & mask;
        buffer[tail] = c;

        // When the buffer is full, the write lands on the first char, so head moves past it
        // instead of count growing.
        if (count == buffer.length) {
            head = (head + 1) & mask;
        } else {
            count++;
        }
        return true;
    }

    public char peekFirst() {
        // An empty buffer gives the char 0 rather than throwing.
        return count == 0? 0 : buffer[head];
    }

    public char peekLast() {
        return count == 0? 0 : buffer[(head + count - 1) & mask];
    }

    @Override
    public String toString() {
        char[] result = new char[count];
        if (count > 0) {
            int tail = (head + count) & mask;
            // Example with capacity 8, head 6 and count 4: tail is 2, so slots 6 to 7 are copied
            // and then 0 to 1. head 0 with head >= tail means the buffer is full.
            if (head < tail) {
                System.arraycopy(buffer, head, result, 0, count);
            } else if (head == 0) {
                System.arraycopy(buffer, 0, result, 0, count);
            } else if (head >= tail) {
                int l = buffer.length - head;
                System.arraycopy(buffer, head, result, 0, l);
                System.arraycopy(buffer, 0, result, l, tail);
            }
        }
        return new String(result);
    }
}

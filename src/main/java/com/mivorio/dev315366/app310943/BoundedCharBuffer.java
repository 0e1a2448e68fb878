package com.mivorio.dev315366.app310943;

/**
 * Keeps the last capacity chars appended; older ones are dropped, so endsWith still sees the
 * newest text after the buffer is full.
 */
final class BoundedCharBuffer {

    private final char[] chars;
    private int start, length;

    BoundedCharBuffer(int capacity) {
        chars = new char[capacity];
    }

    void append(char c) {
        if (length < chars.length) {
            chars[(start + length++) % chars.length] = c;
        } else if (chars.length > 0) {
            chars[start] = c;
            start = (start + 1) % chars.length;
        }
    }

    boolean endsWith(String suffix) {
        int offset = length - suffix.length();
        if (offset < 0) {
            return false;
        }
        for (int i = 0; i < suffix.length(); i++) {
            if (chars[(start + offset + i) % chars.length] != suffix.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        int head = Math.min(length, chars.length - start);
        return new String(chars, start, head) + new String(chars, 0, length - head);
    }
}

/*
 * An immutable width and height pair for ads. It is built directly or parsed from text such as
 * "720x1280" or "720*1280". Non-positive dimensions fall back to 1080 wide and 1920 high. Equality
 * and hashing use both fields, and toString writes the 'x' form that parseSize reads back.
 */
package com.soldaren.common.advertisement;

import android.support.annotation.NonNull;

public final class AdSize {
    private final int width;
    private final int height;

    /**
     * Each dimension is replaced separately: new AdSize(0, 500) gives 1080x500, and new AdSize(-1,
     * -1) gives 1080x1920.
     */
    public AdSize(int width, int height) {
        if (height <= 0) {
            height = 1920;
        }
        if (width <= 0){
            width = 1080;
        }

        this.width = width;
        this.height = height;
    }

    /**
     * The method throws the exception itself, so a "throw invalidSize(...)" at a call site never
     * reaches its own throw.
     */
    private static NumberFormatException invalidSize(String size) {
        throw new NumberFormatException("Invalid Size: \"" + size + "\"");
    }

    public static AdSize parseSize(String size) throws NumberFormatException {
        int index;
        checkNotNull((Object) size, "string must not be null");
        // A '*' takes precedence over 'x' as the separator. Only the first separator is used, so
        // "10x20x30" fails when "20x30" is parsed.
        int starIndex = size.indexOf('*');
        if (starIndex >= 0) {
            index = starIndex;
        } else {
            index = size.indexOf('x');
        }
        if (index < 0) {
            throw invalidSize(size);
        } else {
            try {
                // For "720*1280" this gives 720 and 1280. For "0x100" the constructor turns the
                // zero into 1080. For "x5" the empty left part makes parseInt throw, so the input
                // is reported as invalid.
                return new AdSize(Integer.parseInt(size.substring(0, index)), Integer.parseInt(size.substring(index + 1)));
            } catch (NumberFormatException e) {
                throw invalidSize(size);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdSize)) {
            return false;
        }
        AdSize other = (AdSize) obj;
        return this.width == other.width && this.height == other.height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public int hashCode() {
        // Width is rotated by 16 bits and XORed with height; for example, width 1 and height 2
        // give 65536 ^ 2 = 65538.
        return this.height ^ ((this.width << 16) | (this.width >>> 16));
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height;
    }

    @NonNull
    private static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}

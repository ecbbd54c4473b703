package com.elvodex.ads;

/**
 * What the banner's owner asks of a 2D sprite.
 */
public interface ISprite2D {
    void update(float offset);

    boolean isWithinBounds(float x, float y);
}
